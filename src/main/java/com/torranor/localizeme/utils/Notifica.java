/*
 * Builds and posts a system notification about an Encomenda's latest status, shaped by the
 * notification preferences. inicia and iniciaIn run the same steps; they read the newest row for
 * the code from Historico or HistoricoIn respectively. iniciaTeste posts a sample that shows the
 * current time. Each method reads the four notificacao flags, which default to false when unset,
 * and does nothing unless notificacao is on. Tapping the notification opens
 * HistoricoEncomendaInActivity. The builder and manager fields are overwritten on each call.
 */
package com.torranor.localizeme.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torranor.localizeme.R;
import com.torranor.localizeme.activitys.HistoricoEncomendaInActivity;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.model.HistoricoIn;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Date;

/**
 * Classe para notificar atualizações
 */
public class Notifica {

	private Context context;
	NotificationManager mNotifyManager;
	NotificationCompat.Builder mBuilder;

	public Notifica(Context mContext) {
		this.context = mContext;
	}

	/**
	 * Called from ExecutarTarefaProgramadaReceiver after new Historico rows for e's code were
	 * stored, so the newest row reflects the update.
	 */
	public void inicia(Encomenda e) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// getBoolean falls back to false, so until PreferenceUtils.setDefault writes true every
		// option is off and nothing is posted.
		boolean notificacao = sharedPref.getBoolean("notificacao", false);
		boolean notificacaoToque = sharedPref.getBoolean("notificacaoToque", false);
		boolean notificacaoVibrar = sharedPref.getBoolean("notificacaoVibrar", false);
		boolean notificacaoLed = sharedPref.getBoolean("notificacaoLed", false);

		Log.i("notificacao", Boolean.toString(notificacao));
		Log.i("notificacao", Boolean.toString(notificacaoToque));
		Log.i("notificacao", Boolean.toString(notificacaoVibrar));
		Log.i("notificacao", Boolean.toString(notificacaoLed));

		if (notificacao) {
			// Picks the single newest row for this code by data; its status becomes the
			// notification text.
			Historico historico = Select.from(Historico.class).where(Condition.prop("code").eq(e.getCode()))
					.orderBy("data desc").limit("1").first();
			Log.i("Historico Notifica", historico.getId().toString());

			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);

			mBuilder.setContentTitle(e.getDescricao()).setContentText(historico.getStatus())
					.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true);

			if (notificacaoVibrar) {
				// Vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
				mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
			}

			if (notificacaoLed) {
				// The green light stays on for 2000 ms and off for 500 ms.
				mBuilder.setLights(Color.GREEN, 2000, 500);
				// setDefaults replaces the earlier defaults, so with "notificacaoToque" on the
				// sound default below takes the place of this one.
				mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			}

			if (notificacaoToque) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}

			mBuilder.setStyle(new NotificationCompat.BigTextStyle());

			// setProgress(0, 0, false) shows no progress bar.
			mBuilder.setContentText(historico.getStatus()).setProgress(0, 0, false);

			Intent intent = new Intent(context, HistoricoEncomendaInActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity, for
			// example the receiver's context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("encomenda", e);
			intent.putExtra("id", e.getId());
			intent.putExtra("adSense", true);

			// The Encomenda id serves as both request code and notification id, so a new update
			// for the same Encomenda replaces its earlier notification. FLAG_CANCEL_CURRENT
			// cancels the old PendingIntent, so a tap carries the current extras. Different
			// Encomenda ids give separate notifications.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, e.getId().intValue(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			mNotifyManager.notify(e.getId().intValue(), mBuilder.build());

		}

	}

	/**
	 * Same steps as inicia, but the status text comes from the newest HistoricoIn row for the
	 * code.
	 */
	public void iniciaIn(Encomenda e) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		boolean notificacao = sharedPref.getBoolean("notificacao", false);
		boolean notificacaoToque = sharedPref.getBoolean("notificacaoToque", false);
		boolean notificacaoVibrar = sharedPref.getBoolean("notificacaoVibrar", false);
		boolean notificacaoLed = sharedPref.getBoolean("notificacaoLed", false);

		Log.i("notificacao", Boolean.toString(notificacao));
		Log.i("notificacao", Boolean.toString(notificacaoToque));
		Log.i("notificacao", Boolean.toString(notificacaoVibrar));
		Log.i("notificacao", Boolean.toString(notificacaoLed));

		if (notificacao) {
			HistoricoIn historico = Select.from(HistoricoIn.class).where(Condition.prop("code").eq(e.getCode()))
					.orderBy("data desc").limit("1").first();
			Log.i("Historico Notifica", historico.getId().toString());

			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);

			mBuilder.setContentTitle(e.getDescricao()).setContentText(historico.getStatus())
					.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true);

			if (notificacaoVibrar) {
				mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
			}

			if (notificacaoLed) {
				mBuilder.setLights(Color.GREEN, 2000, 500);
				mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			}

			if (notificacaoToque) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}

			mBuilder.setStyle(new NotificationCompat.BigTextStyle());

			mBuilder.setContentText(historico.getStatus()).setProgress(0, 0, false);

			Intent intent = new Intent(context, HistoricoEncomendaInActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("encomenda", e);
			intent.putExtra("id", e.getId());
			intent.putExtra("adSense", true);

			// Shares the id space with inicia, since both use e.getId(). An iniciaIn notification
			// and an inicia one for the same Encomenda therefore replace each other.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, e.getId().intValue(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			mNotifyManager.notify(e.getId().intValue(), mBuilder.build());

		}

	}

	/**
	 * Posts a sample notification with a fixed title and the current time, to try out the chosen
	 * options; it carries no extras.
	 */
	public void iniciaTeste() {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		boolean notificacao = sharedPref.getBoolean("notificacao", false);

		boolean notificacaoToque = sharedPref.getBoolean("notificacaoToque", false);

		boolean notificacaoVibrar = sharedPref.getBoolean("notificacaoVibrar", false);

		boolean notificacaoLed = sharedPref.getBoolean("notificacaoLed", false);

		Log.i("notificacao", Boolean.toString(notificacao));
		Log.i("notificacao", Boolean.toString(notificacaoToque));
		Log.i("notificacao", Boolean.toString(notificacaoVibrar));
		Log.i("notificacao", Boolean.toString(notificacaoLed));

		if (notificacao) {

			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new NotificationCompat.Builder(context);

			mBuilder.setContentTitle("Teste notificaca").setContentText(new Date().toString())
					.setSmallIcon(R.mipmap.ic_launcher).setAutoCancel(true);

			if (notificacaoVibrar) {
				mBuilder.setVibrate(new long[] { 0, 100, 200, 300 });
			}

			if (notificacaoLed) {
				mBuilder.setLights(Color.GREEN, 2000, 500);
				mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			}

			if (notificacaoToque) {
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}

			mBuilder.setStyle(new NotificationCompat.BigTextStyle());

			mBuilder.setContentText(new Date().toString()).setProgress(0, 0, false);

			Intent intent = new Intent(context, HistoricoEncomendaInActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The request code and notification id are the current milliseconds narrowed to int,
			// keeping the low 32 bits, so each test gets its own notification. The two values come
			// from separate Date calls and can differ by a millisecond.
			PendingIntent pendingIntent = PendingIntent.getActivity(context,
					new Long(new Date().getTime()).intValue(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
			mBuilder.setContentIntent(pendingIntent);
			mNotifyManager.notify(new Long(new Date().getTime()).intValue(), mBuilder.build());

		}

	}
}

/*
 * Reads and writes app settings in the default SharedPreferences, and reads a Firebase id from its
 * own preference file. setDefault seeds the first-run values that Notifica reads.
 */
package com.torranor.localizeme.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import br.com.ubiquesoftlib.utils.FormatDate;

public class PreferenceUtils {

	public static void setDefault(Context mContext) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

		boolean ISINICIAL_ = sharedPref.getBoolean("INICIAL_", false);

		// The INICIAL_ flag makes this run once; later calls leave the user's choices untouched.
		if (!ISINICIAL_) {

			Log.i("preferences", "salva");

			SharedPreferences.Editor editor = sharedPref.edit();

			editor.putBoolean("INICIAL_", true);
			editor.putString("list_preference", "1");
			editor.putBoolean("notificacao", true);
			editor.putBoolean("notificacaoToque", true);
			editor.putBoolean("notificacaoVibrar", true);
			editor.putBoolean("notificacaoLed", true);
			editor.putBoolean("sincAutomaticamente", true);
			editor.putString("list_preference_ordenacao", "0");
			// commit writes synchronously, so the values are stored before setDefault returns.
			editor.commit();
		}
	}

	public static void setDataUltimaSinc(Context mContext) {

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);

		Log.i("preferences", "data sinc");

		SharedPreferences.Editor editor = sharedPref.edit();

		// Stores the time from FormatDate.getNowString as text in the pattern dd/MM/yyyy HH:mm:ss
		// under editTextKey.
		editor.putString("editTextKey", FormatDate.getNowString("dd/MM/yyyy HH:mm:ss"));
		editor.commit();

	}

	/**
	 * Base URL of the API: "url_api" when it is set, such as a server on this machine, else the
	 * host that the caller names.
	 */
	public static String getUrlApi(Context mContext, String host) {
		return PreferenceManager.getDefaultSharedPreferences(mContext)
				.getString("url_api", host);
	}

	public static String getTokenFirebase(Context activity) {

		SharedPreferences prefs = activity.getApplicationContext()
				.getSharedPreferences("ah_firebase",
						Context.MODE_PRIVATE);

		// Returns an empty string when no firebaseId was stored in ah_firebase.
		return prefs.getString("firebaseId", "");

	}

}

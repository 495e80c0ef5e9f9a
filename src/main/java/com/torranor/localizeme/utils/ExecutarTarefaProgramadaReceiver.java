/*
 * When the broadcast arrives, this starts a background task that asks the tracking API about every
 * Encomenda whose arquivar column is 0, and posts notifications for the ones that have new
 * history. Control runs from onReceive to onPreExecute, which loads the Encomenda rows. Then
 * doInBackground posts their codes and passes a 200 response to ConvertJson, and onPostExecute
 * runs last. ConvertJson stores each Historico row that is not yet in the database and records its
 * code in codList. onPostExecute matches codList against the loaded rows and calls Notifica.inicia
 * for each Encomenda that matches.
 */
package com.torranor.localizeme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Classe para executar as tarefas agendadas
 */
public class ExecutarTarefaProgramadaReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("Execulta Tarefa", new Date().toString());
		// AsyncTask.execute runs onPreExecute on the calling thread, here the receiver's main
		// thread, before doInBackground moves to a worker thread.
		new GetEncomendaApiAsync(context).execute();
	}

	/**
	 * Classe usada para buscar na api se houve alteração de status das
	 * encomendas que ainda nao foram entregues
	 */
	public class GetEncomendaApiAsync extends AsyncTask<Object, Integer, Integer> {
		/**
		 * dataSet is loaded in onPreExecute and read by both later steps. codList collects the
		 * codes of newly stored history rows and can hold the same code more than once.
		 */
		private List<Encomenda> dataSet;
		List<String> codList = new ArrayList<>();
		Context activity;

		public GetEncomendaApiAsync(Context mActivity) {
			this.activity = mActivity;

		}

		@Override
		public void onPreExecute() {

			Log.i("Execulta Tarefa", "Inicia pesquisa api");
			// Loads rows whose arquivar column is "0", newest data first. doInBackground and
			// onPostExecute both iterate this list, so it must be set before they run.
			dataSet = Select.from(Encomenda.class).where(Condition.prop("arquivar").eq("0")).orderBy("data desc")
					.list();
		}

		@Override
		protected Integer doInBackground(Object... params) {
			Integer rtn = 0;

			try {
				OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS)
						.writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

				List<String> listEncomenda = new ArrayList<>();

				for (Encomenda e : dataSet) {
					listEncomenda.add(e.getCode());
				}

				// Sends the codes as a JSON array: codes AA1 and BB2 give ["AA1","BB2"], and an
				// empty dataSet still posts [].
				String json = new Gson().toJson(listEncomenda);

				Log.e("json", json);

				RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
				// The base URL comes from the url_api preference or the given host. The last call,
				// post, sets the method, so the request goes out as a POST that carries the two
				// headers.
				Request request = new Request.Builder().url(PreferenceUtils.getUrlApi(activity, "https://api.example") + "/api/v1/correios/rastreamento")
						.head().addHeader("email", "usuario@mail.example").head().addHeader("senha", "SENHA_API_PLACEHOLDER")
						.post(body).build();

				Response response = client.newCall(request).execute();

				// Only a 200 body is parsed; any other code is still returned so onPostExecute can
				// see it.
				if (response.code() == 200) {
					ConvertJson(response.body().byteStream());
				}

				rtn = response.code();

			} catch (Exception e) {
				Log.i(getClass().getSimpleName(), e.toString());
				// Any failure, including a timeout after the 60 seconds set on the client, returns
				// 0. onPostExecute treats that like any non-200 result and posts no notification.
				rtn = 0;
			}

			return rtn;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (result == 200) {
				Log.i("quantList Encomenda", Integer.toString(dataSet.size()));
				Log.i("quantList Code", Integer.toString(codList.size()));

				// For each loaded Encomenda, the break stops at its first matching code, so
				// duplicates in codList still give one notification. With codList [AA1, AA1] and a
				// dataSet of AA1 and BB2, only AA1 is notified.
				for (Encomenda e : dataSet) {

					for (String c : codList) {
						if (c.equals(e.getCode())) {
							new Notifica(activity).inicia(e);
							break;
						}

					}
				}
			}
		}

		/**
		 * Metodo que insere no banco de dados o json vindo da api dos correios
		 */

		private void ConvertJson(InputStream httpEntity) {

			try {

				GsonBuilder gb = new GsonBuilder();
				// Dates in the response are parsed with this pattern, which has no time zone part.
				gb.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				Gson gson = gb.create();
				Type collectionType = new TypeToken<List<List<Historico>>>() {
				}.getType();

				Reader reader = new InputStreamReader(httpEntity, Charset.forName("UTF-8"));

				// The body is read as a JSON array of arrays of Historico.
				List<List<Historico>> historicoList = gson.fromJson(reader, collectionType);

				for (List<Historico> h : historicoList) {
					for (Historico hi : h) {

						// A row counts as already stored when one exists with the same code and
						// the same data in milliseconds; only rows with no match are saved.
						Historico historicodb = Select.from(Historico.class)
								.where(Condition.prop("code").eq(hi.getCode()),
										Condition.prop("data").eq(hi.getData().getTime()))
								.first();

						if (historicodb == null) {
							// Clearing the id makes save store the entry as a new row rather than
							// under the id that came in the JSON.
							hi.setId(null);
							hi.save();
							codList.add(hi.getCode());
						}

					}
				}
				Historico.saveInTx(historicoList);
				reader.close();

			} catch (Exception e) {
				// A parse or database failure is only logged; rows saved before it stay saved, and
				// their codes remain in codList.
				Log.i(getClass().getSimpleName(), e.toString());
			}

		}
	}
}

/*
 * Checks every non-archived package against the remote tracking API in the background and stores
 * tracking events not already in the local database. onPreExecute records the sync time and loads
 * the package list on the UI thread. doInBackground then issues one GET per code and parses each
 * 200 response through ConvertJson, which adds the code of each newly saved event to codList.
 * onPostExecute raises one notification per package whose code appears in codList, or shows a
 * toast when nothing new arrived.
 */
package com.torranor.localizeme.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torranor.localizeme.R;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.utils.Notifica;
import com.torranor.localizeme.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AtualizaEncomendaApiTask extends AsyncTask<Object, Integer, Integer> {
    Context activity;
    /**
     * Filled in onPreExecute, which AsyncTask runs before doInBackground, so the list is ready
     * before the request loop and onPostExecute read it.
     */
    private List<Encomenda> dataSet;
    /**
     * Holds one entry per newly saved Historico, so a code repeats when several new events arrive
     * for the same package.
     */
    List<String> codList = new ArrayList<String>();


    public AtualizaEncomendaApiTask(Context activity) {
        this.activity = activity;

    }

    @Override
    public void onPreExecute() {
        PreferenceUtils.setDataUltimaSinc(activity);
        Log.i("Execulta Tarefa", "Inicia pesquisa api");
        Toast.makeText(activity, R.string.aguarde_sync, Toast.LENGTH_SHORT).show();
        // Only rows whose arquivar column equals "0" are checked, newest data first.
        dataSet = Select.from(Encomenda.class).where(Condition.prop("arquivar").eq("0")).orderBy("data desc").list();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        try {

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            for (Encomenda encomenda : dataSet) {
                Request request = new Request.Builder()
                        .url(PreferenceUtils.getUrlApi(activity, "https://api.localizeme.example") + "/api/v1/correios/rastreamento/" + encomenda.getCode())
                        .head()
                        .addHeader("email", "usuario@example.com")
                        .head()
                        .addHeader("senha", "API_PASSWORD_PLACEHOLDER")
                        .get()
                        .build();


                Response response = client.newCall(request).execute();
                // A non-200 response is only logged, and the loop moves on to the next code.
                if (response.code() == 200) {
                    ConvertJson(response.body().byteStream());
                }
                Log.i("resultcode", Integer.toString(response.code()));
            }

            // Returns 200 whenever the loop completes, even if every request got a non-200 status.
            // An exception such as a timeout abandons the remaining codes and returns 0, so no
            // notifications are shown.
            return 200;
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());

            return 0;
        }


    }

    //exibe informaçãod e update na util.
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (result == 200) {
            Log.i("quantList Encomenda", Integer.toString(dataSet.size()));
            Log.i("quantList Code", Integer.toString(codList.size()));

            for (Encomenda e : dataSet) {
                // The break keeps it to one notification per package even when codList holds its
                // code several times.
                for (String cod : codList) {
                    if (cod.equals(e.getCode())) {
                        new Notifica(activity).inicia(e);
                        break;
                    }
                }
            }
            if (codList.size() == 0) {
                Toast.makeText(activity, R.string.sem_novos_registro, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //converte json para Entity
    private void ConvertJson(InputStream httpEntity) {
        Reader reader = null;
        try {

            final GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Gson gson = builder.create();
            reader = new InputStreamReader(httpEntity, Charset.forName("UTF-8"));

            List<Historico> listaHistorico = Arrays.asList(gson.fromJson(reader, Historico[].class));
            for (Historico item : listaHistorico) {
                // An event counts as already stored when a row has the same code and the same data
                // timestamp in milliseconds. The description is not compared.
                Historico historicoDb = Select.from(Historico.class)
                        .where(Condition.prop("code").eq(item.getCode())
                                , Condition.prop("data").eq(item.getData().getTime())).first();
                if (historicoDb == null) {
                    item.setId(null); // Sem o codigo ele salva como novo se o codigo existir e atualiza outro campo.
                    item.save();
                    codList.add(item.getCode());

                }
            }

            reader.close();

        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
        }
    }
}

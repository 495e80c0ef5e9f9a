/*
 * Runs as a GCM periodic task that pulls tracking history for every package that is not archived.
 * onRunTask loads those packages from Sugar ORM, posts their codes as a JSON array to the tracking
 * API, and on HTTP 200 hands the response to ConvertJson. ConvertJson saves unseen history rows
 * and collects their codes in codList. onRunTask then notifies each package whose code was
 * collected, and returns the HTTP status, or 0 when nothing was sent or the request failed.
 */
package com.torranor.localizeme.utils;

import android.util.Log;

import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExecultaTarefaGcmTaskService extends GcmTaskService {

    private List<Encomenda> dataSet;
    /**
     * Cleared at the start of each run and filled by ConvertJson, so it holds only codes saved
     * during this run.
     */
    List<String> codList = new ArrayList<>();

    @Override
    public int onRunTask(TaskParams taskParams) {
        Log.i("Execulta Tarefa", "Inicia pesquisa api");
        PreferenceUtils.setDataUltimaSinc(this);
        codList.clear();
        int result = 0;

        // Only packages whose arquivar column is "0" are checked, newest first by data.
        dataSet = Select.from(Encomenda.class).where(Condition.prop("arquivar").eq("0"))
                .orderBy("data desc").list();

        try {


            // When there are no such packages, no request is made and the run returns 0.
            if (dataSet != null && dataSet.size() > 0) {


                OkHttpClient client = new OkHttpClient().newBuilder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS).build();
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                List<String> stringList = new ArrayList<>();
                for (Encomenda r : dataSet) {
                    stringList.add(r.getCode());
                }
                // The body is a plain array of codes, for example ["AB1", "CD2"] for two packages.
                String json = new Gson().toJson(stringList);

                Log.e("json", json);
                RequestBody body = RequestBody.create(JSON, json);

                Request request = new Request.Builder()
                        .url(PreferenceUtils.getUrlApi(this, "https://api.example") + "/api/v1/correios/rastreamento")
                        .head()
                        .addHeader("email", "usuario@mail.example")
                        .head()
                        .addHeader("senha", "<SENHA>")
                        .post(body).
                                build();
                Response response = client.newCall(request).execute();
                if (response.code() == 200) {
                    ConvertJson(response.body().byteStream());
                }
                if (response.code() == 200) {
                    Log.i("quantList Encomenda", Integer.toString(dataSet.size()));
                    Log.i("quantList Code", Integer.toString(codList.size()));
                    // The break sends at most one notification per package, however many new
                    // entries it got.
                    for (Encomenda r : dataSet) {
                        for (String c : codList) {
                            if (c.equals(r.getCode())) {
                                new Notifica(this).inicia(r);
                                break;
                            }
                        }
                    }
                }
                // A thrown exception skips this line, so result stays 0.
                result = response.code();
            }
        } catch (Exception e) {
            Log.i(this.getClass().getSimpleName(), e.toString());
        }
        return result;
    }

    /**
     * Reads the response as a list of lists of Historico, with dates in yyyy-MM-dd'T'HH:mm:ss
     * form, and stores each unseen row with a cleared id so that save inserts it.
     */
    private void ConvertJson(InputStream httpEntity) {

        try {
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Gson gson = builder.create();
            Type type = new TypeToken<List<List<Historico>>>() {
            }.getType();
            Reader reader = new InputStreamReader(httpEntity, Charset.forName("UTF-8"));
            List<List<Historico>> historicoList = gson.fromJson(reader, type);

            for (List<Historico> historicos : historicoList) {
                for (Historico r : historicos) {
                    // Unlike the push handler, a stored row matches on code and date in epoch
                    // milliseconds only, so an entry with a new description but the same code and
                    // time is not saved.
                    Historico historicoDb = Select.from(Historico.class).
                            where(Condition.prop("code").eq(r.getCode()), Condition.prop("data").eq(r.getData().getTime())).first();
                    if (historicoDb == null) {
                        r.setId(null);
                        r.save();
                        codList.add(r.getCode());
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            Log.i(this.getClass().getSimpleName(), e.toString());
        }
    }

}

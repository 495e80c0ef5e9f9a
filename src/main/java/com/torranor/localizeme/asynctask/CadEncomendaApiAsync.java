/*
 * Registers the device with the backend by posting its Firebase token together with the codes of
 * all non-archived packages, then stores the records returned. onPreExecute loads the package
 * list. doInBackground builds a FirebaseNotifiLocalizeme with the token and the codes, posts it as
 * JSON, and hands a 200 body to ConvertJson, which saves the returned array in one transaction.
 * onPostExecute does nothing with the result.
 */
package com.torranor.localizeme.asynctask;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.FirebaseNotifiLocalizeme;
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CadEncomendaApiAsync extends AsyncTask<Object, Integer, Integer> {
    Activity activity;
    private List<Encomenda> dataSet;


    public CadEncomendaApiAsync(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {

        // Runs on the UI thread before doInBackground, so dataSet is filled when the code list is
        // built from it.
        dataSet = Select.from(Encomenda.class).where(Condition.prop("arquivar").eq(0)).orderBy("data desc").list();
    }

    @Override
    protected Integer doInBackground(Object... params) {
        try {

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();
            FirebaseNotifiLocalizeme firebaseNotifiLocalizeme = new FirebaseNotifiLocalizeme();

            firebaseNotifiLocalizeme.setIdDevice(PreferenceUtils.getTokenFirebase(activity));
            List<String> strings = new ArrayList<>();
            for (Encomenda item : dataSet) {
                strings.add(item.getCode());
            }
            // The code list is serialized to a JSON string first, so the posted body carries the
            // codes as one escaped string value, e.g. "[\"AA123\",\"BB456\"]", not as a nested
            // array.
            firebaseNotifiLocalizeme.setCodeRastreio(new Gson().toJson(strings));

            String json = new Gson().toJson(firebaseNotifiLocalizeme);
            Log.e("json", json);
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

            RequestBody body = RequestBody.create(mediaType, json);
            Request request = new Request.Builder()
                    .url(PreferenceUtils.getUrlApi(activity, "https://api.localizeme.example") + "/api/v1/localizemeapp/cadastro")
                    .head()
                    .addHeader("email", "usuario@example.com")
                    .head()
                    .addHeader("senha", "API_PASSWORD_PLACEHOLDER")
                    .post(body)
                    .build();


            Response response = client.newCall(request).execute();
            if (response.code() == 200) {
                ConvertJson(response.body().byteStream());
            }
            // Returns the HTTP status, or 0 on an exception. onPostExecute does not read it.
            return response.code();
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());

            return 0;
        }


    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);


    }


    //converte json para Entity
    private void ConvertJson(InputStream httpEntity) {
        Reader reader = null;
        try {

            final GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Gson gson = builder.create();
            reader = new InputStreamReader(httpEntity, Charset.forName("UTF-8"));

            // The body must be a JSON array. A single object makes fromJson throw, and the catch
            // only logs it, so nothing is saved.
            List<FirebaseNotifiLocalizeme> listaFirebaseNotifiLocalizeme = Arrays.asList(gson.fromJson(reader, FirebaseNotifiLocalizeme[].class));
            // saveInTx writes the whole list inside one Sugar transaction rather than one save per
            // record.
            FirebaseNotifiLocalizeme.saveInTx(listaFirebaseNotifiLocalizeme);
            reader.close();

        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
        }
    }
}

/*
 * Looks one package code up on two tracking endpoints in the background and saves the package only
 * if either returns events. onPreExecute disables the save button and shows a non-cancelable
 * progress dialog whose cancel button cancels the task. doInBackground calls httpGet for the first
 * endpoint (tipo 1, parsed as Historico) and then the second (tipo 2, parsed as HistoricoIn),
 * collecting one count per call. onPostExecute saves the Encomenda, clears the form and starts
 * CadEncomendaApiAsync on the first positive count; otherwise it shows a not-found alert. It then
 * restores the button and closes the dialog.
 */
package com.torranor.localizeme.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;

import br.com.ubiquesoflib.alertaMensagem.ToastAlerta;

import com.torranor.localizeme.R;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.model.HistoricoIn;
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

public class GetEncomendaApiAsync extends AsyncTask<Object, List<Integer>, List<Integer>> {
    Activity activity;
    /**
     * The dialog sets its id when the code already exists locally, so save() in onPostExecute
     * updates that row instead of adding one.
     */
    private Encomenda encomenda;
    private final EditText txDescricao;
    private final EditText txtCodEncomenda;
    private Button button;
    private ProgressDialog progress;

    public GetEncomendaApiAsync(Activity activity, Encomenda encomenda, EditText txtCodEncomenda, EditText txDescricao, Button button) {
        this.activity = activity;
        this.encomenda = encomenda;
        this.txDescricao = txDescricao;
        this.txtCodEncomenda = txtCodEncomenda;
        this.button = button;
    }

    @Override
    public void onPreExecute() {
        // Disabled so a second tap cannot start a parallel lookup. It is re-enabled in
        // onPostExecute, or in onCancelled after the cancel button.
        button.setEnabled(false);
        progress = new ProgressDialog(activity);
        progress.setCancelable(false);
        progress.setMessage(activity.getString(R.string.pesquisando_cod_ras));
        progress.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After cancel(true), AsyncTask skips onPostExecute, so the progress dialog has to
                // be dismissed here.
                cancel(true);
                progress.dismiss();
            }
        });
        progress.show();
    }

    @Override
    protected List<Integer> doInBackground(Object... params) {
        List<Integer> returnList = new ArrayList<>();

        // The lookups run one after the other, each with its own 60-second timeouts. The list
        // always ends up with exactly two counts: the first endpoint's count, then the second's.
        returnList.add(httpGet(PreferenceUtils.getUrlApi(activity, "https://api.localizeme.example") + "/api/v1/correios/rastreamento/", 1));
        returnList.add(httpGet(PreferenceUtils.getUrlApi(activity, "https://api.localizeme.example") + "/api/v1/globalcainiao/rastreamento/", 2));

        return returnList;
    }

    /**
     * Returns the number of items parsed from a 200 response. Any other status, an unknown tipo or
     * an exception returns 0.
     */
    private int httpGet(String urlS, int tipo) {
        try {

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build();


            Request request = new Request.Builder()
                    .url(urlS + encomenda.getCode())
                    .head()
                    .addHeader("email", "usuario@example.com")
                    .head()
                    .addHeader("senha", "API_PASSWORD_PLACEHOLDER")
                    .get()
                    .build();
            Response response = client.newCall(request).execute();

            if (response.code() == 200) {
                switch (tipo) {
                    case 1:
                        return ConvertJson(response.body().byteStream());

                    case 2:
                        return ConvertJsonIn(response.body().byteStream());
                }
            }
            return 0;
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());

        }
        return 0;
    }

    //exibe informaçãod e update na util.
    @Override
    protected void onPostExecute(List<Integer> result) {
        super.onPostExecute(result);
        boolean cad = false;
        // Stops at the first positive count, so the save, toast and registration run once even
        // when both endpoints found events. For example, [0, 3] saves on the second entry.
        for (Integer res : result) {

            if (res > 0) {
                txtCodEncomenda.setText("");
                txDescricao.setText("");
                // The package row is written only after at least one endpoint returned events; a
                // code both endpoints reject is never stored.
                encomenda.save();
                ToastAlerta.showInfor(activity, activity.getString(R.string.salvo_sucesso), Gravity.BOTTOM, ToastAlerta.LENGTH_LONG);
                // Started after save() so the registration's database query runs after the new row
                // exists.
                new CadEncomendaApiAsync(activity).execute(); //envia o coode para o firebease notificar mudanças.
                cad = true;
                break;
            }
        }
        if (!cad) {
            ToastAlerta.showAlert(activity, activity.getString(R.string.encomenda_nao_encontrada), Gravity.BOTTOM, ToastAlerta.LENGTH_LONG);
        }
        button.setEnabled(true);
        progress.dismiss();
    }

    @Override
    protected void onCancelled() {
        button.setEnabled(true);
    }

    //converte json para Entity
    private int ConvertJson(InputStream httpEntity) {
        Reader reader = null;
        try {

            final GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Gson gson = builder.create();
            reader = new InputStreamReader(httpEntity, Charset.forName("UTF-8"));

            // The returned count is the size of the whole parsed array, including events already
            // stored. A known package with no new events therefore still counts as found.
            List<Historico> listaHistorico = Arrays.asList(gson.fromJson(reader, Historico[].class));
            for (Historico item : listaHistorico) {
                Historico historicoDb = Select.from(Historico.class)
                        .where(Condition.prop("code").eq(item.getCode())
                                , Condition.prop("data").eq(item.getData().getTime())).first();
                if (historicoDb == null) {
                    item.setId(null); // Sem o codigo ele salva como novo se o codigo existir e atualiza outro campo.
                    item.save();
                }
            }

            reader.close();
            return listaHistorico.size();

        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
            return 0;
        }
    }

    private int ConvertJsonIn(InputStream httpEntity) {
        Reader reader = null;
        try {

            final GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Gson gson = builder.create();
            reader = new InputStreamReader(httpEntity, Charset.forName("UTF-8"));

            List<HistoricoIn> listaHistorico = Arrays.asList(gson.fromJson(reader, HistoricoIn[].class));
            for (HistoricoIn item : listaHistorico) {
                // Unlike ConvertJson, this also compares the description, so two events with the
                // same code and time but different descriptions are both kept.
                HistoricoIn historicoDb = Select.from(HistoricoIn.class)
                        .where(Condition.prop("code").eq(item.getCode())
                                , Condition.prop("data").eq(item.getData().getTime())
                                , Condition.prop("descricao").eq(item.getDescricao())

                        ).first();
                if (historicoDb == null) {
                    item.setId(null); // Sem o codigo ele salva como novo se o codigo existir e atualiza outro campo.
                    item.save();
                }

            }

            reader.close();
            return listaHistorico.size();

        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
            return 0;
        }
    }

}

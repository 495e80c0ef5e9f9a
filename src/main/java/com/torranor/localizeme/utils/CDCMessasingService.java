/*
 * Handles Firebase Cloud Messaging pushes that carry tracking history for parcels. Each message's
 * data is read as JSON, new history entries are saved with Sugar ORM, and the matching parcel gets
 * a local notification through Notifica. onMessageReceived clears the shared lists and builds the
 * Gson instance, then ConvertJson dispatches to one handler per list key, listHistorico before
 * listHistoricoIn. Each handler drops entries already stored, records the codes of those it saved
 * in codList, and notifies each parcel in dataSet whose code appears there. onNewToken stores the
 * device token in private preferences.
 */
package com.torranor.localizeme.utils;

import android.util.Log;

import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.model.HistoricoIn;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CDCMessasingService extends FirebaseMessagingService {
    private static final String TAG = CDCMessasingService.class.getSimpleName();
    /**
     * Rebuilt for every message in onMessageReceived; both handlers depend on it being set first.
     */
    GsonBuilder builder;
    Gson gson;
    /**
     * Both lists are cleared for each message, so it notifies only the parcels it brought.
     */
    List<String> codList = new ArrayList<>();
    private List<Encomenda> dataSet = new ArrayList<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        codList.clear();
        dataSet.clear();

        Log.e(TAG, "From: onMessageReceived");
        Log.e(TAG, "From: " + remoteMessage.getFrom());

        builder = new GsonBuilder();
        // Dates in the payload must use this pattern, year to seconds with no time zone; any other
        // form makes Gson throw, which ConvertJson catches.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        gson = builder.create();

        if (remoteMessage != null) {
            ConvertJson(remoteMessage.getData());
        }
    }

    /**
     * FCM hands over the device token here; CadEncomendaApiAsync sends it with the codes.
     */
    @Override
    public void onNewToken(String token) {
        getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().putString("firebaseId", token).apply();
    }

    private void ConvertJson(Map<String, String> data) {
        try {
            // Runs before parsing, so setDataUltimaSinc is called even when the payload then fails
            // to parse.
            PreferenceUtils.setDataUltimaSinc(this);
            JSONObject json = new JSONObject(data.toString());
            if (json.has("listHistorico")) {
                insetHistoricoCorreios(json);
            }
            if (json.has("listHistoricoIn")) {
                insetHistoricoIn(json);
            }
        } catch (Exception e) {
            Log.i(this.getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * Requires a non-empty list whose entries share one code; the package is looked up by the
     * first entry's code. If no package matches, the entries are saved and nothing is notified.
     */
    private void insetHistoricoIn(JSONObject json) throws JSONException {
        Type type = new TypeToken<List<HistoricoIn>>() {
        }.getType();
        List<HistoricoIn> historicoList = gson.fromJson(json.getString("listHistoricoIn"), type);
        Log.e(TAG, "listHistorico: " + Integer.toString(historicoList.size()));

        // The package is found by the first entry's code only; when a message has both list keys,
        // dataSet and codList still hold what insetHistoricoCorreios added.
        Encomenda encomenda = Select.from(Encomenda.class).where(Condition.prop("code").eq(historicoList.get(0).getCode())).first();
        if (encomenda != null) dataSet.add(encomenda);

        for (HistoricoIn r : historicoList) {
            Log.i("HistoricoIn", r.getCode());
            Log.i("HistoricoIn", new Long(r.getData().getTime()).toString());
            // An entry counts as already stored when its code, its date in epoch milliseconds and
            // its description all match a row.
            HistoricoIn historicoDb = Select.from(HistoricoIn.class).
                    where(Condition.prop("code").eq(r.getCode()), Condition.prop("data").eq(r.getData().getTime())
                            , Condition.prop("descricao").eq(r.getDescricao())).first();
            if (historicoDb == null) {
                Log.i("teste", new Gson().toJson(r));
                // Clearing the id makes save insert a new row instead of updating one whose id
                // came from the payload.
                r.setId(null);
                r.save();
                codList.add(r.getCode());
            }
        }

        Log.i("quantList Encomenda", Integer.toString(dataSet.size()));
        Log.i("quantList Code", Integer.toString(codList.size()));
        for (Encomenda r : dataSet) {
            for (String c : codList) {
                // The break sends at most one notification per package, even when several new
                // entries share its code.
                if (c.equals(r.getCode())) {
                    new Notifica(this).iniciaIn(r);
                    break;
                }
            }
        }

    }

    /**
     * Same flow as insetHistoricoIn, but for the listHistorico key, using Historico rows and
     * Notifica.inicia.
     */
    private void insetHistoricoCorreios(JSONObject json) throws JSONException {
        Type type = new TypeToken<List<Historico>>() {
        }.getType();
        List<Historico> historicos = gson.fromJson(json.getString("listHistorico"), type);
        Log.e(TAG, "listHistorico: " + Integer.toString(historicos.size()));

        Encomenda encomenda = Select.from(Encomenda.class).where(Condition.prop("code").eq(historicos.get(0).getCode())).first();
        if (encomenda != null) dataSet.add(encomenda);

        for (Historico r : historicos) {
            Log.i("historico", r.getCode());
            Log.i("historico", new Long(r.getData().getTime()).toString());
            Historico historicoDb = Select.from(Historico.class).
                    where(Condition.prop("code").eq(r.getCode()), Condition.prop("data").eq(r.getData().getTime())
                            , Condition.prop("descricao").eq(r.getDescricao())).first();
            if (historicoDb == null) {
                Log.i("historico: salva", r.getCode());
                r.setId(null);
                r.save();
                codList.add(r.getCode());
            }
        }

        Log.i("quantList Encomenda", Integer.toString(dataSet.size()));
        Log.i("quantList Code", Integer.toString(codList.size()));
        for (Encomenda r : dataSet) {
            for (String c : codList) {
                if (c.equals(r.getCode())) {
                    new Notifica(this).inicia(r);
                    break;
                }
            }
        }

    }


}

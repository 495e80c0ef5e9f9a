package com.torranor.localizeme;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.orm.SugarRecord;
import com.sun.net.httpserver.HttpServer;
import com.torranor.localizeme.model.Encomenda;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test against the API replacement; helpers that wait for the app's background work. */
public abstract class AppTestSupport {

    public static final File DATA = new File("stubs/apiserver/api-data.json");
    protected HttpServer server;

    @Before
    public void startApi() throws Exception {
        server = startApi(DATA);
    }

    @After
    public void stopApi() {
        server.stop(0);
    }

    /** Starts the server on a free loopback port with the given data file and points the app at it. */
    public static HttpServer startApi(File data) throws Exception {
        HttpServer server = ApiServer.start(0, data);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("url_api", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (background tasks post back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static Encomenda encomenda(String code, String descricao, boolean arquivar) {
        Encomenda encomenda = new Encomenda();
        encomenda.setCode(code);
        encomenda.setDescricao(descricao);
        encomenda.setData(new Date());
        encomenda.setArquivar(arquivar);
        encomenda.save();
        return encomenda;
    }

    /** The API's date text for the given hours before now. */
    public static String hoursAgo(int hours) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }

    /** Stores an event as the API would send it. */
    public static <T extends SugarRecord> T event(Class<T> type, String code, String data, String status, String descricao,
            String local, String link) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("data", data);
        json.addProperty("status", status);
        json.addProperty("descricao", descricao);
        json.addProperty("paisEstadoCidade", local);
        json.addProperty("link", link);
        json.addProperty("linkTitle", link == null ? null : "Abrir " + link);
        T event = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create().fromJson(json, type);
        event.save();
        return event;
    }
}

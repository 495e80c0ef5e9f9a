package com.torranor.localizeme;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torranor.localizeme.activitys.CadastroEncomendaActivity;
import com.torranor.localizeme.activitys.MainActivity;
import com.torranor.localizeme.adapters.HistoricoEncomendaPageAdapter;
import com.torranor.localizeme.model.Encomenda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: the API replacement on a free loopback port with the
 * shipped data file, then MainApplication and the launcher activity. It registers one parcel
 * through "novo" and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {

    @Test
    public void start() throws Exception {
        HttpServer server = AppTestSupport.startApi(AppTestSupport.DATA);
        System.out.println("API replacement: " + server.getAddress());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        print(main);

        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_novo));
        Intent novo = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(CadastroEncomendaActivity.class, novo).setup();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btnSalvar).getRootView();
        ((EditText) dialog.findViewById(R.id.editTextCodeEncomenda)).setText("PN123456789BR");
        ((EditText) dialog.findViewById(R.id.editTextDescricao)).setText("Livro");
        ((Button) dialog.findViewById(R.id.btnSalvar)).performClick();
        System.out.println("novo: PN123456789BR \"Livro\" -> salvar");
        AppTestSupport.waitFor(() -> Encomenda.count(Encomenda.class) > 0);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        controller.pause().resume();
        print(main);
        server.stop(0);
    }

    private static void print(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        StringBuilder tabs = new StringBuilder("tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(" [").append(pager.getAdapter().getPageTitle(i)).append(']');
        }
        System.out.println(tabs);
        ListView list = (ListView) ((HistoricoEncomendaPageAdapter) pager.getAdapter()).getItem(0).getView();
        System.out.println(pager.getAdapter().getPageTitle(0) + ": " + list.getAdapter().getCount() + " row(s)");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.txtDescricao) + " | " + text(row, R.id.txtCodeRastreio)
                    + " | " + text(row, R.id.txtStatus) + " | " + text(row, R.id.txtData));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

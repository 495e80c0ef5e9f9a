package com.torranor.localizeme;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torranor.localizeme.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, Robolectric: the API replacement on a free loopback port with the
 * shipped data file, then MainApplication and the launcher activity; it prints what the main
 * screen shows: the tabs and the rows of the active and the archived list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExample {

    @Test
    public void start() throws Exception {
        HttpServer server = AppTestSupport.startApi(AppTestSupport.DATA);
        System.out.println("API replacement: " + server.getAddress());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        StringBuilder tabs = new StringBuilder("tabs:");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.append(" [").append(pager.getAdapter().getPageTitle(i)).append(']');
        }
        System.out.println(tabs);
        for (int tab = 0; tab < 2; tab++) {
            ListView list = MainScreenTest.list(main, tab);
            System.out.println(pager.getAdapter().getPageTitle(tab) + ": " + list.getAdapter().getCount() + " row(s)");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("  " + text(row, R.id.txtDescricao) + " | " + text(row, R.id.txtCodeRastreio)
                        + " | " + text(row, R.id.txtStatus) + " | " + text(row, R.id.txtData));
            }
        }
        server.stop(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

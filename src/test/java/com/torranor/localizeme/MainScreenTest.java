/*
 * Checks the main screen after a normal launch. Two parcels are stored first, then MainActivity is
 * built through its full lifecycle, and the pager's tabs and the lists of the first two tabs are
 * read back. The printing example next to this class also uses the two static helpers, so their
 * return shapes must stay as they are.
 */
package com.torranor.localizeme;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.torranor.localizeme.activitys.MainActivity;
import com.torranor.localizeme.adapters.HistoricoEncomendaPageAdapter;
import com.torranor.localizeme.model.Encomenda;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Rows of the main screen's tab, as its list shows them. */
    static ListView list(MainActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The casts throw ClassCastException unless the pager's adapter is that page adapter and
        // the tab's fragment has a ListView as its root view. getView() is null until the
        // fragment's view exists, so call this only after setup().
        return (ListView) ((HistoricoEncomendaPageAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    static String codes(ListView list) {
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.append(((Encomenda) list.getAdapter().getItem(i)).getCode()).append(' ');
        }
        // Codes are joined by single spaces in list order, and trim drops the trailing one. An
        // empty list gives an empty string, and two rows give "PN123456789BR OA987654321BR".
        return codes.toString().trim();
    }

    @Test
    public void startsWithFourTabsAndListsActiveAndArchivedParcelsApart() {
        AppTestSupport.encomenda("PN123456789BR", "LIVRO", false);
        // The parcel made with true shows only on the second tab and the one made with false only
        // on the first, as the last two asserts check.
        AppTestSupport.encomenda("OA987654321BR", "TENIS", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Encomendas", pager.getAdapter().getPageTitle(0));
        assertEquals("Arquivadas", pager.getAdapter().getPageTitle(1));
        assertEquals("Endereço", pager.getAdapter().getPageTitle(2));
        assertEquals("Configurações", pager.getAdapter().getPageTitle(3));
        assertEquals("PN123456789BR", codes(list(main, 0)));
        assertEquals("OA987654321BR", codes(list(main, 1)));
    }
}

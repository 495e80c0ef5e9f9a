/*
 * Drives the address-search tab of MainActivity against the local API server from AppTestSupport.
 * A search types text, presses the button and waits until the button is enabled again. The tests
 * then check the result rows, the empty-input and no-match cases, and the share and map entries of
 * a row's popup. Setup opens the main screen, moves the pager to position 2 and keeps that
 * fragment's view, which every helper works on.
 */
package com.torranor.localizeme;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torranor.localizeme.activitys.MainActivity;
import com.torranor.localizeme.adapters.HistoricoEncomendaPageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuscaEnderecoTest extends AppTestSupport {

    MainActivity main;
    View tab;

    @Before
    public void openAddressTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // With the pager's default offscreen limit, position 2 is only created once it is current
        // or next to the current page. Without this step getView() could return null.
        pager.setCurrentItem(2);
        tab = ((HistoricoEncomendaPageAdapter) pager.getAdapter()).getItem(2).getView();
    }

    ListView search(String text) throws Exception {
        ((EditText) tab.findViewById(R.id.editTextEnderecoCep)).setText(text);
        tab.findViewById(R.id.btnBuscar).performClick();
        // The main looper keeps running until the button is enabled again, which lets the
        // background result be posted. The list is read only after that.
        AppTestSupport.waitFor(() -> tab.findViewById(R.id.btnBuscar).isEnabled());
        return tab.findViewById(R.id.listView);
    }

    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtLogradouro)).getText() + " / "
                + ((TextView) row.findViewById(R.id.txtCep)).getText();
    }

    /** Taps the first row, then the item of the popup it shows; returns the started intent. */
    Intent tapMenu(ListView list, int item) {
        // Clicking the row view itself is what shows the popup. The loop then clicks each menu
        // entry whose id matches, and the next started activity is returned.
        list.getAdapter().getView(0, null, list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void findsByCepAndByPartOfTheStreetAndARowTapSharesItsAddress() throws Exception {
        ListView list = search("80020-310");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("End.: Rua XV de Novembro / Cep: 80020-310", row(list, 0));

        list = search("augusta");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("End.: Rua Augusta / Cep: 01305-000", row(list, 0));

        // The share intent is a chooser, so the text is read from the inner intent kept under
        // EXTRA_INTENT.
        Intent share = tapMenu(list, R.id.action_share);
        assertEquals("Rua Augusta, Consolacao, 01305-000, Sao Paulo",
                ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        Intent map = tapMenu(list, R.id.action_open_map);
        assertEquals("http://maps.google.co.in/maps?q=Rua Augusta, Consolacao, Cep: 01305-000, Sao Paulo",
                map.getData().toString());
    }

    @Test
    public void emptyInputSendsNothingAndNoMatchShowsTheAlert() throws Exception {
        // The field is empty here. No toast and no adapter on the list show that no search ran.
        tab.findViewById(R.id.btnBuscar).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertNull(((ListView) tab.findViewById(R.id.listView)).getAdapter());

        ListView list = search("rua inexistente");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("Nenhum endereço encontrado, confira o texto ou o CEP", ShadowToast.getTextOfLatestToast());

        ((EditText) tab.findViewById(R.id.editTextEnderecoCep)).setText("augusta");
        // This presses search again and then the progress dialog's negative button. It only checks
        // that the button comes back enabled after the cancel.
        tab.findViewById(R.id.btnBuscar).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitFor(() -> tab.findViewById(R.id.btnBuscar).isEnabled());
    }
}

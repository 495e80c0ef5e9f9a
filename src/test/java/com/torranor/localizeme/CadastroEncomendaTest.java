/*
 * Tests the parcel registration dialog shown by CadastroEncomendaActivity. A new code is looked up
 * on the local API, stored upper-case with its events, and sent as a FirebaseNotifiLocalizeme
 * record. A code of the wrong length, an unknown code and a cancelled lookup store nothing. An
 * existing parcel passed as an extra is edited in the same row, with its code field locked.
 */
package com.torranor.localizeme;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.torranor.localizeme.activitys.CadastroEncomendaActivity;
import com.torranor.localizeme.activitys.MainActivity;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.FirebaseNotifiLocalizeme;
import com.torranor.localizeme.model.Historico;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CadastroEncomendaTest extends AppTestSupport {


    /** Opens the registration screen as the app does and fills its dialog. */
    static View fill(Intent intent, String code, String descricao) {
        Robolectric.buildActivity(CadastroEncomendaActivity.class, intent).setup();
        // The activity shows the dialog in onCreate, so after setup it is the latest dialog. The
        // root view of its save button is the dialog content, where the input fields are looked
        // up.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.btnSalvar).getRootView();
        // With a null code the field keeps whatever the dialog put there, which the edit test uses
        // to check the prefilled code.
        if (code != null) {
            ((EditText) dialog.findViewById(R.id.editTextCodeEncomenda)).setText(code);
        }
        ((EditText) dialog.findViewById(R.id.editTextDescricao)).setText(descricao);
        return dialog;
    }

    @Test
    public void novoRegistersAKnownCodeWithItsEventsAndTheServer() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_novo));

        // The intent comes from the menu action itself, so the no-extra path for a new parcel is
        // covered. The wait ends once a FirebaseNotifiLocalizeme row exists.
        fill(shadowOf(main).getNextStartedActivity(), "pn123456789br", "livro").findViewById(R.id.btnSalvar).performClick();
        AppTestSupport.waitFor(() -> FirebaseNotifiLocalizeme.count(FirebaseNotifiLocalizeme.class) > 0);

        List<Encomenda> encomendas = Encomenda.listAll(Encomenda.class);
        assertEquals(1, encomendas.size());
        // The code and description were typed in lower case and are expected back in upper case.
        assertEquals("PN123456789BR", encomendas.get(0).getCode());
        assertEquals("LIVRO", encomendas.get(0).getDescricao());
        // Three Historico rows are expected from the local API's answer for this code.
        assertEquals(3, Historico.count(Historico.class));
        assertEquals("Salvo com sucesso", ShadowToast.getTextOfLatestToast());
        FirebaseNotifiLocalizeme registro = FirebaseNotifiLocalizeme.first(FirebaseNotifiLocalizeme.class);
        assertEquals(Long.valueOf(1), registro.getCodigo());
        // The record keeps the list of codes as JSON array text. Its codigo is expected to be 1.
        assertEquals("[\"PN123456789BR\"]", registro.getCodeRastreio());

        // Pausing and resuming runs EncomendaFragment.onResume, which refreshes the active list so
        // the new parcel shows.
        controller.pause().resume();
        assertEquals("PN123456789BR", MainScreenTest.codes(MainScreenTest.list(main, 0)));
    }

    @Test
    public void aCodeOfOtherLengthOrUnknownSavesNothing() throws Exception {
        Intent intent = new Intent();
        // A 7-character code is refused at once with a toast. Each later case opens a fresh dialog
        // with the same empty intent.
        fill(intent, "PN12345", "curto").findViewById(R.id.btnSalvar).performClick();
        assertEquals("Digite o c\u00f3digo de 13 d\u00edgitos", ShadowToast.getTextOfLatestToast());

        View dialog = fill(intent, "XX000000000BR", "desconhecido");
        dialog.findViewById(R.id.btnSalvar).performClick();
        // The save button being enabled again marks the end of the lookup.
        AppTestSupport.waitFor(() -> dialog.findViewById(R.id.btnSalvar).isEnabled());
        assertEquals("Encomenda não encontrada", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Encomenda.count(Encomenda.class));
        assertEquals(0, Historico.count(Historico.class));

        View cancelled = fill(intent, "PN123456789BR", "cancelado");
        cancelled.findViewById(R.id.btnSalvar).performClick();
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.waitFor(() -> cancelled.findViewById(R.id.btnSalvar).isEnabled());
        assertEquals(0, Encomenda.count(Encomenda.class));
    }

    @Test
    public void editChangesTheDescriptionOfTheSameRow() throws Exception {
        Encomenda encomenda = AppTestSupport.encomenda("PN123456789BR", "LIVRO", false);
        Intent intent = new Intent().putExtra("encomenda", encomenda);

        View dialog = fill(intent, null, "livro de receitas");
        EditText code = dialog.findViewById(R.id.editTextCodeEncomenda);
        assertEquals("PN123456789BR", code.getText().toString());
        assertFalse(code.isEnabled());
        dialog.findViewById(R.id.btnSalvar).performClick();
        AppTestSupport.waitFor(() -> "Salvo com sucesso".equals(ShadowToast.getTextOfLatestToast()));

        List<Encomenda> encomendas = Encomenda.listAll(Encomenda.class);
        assertEquals(1, encomendas.size());
        // An equal id shows that the existing row was updated, not a second one inserted.
        assertEquals(encomenda.getId(), encomendas.get(0).getId());
        assertEquals("LIVRO DE RECEITAS", encomendas.get(0).getDescricao());
        // The parcel was created with no events, so a positive count shows that events are fetched
        // when an edit is saved.
        assertTrue(Historico.count(Historico.class) > 0);
    }
}

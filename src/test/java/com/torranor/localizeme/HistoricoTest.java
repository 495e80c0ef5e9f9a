/*
 * Tests the parcel list rows, the history screens and their menu actions, using records written
 * straight to the database. AppTestSupport.encomenda and event create parcels and events with
 * times relative to now: Historico events feed the Correios tab and HistoricoIn events the Global
 * tab. Screens are built with Robolectric and read through helpers. tab() fetches a pager
 * fragment, text() and icon() read a row, archiveOffered() builds a fresh menu to test whether
 * archiving is visible, and started() takes the next started activity. Several tests pause and
 * resume MainActivity so the list fragments refresh.
 */
package com.torranor.localizeme;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.localizeme.activitys.CadastroEncomendaActivity;
import com.torranor.localizeme.activitys.HistoricoEncomendaActivity;
import com.torranor.localizeme.activitys.HistoricoEncomendaInActivity;
import com.torranor.localizeme.activitys.MainActivity;
import com.torranor.localizeme.adapters.HistoricoEncomendaPageAdapter;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.FirebaseNotifiLocalizeme;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.model.HistoricoIn;
import com.torranor.localizeme.utils.Notifica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static com.torranor.localizeme.AppTestSupport.encomenda;
import static com.torranor.localizeme.AppTestSupport.event;
import static com.torranor.localizeme.AppTestSupport.hoursAgo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoricoTest extends AppTestSupport {

    static final String PN = "PN123456789BR";
    static final String OA = "OA987654321BR";

    /**
     * Puts the same two extras that EncomendaFragment puts on a tap, so a screen opened this way
     * matches one opened from the list.
     */
    static Intent intent(Class<?> screen, Encomenda encomenda) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("encomenda", encomenda).putExtra("id", encomenda.getId());
    }

    static Fragment tab(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return ((HistoricoEncomendaPageAdapter) pager.getAdapter()).getItem(position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was inflated from, so results compare directly with
     * R.drawable values. A row without an image has a null drawable, so that case is checked
     * through getDrawable instead.
     */
    static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.imgView)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A new MenuBuilder on each call means visibility reflects the current state. With no fragment
     * the activity fills the menu, otherwise the fragment's onCreateOptionsMenu does.
     */
    static boolean archiveOffered(Activity activity, Fragment fragment) {
        Menu menu = new MenuBuilder(activity);
        if (fragment == null) {
            activity.onCreateOptionsMenu(menu);
        } else {
            fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        }
        return menu.findItem(R.id.action_arquivar).isVisible();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listRowsShowTheNewestEventAndFollowTheOrderSetting() {
        // AGENDA's save time is moved one minute back, so LIVRO is newer. The default order lists
        // OA (newer) before PN.
        Encomenda agenda = encomenda(PN, "AGENDA", false);
        agenda.setData(new java.util.Date(System.currentTimeMillis() - 60000));
        agenda.save();
        encomenda(OA, "LIVRO", false);
        String newest = hoursAgo(2);
        // PN gets two events; its row must show the 2-hours-old one, not the 48-hours-old one.
        event(Historico.class, PN, hoursAgo(48), "Objeto postado", "Objeto postado", "Curitiba/PR", null);
        event(Historico.class, PN, newest, "Saiu para entrega", "Objeto saiu para entrega ao destinatário", "Campinas/SP", null);
        event(HistoricoIn.class, OA, hoursAgo(5), "Departed", "DEPART_FROM_ORIGINAL_COUNTRY", "Guangzhou/CN", null);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = MainScreenTest.list(controller.get(), 0);
        assertEquals(OA + " " + PN, MainScreenTest.codes(list));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("AGENDA", text(row, R.id.txtDescricao));
        assertEquals(PN, text(row, R.id.txtCodeRastreio));
        assertEquals("Saiu para entrega", text(row, R.id.txtStatus));
        // The row date is the API text rearranged: characters 8-10 are the day, 5-7 the month, 0-4
        // the year and from 11 on the time, giving day/month/year time.
        assertEquals(newest.substring(8, 10) + "/" + newest.substring(5, 7) + "/" + newest.substring(0, 4) + " "
                + newest.substring(11), text(row, R.id.txtData));
        assertEquals(R.drawable.ic_saiu_entrega, icon(row));
        // OA has only a HistoricoIn event, and that event still fills its row, with the
        // international icon.
        row = list.getAdapter().getView(0, null, list);
        assertEquals("Departed", text(row, R.id.txtStatus));
        assertEquals(R.drawable.ic_saiu_unidade_internacional, icon(row));

        // With ordering "1" the expected order PN, RB, OA follows the descriptions AGENDA, CADERNO
        // and LIVRO, not the save times.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit()
                .putString("list_preference_ordenacao", "1").commit();
        // RB has no events and is added before the resume so that the refresh picks it up.
        encomenda("RB555666777CN", "CADERNO", false);
        controller.pause().resume();
        assertEquals(3, list.getCount());
        assertEquals(PN + " RB555666777CN " + OA, MainScreenTest.codes(list));
        // Row 0's view is passed as the convertView for row 1. This checks that a reused view has
        // the previous parcel's status, date and icon cleared.
        row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("RB555666777CN", text(row, R.id.txtCodeRastreio));
        assertEquals("", text(row, R.id.txtStatus) + text(row, R.id.txtData));
        assertNull(((ImageView) row.findViewById(R.id.imgView)).getDrawable());
    }

    @Test
    public void historyScreenHasATabPerServiceAndListsEventsNewestFirst() {
        Encomenda encomenda = encomenda("RB555666777CN", "FONE", false);
        event(Historico.class, "RB555666777CN", hoursAgo(49), "Objeto postado", "Objeto postado", "Curitiba/PR", null);
        event(Historico.class, "RB555666777CN", hoursAgo(1), "Em rota", "Objeto encaminhado", "Sao Paulo/SP", null);
        event(HistoricoIn.class, "RB555666777CN", hoursAgo(100), "Picked up", "PICKEDUP", "Shenzhen/CN", null);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = MainScreenTest.list(main, 0);
        // The row click starts the history screen, and that started intent is reused to build the
        // screen, so the extras the app really sends are tested.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = started(main);
        assertEquals(encomenda.getId(), (Long) opened.getLongExtra("id", 0));
        HistoricoEncomendaInActivity screen = Robolectric.buildActivity(HistoricoEncomendaInActivity.class, opened).setup().get();

        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The parcel has both kinds of event, so both tabs exist, with Correios first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Correios", pager.getAdapter().getPageTitle(0));
        assertEquals("Global", pager.getAdapter().getPageTitle(1));
        View correios = tab(screen, 0).getView();
        assertEquals("FONE", text(correios, R.id.txtDescrica));
        // The day count is 2 for the 49-hours-old posting event (49/24 is 2.04, whole days only).
        // The Global tab's 100-hours-old event likewise gives 4.
        assertEquals("Postado há 2 dias - Sao Paulo/SP", text(correios, R.id.txtQuantidadeDias));
        ListView events = correios.findViewById(R.id.listView);
        assertEquals("Em rota", text(events.getAdapter().getView(0, null, events), R.id.txtStatus));
        // Events are newest first, so row 1 is the older posting event, shown with ic_box.
        assertEquals(R.drawable.ic_box, icon(events.getAdapter().getView(1, null, events)));
        assertEquals("Postado há 4 dias - Shenzhen/CN", text(tab(screen, 1).getView(), R.id.txtQuantidadeDias));

        // A parcel with only HistoricoIn events gets a single Global tab.
        Encomenda global = encomenda(PN, "SO GLOBAL", false);
        event(HistoricoIn.class, PN, hoursAgo(3), "Picked up", "PICKEDUP", "Shenzhen/CN", null);
        screen = Robolectric.buildActivity(HistoricoEncomendaInActivity.class, intent(HistoricoEncomendaInActivity.class, global)).setup().get();
        pager = screen.findViewById(R.id.viewpager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Global", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void aParcelWithoutHistoryIsDeletedAndTheScreenCloses() {
        // Neither parcel has events. Opening the screen for one deletes only that parcel and
        // finishes the screen during setup.
        Encomenda vazia = encomenda(PN, "VAZIA", false);
        Encomenda outra = encomenda(OA, "OUTRA", false);

        HistoricoEncomendaInActivity screen = Robolectric.buildActivity(HistoricoEncomendaInActivity.class,
                intent(HistoricoEncomendaInActivity.class, vazia)).setup().get();

        assertTrue(screen.isFinishing());
        assertNull(Encomenda.findById(Encomenda.class, vazia.getId()));
        assertEquals(outra.getId(), Encomenda.first(Encomenda.class).getId());
    }

    @Test
    public void yesOnTheDeliveredPromptArchivesTheParcelItselfAndRegistersTheOthers() throws Exception {
        Encomenda entregue = encomenda(OA, "TENIS", false);
        encomenda(PN, "LIVRO", false);
        // The delivered status makes the screen ask on open whether to archive. Answering yes
        // archives OA, and the server record then lists only PN, the parcel still active.
        event(Historico.class, OA, hoursAgo(3), "Objeto entregue ao destinatário", "Objeto entregue ao destinatário", "Salvador/BA", null);

        Robolectric.buildActivity(HistoricoEncomendaInActivity.class, intent(HistoricoEncomendaInActivity.class, entregue)).setup();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A encomenda chegou ao destino. Deseja arquivá-la?", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> FirebaseNotifiLocalizeme.count(FirebaseNotifiLocalizeme.class) > 0);

        assertEquals(2, Encomenda.count(Encomenda.class));
        assertTrue(Encomenda.findById(Encomenda.class, entregue.getId()).isArquivar());
        assertEquals("[\"" + PN + "\"]", FirebaseNotifiLocalizeme.first(FirebaseNotifiLocalizeme.class).getCodeRastreio());
    }

    @Test
    public void aScreenOpenedFromTheNotificationArchivesThatParcel() {
        Context app = RuntimeEnvironment.getApplication();
        // Notifications are turned on so that Notifica posts one. The screen is then built from
        // that notification's saved content intent and archived through its first tab.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacao", true).commit();
        encomenda(OA, "OUTRA", false);
        Encomenda encomenda = encomenda(PN, "LIVRO", false);
        event(Historico.class, PN, hoursAgo(3), "Em rota", "Objeto encaminhado", "Curitiba/PR", null);
        new Notifica(app).inicia(encomenda);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opened = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        HistoricoEncomendaInActivity screen = Robolectric.buildActivity(HistoricoEncomendaInActivity.class, opened).setup().get();
        tab(screen, 0).onOptionsItemSelected(new RoboMenuItem(R.id.action_arquivar));

        assertEquals(2, Encomenda.count(Encomenda.class));
        assertTrue(Encomenda.findById(Encomenda.class, encomenda.getId()).isArquivar());
    }

    @Test
    public void correiosTabActionsShareCopyMapNewEditArchiveDeleteAndOpenTheLink() {
        Encomenda encomenda = encomenda(PN, "LIVRO", false);
        event(Historico.class, PN, hoursAgo(30), "Objeto postado", "Objeto postado", "Curitiba/PR", null);
        // Only the newer event has a link, so it is row 0 and the only row showing the link
        // buttons. Its status also leads the shared text.
        event(Historico.class, PN, hoursAgo(2), "Aguardando pagamento", "Objeto encaminhado", "Campinas/SP", "https://pagar.example/PN");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        HistoricoEncomendaInActivity screen = Robolectric.buildActivity(HistoricoEncomendaInActivity.class,
                intent(HistoricoEncomendaInActivity.class, encomenda)).setup().get();
        Fragment correios = tab(screen, 0);

        correios.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        String shared = started(screen).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("#### LocalizeMe ####\n\nAguardando pagamento, "));
        assertTrue(shared, shared.contains("\n\nObjeto postado, "));

        correios.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy_code));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PN, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        correios.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_map));
        Intent map = started(screen);
        // The map query uses the newest event's place, Campinas/SP, and the intent is aimed at the
        // maps app package.
        assertEquals("http://maps.google.co.in/maps?q=Campinas/SP", map.getData().toString());
        assertEquals("com.google.android.apps.maps", map.getPackage());

        correios.onOptionsItemSelected(new RoboMenuItem(R.id.action_novo));
        Intent novo = started(screen);
        assertEquals(CadastroEncomendaActivity.class.getName(), novo.getComponent().getClassName());
        // The new action starts registration without the extra, so the dialog opens for a new
        // parcel. The edit action carries the current parcel.
        assertFalse(novo.hasExtra("encomenda"));
        correios.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        assertEquals(PN, ((Encomenda) started(screen).getSerializableExtra("encomenda")).getCode());

        ListView events = correios.getView().findViewById(R.id.listView);
        View linkRow = events.getAdapter().getView(0, null, events);
        assertEquals(View.VISIBLE, linkRow.findViewById(R.id.linearLayoutBtn).getVisibility());
        assertEquals(View.GONE, events.getAdapter().getView(1, null, events).findViewById(R.id.linearLayoutBtn).getVisibility());
        // The link row's share button opens a popup whose first item takes its title from
        // linkTitle, which AppTestSupport.event builds as "Abrir " plus the link. Picking the item
        // opens the link.
        linkRow.findViewById(R.id.imageViewShared).performClick();
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Abrir https://pagar.example/PN", ((MenuItem) popup.getAdapter().getItem(0)).getTitle().toString());
        popup.performItemClick(null, 0, 0);
        assertEquals("https://pagar.example/PN", started(screen).getData().toString());

        assertTrue(archiveOffered(screen, correios));
        correios.onOptionsItemSelected(new RoboMenuItem(R.id.action_arquivar));
        // After archiving, the resumed main screen shows the code in tab 1 and not in tab 0. The
        // screen is then reopened with the parcel reloaded from the database, so the extra carries
        // arquivar true and archiving is no longer offered.
        main.pause().resume();
        assertEquals("", MainScreenTest.codes(MainScreenTest.list(main.get(), 0)));
        assertEquals(PN, MainScreenTest.codes(MainScreenTest.list(main.get(), 1)));
        screen = Robolectric.buildActivity(HistoricoEncomendaInActivity.class,
                intent(HistoricoEncomendaInActivity.class, Encomenda.findById(Encomenda.class, encomenda.getId()))).setup().get();
        assertFalse(archiveOffered(screen, tab(screen, 0)));

        tab(screen, 0).onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        // Deleting finishes the screen and removes the only parcel.
        assertTrue(screen.isFinishing());
        assertEquals(0, Encomenda.count(Encomenda.class));
    }

    @Test
    public void globalTabSharesAndMapsItsOwnEvents() {
        Encomenda encomenda = encomenda(PN, "FONE", false);
        event(HistoricoIn.class, PN, hoursAgo(50), "Picked up", "PICKEDUP", "Shenzhen/CN", null);
        event(HistoricoIn.class, PN, hoursAgo(4), "Departed", "DEPART_FROM_ORIGINAL_COUNTRY", "Guangzhou/CN", null);
        HistoricoEncomendaInActivity screen = Robolectric.buildActivity(HistoricoEncomendaInActivity.class,
                intent(HistoricoEncomendaInActivity.class, encomenda)).setup().get();
        // With only HistoricoIn events the Global tab is at position 0.
        Fragment global = tab(screen, 0);

        global.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        String shared = started(screen).getStringExtra(Intent.EXTRA_TEXT);
        // Departed (4 hours old) must come before Picked up (50 hours old) in the shared text.
        assertTrue(shared, shared.indexOf("Departed, ") < shared.indexOf("Picked up, "));
        global.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_map));
        assertEquals("http://maps.google.co.in/maps?q=Guangzhou/CN", started(screen).getData().toString());
        global.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals(0, Encomenda.count(Encomenda.class));
    }

    @Test
    public void standaloneCorreiosHistoryShowsAndActsOnItsParcel() {
        Encomenda encomenda = encomenda(PN, "LIVRO", false);
        event(Historico.class, PN, hoursAgo(75), "Objeto postado", "Objeto postado", "Curitiba/PR", null);
        event(Historico.class, PN, hoursAgo(2), "Em rota", "Objeto encaminhado", "Campinas/SP", null);
        // The standalone Correios screen takes the same extras, plus the boolean "adSense".
        Intent intent = intent(HistoricoEncomendaActivity.class, encomenda).putExtra("adSense", true);
        HistoricoEncomendaActivity screen = Robolectric.buildActivity(HistoricoEncomendaActivity.class, intent).setup().get();

        // 75 hours gives 3 whole days.
        assertEquals("Postado há 3 dias - Curitiba/PR", text(screen.getWindow().getDecorView(), R.id.txtQuantidadeDias));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        assertTrue(started(screen).getStringExtra(Intent.EXTRA_TEXT).contains("Em rota, "));
        // The same activity offers archiving before the archive action and not after it, because
        // archiveOffered builds a fresh menu each time.
        assertTrue(archiveOffered(screen, null));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_arquivar));
        assertEquals(1, Encomenda.count(Encomenda.class));
        assertTrue(Encomenda.findById(Encomenda.class, encomenda.getId()).isArquivar());
        assertFalse(archiveOffered(screen, null));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals(0, Encomenda.count(Encomenda.class));

        // A parcel with no Correios events still shows its description. Its map action starts no
        // activity.
        Encomenda semCorreios = encomenda(OA, "SO GLOBAL", false);
        screen = Robolectric.buildActivity(HistoricoEncomendaActivity.class, intent(HistoricoEncomendaActivity.class, semCorreios)).setup().get();
        assertEquals("SO GLOBAL", text(screen.getWindow().getDecorView(), R.id.txtDescrica));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_open_map));
        assertNull(started(screen));
    }
}

/*
 * Drives each path by which parcel events reach the app and checks the Historico and HistoricoIn
 * rows stored and the notifications posted. The paths are the dispatcher job scheduled at start,
 * the GCM task, the broadcast receiver and push messages. Further tests cover the settings screen
 * that schedules those jobs, the notification options and the interstitial's running flag. Several
 * tests run an entry point a second time to show that events already stored are neither stored nor
 * notified again. Notifications are read from the Robolectric shadow of NotificationManager, so
 * cancelAll() between steps makes the count cover one step only.
 */
package com.torranor.localizeme;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;
import com.google.firebase.messaging.RemoteMessage;
import com.torranor.localizeme.activitys.HistoricoEncomendaInActivity;
import com.torranor.localizeme.activitys.MainActivity;
import com.torranor.localizeme.asynctask.CadEncomendaApiAsync;
import com.torranor.localizeme.model.Encomenda;
import com.torranor.localizeme.model.FirebaseNotifiLocalizeme;
import com.torranor.localizeme.model.Historico;
import com.torranor.localizeme.model.HistoricoIn;
import com.torranor.localizeme.utils.CDCMessasingService;
import com.torranor.localizeme.utils.ExecultaTarefaGcmTaskService;
import com.torranor.localizeme.utils.ExecutarTarefaProgramadaReceiver;
import com.torranor.localizeme.utils.InterstitialAdSense;
import com.torranor.localizeme.utils.Notifica;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.torranor.localizeme.AppTestSupport.encomenda;
import static com.torranor.localizeme.AppTestSupport.event;
import static com.torranor.localizeme.AppTestSupport.hoursAgo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestSupport {

    static final String PN = "PN123456789BR";
    static final String OA = "OA987654321BR";
    Application app;
    NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every test starts with notifications enabled. The settings test's click on the switch
        // turns them off, and the end of the notification test sets the value to false to show
        // that nothing is then posted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificacao", true).commit();
    }

    List<Notification> posted() {
        // Holds every notification posted and not yet cancelled, so cancelAll() empties this list.
        return shadowOf(notifications).getAllNotifications();
    }

    /** What the list dialog does with a chosen value. */
    static void choose(ListPreference preference, String value) {
        // The value is saved only when the preference's change listener accepts it, so the
        // listeners that reschedule work or update summaries run as they do in the app.
        if (preference.callChangeListener(value)) {
            preference.setValue(value);
        }
    }

    static long gcmPeriod() {
        List<Task> tasks = GcmNetworkManager.getInstance(RuntimeEnvironment.getApplication()).getScheduledTasks();
        // Returns -1 when no GCM task is scheduled. Otherwise it returns the first task's period
        // in seconds, for example 1440 * 60 = 86400 for the daily choice.
        return tasks.isEmpty() ? -1 : ((PeriodicTask) tasks.get(0)).getPeriod();
    }

    @Test
    public void settingsEnableTheCheckboxesShowTheirValuesAndReschedule() {
        // Stores a known last-sync time so the summary assert below has a fixed value to compare.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("editTextKey", "01/12/2026 10:00:00").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        // The fourth tab's fragment is the settings screen, reached after setCurrentItem(3).
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) HistoricoTest.tab(main, 3);
        Preference vibrar = settings.findPreference("notificacaoVibrar");
        ListPreference ordenacao = (ListPreference) settings.findPreference("list_preference_ordenacao");

        assertTrue(vibrar.isEnabled());
        ((SwitchPreferenceCompat) settings.findPreference("notificacao")).performClick();
        assertFalse(vibrar.isEnabled());
        assertFalse(settings.findPreference("notificacaoToque").isEnabled());
        assertEquals("01/12/2026 10:00:00", settings.findPreference("editTextKey").getSummary());
        // The summary reads "Por data" before any choice. Choosing "1" changes both the summary
        // and the stored value.
        assertEquals("Por data", ordenacao.getSummary());
        choose(ordenacao, "1");
        assertEquals("Por descrição", ordenacao.getSummary());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("list_preference_ordenacao", null));

        choose((ListPreference) settings.findPreference("list_preference"), "2");
        // Choosing "2" gives 60 * 60 = 3600 s and "7" gives 1440 * 60 = 86400 s, both read from
        // the first scheduled task.
        assertEquals(60 * 60, gcmPeriod());
        choose((ListPreference) settings.findPreference("list_preference"), "7");
        assertEquals(1440 * 60, gcmPeriod());

        SwitchPreferenceCompat automatico = (SwitchPreferenceCompat) settings.findPreference("sincAutomaticamente");
        // Turning automatic sync off removes both the dispatcher job and the GCM task. Turning it
        // back on schedules one job and brings back the daily period from the last list choice.
        automatico.performClick();
        assertTrue(FirebaseJobDispatcher.getScheduledJobs().isEmpty());
        assertEquals(-1, gcmPeriod());
        automatico.performClick();
        assertEquals(1, FirebaseJobDispatcher.getScheduledJobs().size());
        assertEquals(1440 * 60, gcmPeriod());
    }

    @Test
    public void theDispatcherJobScheduledAtStartSyncsActiveParcelsAndNotifies() throws Exception {
        encomenda(PN, "LIVRO", false);
        encomenda("RB555666777CN", "FONE", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity schedules the dispatcher job, and the test runs that job's service
        // directly instead of waiting for the trigger.
        Job job = FirebaseJobDispatcher.getScheduledJobs().get(0);

        JobService service = (JobService) Robolectric.setupService(job.getService());
        service.onStartJob(job);
        // onStartJob finishes its work in the background, so the test polls until a notification
        // appears.
        AppTestSupport.waitFor(() -> posted().size() > 0);

        // PN stores 3 events and OA stores 2, which is why the GCM test counts 5. The archived RB
        // parcel adds no rows, so the only notification is LIVRO's.
        assertEquals(3, Historico.count(Historico.class));
        assertEquals(1, posted().size());
        assertEquals("LIVRO", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The sync writes its time to editTextKey day first, so the stored text begins with
        // today's dd/MM/yyyy.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getString("editTextKey", "").startsWith(
                new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date())));
        String semNovos = app.getString(R.string.sem_novos_registro);
        assertFalse(ShadowToast.showedToast(semNovos));

        // A second run finds no new events, so the row and notification counts stay the same and
        // the sem_novos_registro toast is shown instead.
        service.onStartJob(job);
        AppTestSupport.waitFor(() -> ShadowToast.showedToast(semNovos));
        assertEquals(3, Historico.count(Historico.class));
        assertEquals(1, posted().size());
    }

    @Test
    public void theGcmTaskPostsAllActiveCodesAndNotifiesOnlyNewEvents() {
        ExecultaTarefaGcmTaskService service = Robolectric.setupService(ExecultaTarefaGcmTaskService.class);
        // The task returns 0 when no parcels are stored and 200 once active ones exist.
        assertEquals(0, service.onRunTask(new TaskParams("sync")));
        encomenda(PN, "LIVRO", false);
        encomenda(OA, "TENIS", false);
        encomenda("RB555666777CN", "FONE", true);

        assertEquals(200, service.onRunTask(new TaskParams("sync")));
        // The 5 rows are 3 for PN plus 2 for OA. The archived RB parcel adds nothing, so 2
        // notifications are posted.
        assertEquals(5, Historico.count(Historico.class));
        assertEquals(2, posted().size());

        notifications.cancelAll();
        // The same events come back, so the count stays at 5 and nothing new is posted.
        assertEquals(200, service.onRunTask(new TaskParams("sync")));
        assertEquals(5, Historico.count(Historico.class));
        assertEquals(0, posted().size());
    }

    @Test
    public void aBroadcastToTheReceiverSyncsAndNotifies() throws Exception {
        encomenda(OA, "TENIS", false);

        // An explicit broadcast makes the receiver run the same sync asynchronously. With OA alone
        // this gives 2 rows and one notification titled TENIS.
        app.sendBroadcast(new Intent(app, ExecutarTarefaProgramadaReceiver.class));
        AppTestSupport.waitFor(() -> posted().size() > 0);

        assertEquals(2, Historico.count(Historico.class));
        assertEquals("TENIS", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushMessagesStoreNewEventsAndTheTokenGoesWithTheRegistration() throws Exception {
        encomenda(PN, "LIVRO", false);
        encomenda(OA, "TENIS", false);
        Bundle data = new Bundle();
        // National events go under listHistorico and international ones under listHistoricoIn,
        // each event naming its parcel by code.
        data.putString("listHistorico", "[{\"code\":\"" + PN + "\",\"data\":\"" + hoursAgo(1)
                + "\",\"status\":\"Em rota\",\"descricao\":\"Objeto encaminhado\",\"paisEstadoCidade\":\"Curitiba/PR\"}]");
        Bundle dataIn = new Bundle();
        String in = "[{\"code\":\"" + OA + "\",\"data\":\"%s\",\"status\":\"Departed\",\"descricao\":\"DEPART_FROM_ORIGINAL_COUNTRY\"}]";
        dataIn.putString("listHistoricoIn", String.format(in, hoursAgo(2)));

        CDCMessasingService service = Robolectric.setupService(CDCMessasingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        service.onMessageReceived(new RemoteMessage(dataIn));
        // Each message stores its event in the matching table and notifies once: one Historico
        // row, one HistoricoIn row and two notifications.
        assertEquals(1, Historico.count(Historico.class));
        assertEquals(1, HistoricoIn.count(HistoricoIn.class));
        assertEquals(2, posted().size());
        notifications.cancelAll();
        // Sending the same listHistorico message again stores nothing and posts nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, Historico.count(Historico.class));
        assertEquals(0, posted().size());
        Bundle both = new Bundle();
        both.putString("listHistorico", "[{\"code\":\"XX000000000BR\",\"data\":\"" + hoursAgo(1) + "\",\"status\":\"Em rota\",\"descricao\":\"Objeto encaminhado\"}]");
        both.putString("listHistoricoIn", String.format(in, hoursAgo(1)));
        // The listHistorico event names a code with no stored parcel and is not kept. The
        // HistoricoIn event for OA differs from the stored one only by time, so it is kept and
        // notified, giving 2 HistoricoIn rows and one notification.
        service.onMessageReceived(new RemoteMessage(both));
        assertEquals(2, HistoricoIn.count(HistoricoIn.class));
        assertEquals(1, posted().size());

        // The registration task started next must store a FirebaseNotifiLocalizeme row whose
        // idDevice equals this token, and the test waits for that row.
        service.onNewToken("token-do-aparelho");
        new CadEncomendaApiAsync(Robolectric.buildActivity(MainActivity.class).setup().get()).execute();
        AppTestSupport.waitFor(() -> FirebaseNotifiLocalizeme.count(FirebaseNotifiLocalizeme.class) > 0);
        assertEquals("token-do-aparelho", FirebaseNotifiLocalizeme.first(FirebaseNotifiLocalizeme.class).getIdDevice());
    }

    @Test
    public void notificationsFollowTheSettingsAndOpenTheParcel() {
        Encomenda encomenda = encomenda(PN, "LIVRO", false);
        // Adds one Historico event so the notification has a status text to show.
        event(Historico.class, PN, hoursAgo(1), "Em rota", "Objeto encaminhado", "Curitiba/PR", null);
        android.content.SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

        // With vibrate and LED on, the notification gets the pattern 0,100,200,300, a green LED
        // and DEFAULT_LIGHTS as its defaults.
        preferences.edit().putBoolean("notificacaoVibrar", true).putBoolean("notificacaoLed", true).commit();
        new Notifica(app).inicia(encomenda);
        Notification notification = posted().get(0);
        assertArrayEquals(new long[]{0, 100, 200, 300}, notification.vibrate);
        assertEquals(Color.GREEN, notification.ledARGB);
        assertEquals(Notification.DEFAULT_LIGHTS, notification.defaults);
        assertEquals("Em rota", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens HistoricoEncomendaInActivity, with the parcel's id and
        // the parcel itself as extras.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HistoricoEncomendaInActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(encomenda.getId(), (Long) opened.getLongExtra("id", 0));
        assertEquals(PN, ((Encomenda) opened.getSerializableExtra("encomenda")).getCode());
        event(HistoricoIn.class, PN, hoursAgo(1), "Departed", "DEPART_FROM_ORIGINAL_COUNTRY", "Guangzhou/CN", null);
        // iniciaIn takes its text from the HistoricoIn event, here "Departed".
        new Notifica(app).iniciaIn(encomenda);
        assertEquals(Notification.DEFAULT_LIGHTS, posted().get(0).defaults);
        assertEquals("Departed", posted().get(0).extras.getString(Notification.EXTRA_TEXT));

        notifications.cancelAll();
        // With vibrate, LED and ring all off, there is no vibrate pattern and defaults is 0.
        preferences.edit().putBoolean("notificacaoVibrar", false).putBoolean("notificacaoLed", false)
                .putBoolean("notificacaoToque", false).commit();
        new Notifica(app).inicia(encomenda);
        assertNull(posted().get(0).vibrate);
        assertEquals(0, posted().get(0).defaults);

        notifications.cancelAll();
        new Notifica(app).iniciaTeste();
        assertEquals("Teste notificaca", posted().get(0).extras.getString(Notification.EXTRA_TITLE));

        notifications.cancelAll();
        // With notificacao off, neither the parcel notification nor the test one is posted.
        preferences.edit().putBoolean("notificacao", false).commit();
        new Notifica(app).inicia(encomenda);
        new Notifica(app).iniciaTeste();
        assertEquals(0, posted().size());
    }

    @Test
    public void theInterstitialPausesTheTimerWhileOpenAndNotWhenTheAppIsPaused() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag starts true. Showing the dialog sets it to false, and dismissing the dialog
        // sets it back to true.
        InterstitialAdSense.setIsAppRunning(true);
        new InterstitialAdSense(main).init();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(InterstitialAdSense.isAppRunning);
        ShadowDialog.getLatestDialog().dismiss();
        AppTestSupport.waitFor(() -> InterstitialAdSense.isAppRunning);

        ShadowDialog.reset();
        InterstitialAdSense.setIsAppRunning(false);
        new InterstitialAdSense(main).init();
        // idle() runs the main-thread work that is due, so the null check below does not pass
        // merely because that work has not run yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

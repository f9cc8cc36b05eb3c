/*
 * Robolectric tests that drive push handling and the connectivity receiver the way the system
 * would. A push goes out as an ordered broadcast, and the GcmIntentService it starts is then run
 * by hand. The test then checks the posted notification, its saved content intent, and the
 * per-student counter in shared preferences. It also reads the server replacement's request log to
 * see whether the open main screen reloaded. Connectivity tests broadcast a change, step the main
 * looper until idle, and check the login screen's status and how often AddEventService was
 * started. starts() records the matching intent in `started`, and push() hands that intent to the
 * service.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.notifications;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.AddEventService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages shown as notifications, and connectivity changes reaching the open screen. */
public class NotificationsTest extends ServerTest {
    /**
     * Every broadcast, service start, preference and system service in these tests goes through
     * this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // Push messages

    @Test
    public void pushIsShownCountedForTheStudentOpensMainForItsKindAndRefreshesTheOpenMainScreen() throws Exception {
        // openMain returns only after two menu requests, so a third one later can only come from
        // the push reaching the open screen.
        ActivityController<MainActivity> main = openMain();
        push("tipoMensagem", "6", "mensagem", "Nova mensagem de Ana", "mensagemCapa", "Conversa", "idAluno", "101");
        // Index 0 is the only notification posted so far in this test.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Conversa", shadowOf(shown).getContentTitle().toString());
        assertEquals("Nova mensagem de Ana", shadowOf(shown).getContentText().toString());
        // The pending intent is read back through its shadow, which keeps the intent it was built
        // from.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("101", open.getStringExtra("ID_ALUNO_NOVAS_MENSAGENS_CHAT"));
        assertEquals("android.resource://" + app.getPackageName() + "/raw/push_song", String.valueOf(shown.sound));
        assertTrue((shown.defaults & Notification.DEFAULT_VIBRATE) != 0);
        // The counter is kept as a string per student id, so the first counted push for 101 reads
        // "1".
        assertEquals("1", count("101"));
        // The app was on top: the open main screen is told and reloads.
        await(() -> menuRequests() == 3);

        // A second push for the same student must not add a notification (size stays 1), but the
        // counter still goes up to "2".
        push("tipoMensagem", "8", "mensagem", "Reunião amanhã", "mensagemCapa", "Agenda", "idAluno", "101", "idMensagem", "77");
        assertEquals(1, shadowOf(notifications).size());
        open = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("77", open.getStringExtra("ID_MENSAGEM_EVENTO"));
        assertEquals("2", count("101"));
        // Leaving the screen resumed would let its periodic sync keep running after the test.
        main.pause(); // stops its periodic sync
    }

    @Test
    public void nothingIsShownWithAlertsOffOrAnExtraMissingAndTheAppIsToldOnlyWhenOnTop() throws Exception {
        // With notifications switched off, this first push must leave nothing behind.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_group_key", false).commit();
        push("tipoMensagem", "1", "mensagem", "Texto", "mensagemCapa", "Capa", "idAluno", "101");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notification_group_key", true)
                .putBoolean("notification_sound_key", false).putBoolean("notification_vibration_key", false).commit();
        // This push has an empty mensagemCapa and the next has no mensagem at all; the asserts
        // below expect neither to be shown or counted.
        push("tipoMensagem", "1", "mensagem", "Texto", "mensagemCapa", "", "idAluno", "101");
        push("tipoMensagem", "1", "mensagemCapa", "Capa", "idAluno", "101");
        assertEquals(0, shadowOf(notifications).size());
        assertNull(count("101"));

        // Another app on top: shown, but no in-app broadcast; sound and vibration off.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A foreign top activity makes the app count as in the background for the rest of this
        // test.
        task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        push("tipoMensagem", "1", "mensagem", "Texto", "mensagemCapa", "Capa", "idAluno", "101");
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("Capa", shadowOf(shown).getContentTitle().toString());
        // Sound and vibration were switched off above, so the notification carries neither.
        assertNull(shown.sound);
        assertEquals(0, shown.defaults & Notification.DEFAULT_VIBRATE);
        // Every broadcast sent so far is checked, so an ACTION_PUSH from any of the pushes above
        // would fail this.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) assertFalse("ACTION_PUSH".equals(sent.getAction()));
    }

    // Connectivity changes

    @Test
    public void connectivityChangesReachTheOpenScreenWhichSyncsEventsWhenTheConnectionIsBack() throws Exception {
        // The login screen is the open screen whose getInternetStatus follows the broadcasts
        // below.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        connectivityChange();
        assertFalse(screen.getInternetStatus());
        // While offline, no event sync may start.
        assertEquals(0, starts(AddEventService.class));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        connectivityChange();
        assertTrue(screen.getInternetStatus());
        // Exactly one start after the change to connected.
        assertEquals(1, starts(AddEventService.class));
    }

    /** The system's broadcast; the looper must come to rest (a receiver re-sending it to itself never would). */
    private void connectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs at most 50 tasks, so a broadcast that keeps re-queuing itself fails the idle assert
        // below instead of hanging the test.
        for (int i = 0; i < 50 && !shadowOf(app.getMainLooper()).isIdle(); i++) shadowOf(app.getMainLooper()).runOneTask();
        assertTrue(shadowOf(app.getMainLooper()).isIdle());
    }

    /** Delivers a push message as the system does, then runs the service the receiver started. */
    private void push(String... extras) {
        // Tagging the intent with the package name as its category matches how the system
        // addresses these messages to one app.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Extras come as key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) message.putExtra(extras[i], extras[i + 1]);
        // Clearing first makes starts() see only this push's start, so `started` is the intent
        // this push produced.
        shadowOf(app).clearStartedServices();
        app.sendOrderedBroadcast(message, null);
        shadowOf(app.getMainLooper()).idle();
        // Besides counting, this call stores the matching intent in `started` for the next line.
        assertEquals(1, starts(GcmIntentService.class));
        // Runs the service's work synchronously with the intent the receiver started it with.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        // Delivers whatever the service posted to the main looper, such as broadcasts, before the
        // caller asserts.
        shadowOf(app.getMainLooper()).idle();
    }

    /**
     * Set only by starts(): the last started intent for the class asked about. push() reads it
     * right after calling starts().
     */
    private Intent started;

    /** How often the service was started (other screens' periodic syncs may start theirs meanwhile). */
    private int starts(Class<?> service) {
        // Counts every start whose component is the given class, including ones made by periodic
        // syncs of other screens.
        int n = 0;
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (i.getComponent().getClassName().equals(service.getName())) { started = i; n++; }
        return n;
    }

    private String count(String student) {
        // Mode 0 is MODE_PRIVATE; a student with no counted push has no entry, so the result is
        // null.
        return app.getSharedPreferences("br.com.escolaemmovimento.{userName}.PUSH_COUNT", 0).getString(student, null);
    }

    private ActivityController<MainActivity> openMain() throws Exception {
        ActivityController<MainActivity> main = loginMain("maria", "senha123");
        // Two requests are expected before the screen counts as open: one at login and one from
        // the main screen's own load.
        await(() -> menuRequests() == 2); // at login, then the main screen's own load
        return main;
    }

    private int menuRequests() {
        int n = 0;
        // Matched by prefix, so a request to this path counts whatever query string follows it.
        for (String r : server.requests) if (r.startsWith("/api/menu/RecuperarMenusPorUsuario")) n++;
        return n;
    }
}

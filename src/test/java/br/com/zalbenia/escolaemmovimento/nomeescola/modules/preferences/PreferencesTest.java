/*
 * Drives the app's settings screen and checks that each change takes effect where the app uses it.
 * openPreferences reaches the screen through the options tab after a login. shown flattens the
 * preference list into one comparable string, and click taps a row by its title. push runs
 * GcmIntentService directly and returns the notification it posted. The tests toggle settings
 * through click, then read the result from a fresh push, or from the Agenda and feed of a newly
 * built main screen.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.design.widget.TabLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.notifications.GcmIntentService;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The preferences screen, each setting it shows, and each change read back where the app uses it. */
public class PreferencesTest extends ServerTest {

    /** Opens "Configurações" from the options tab. */
    static PreferencesActivity openPreferences(MainActivity main) throws Exception {
        // Position 3 of the options list is the entry these tests open; OptionsTest.click returns
        // the intent that tap started, and that intent builds the activity, so its extras reach
        // PreferencesActivity unchanged.
        ListView options = OptionsTest.openOptions(main);
        Intent next = OptionsTest.click(main, options, 3);
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, next).setup().get();
        // shown and click read items through the list's adapter, so they could not run before one
        // is attached.
        await(() -> ((ListView) prefs.findViewById(android.R.id.list)).getAdapter() != null);
        return prefs;
    }

    /** The list as shown: each title with its value, "-" marking a disabled one. */
    static String shown(PreferencesActivity prefs) {
        ListView list = prefs.findViewById(android.R.id.list);
        StringBuilder out = new StringBuilder();
        // Adapter items are iterated rather than child views, so rows not laid out on screen are
        // included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference p = (Preference) list.getAdapter().getItem(i);
            // An entry reads like "-Filtro de alunos nas notícias: false" for a disabled checkbox.
            // Any preference that is not a CheckBoxPreference is cast to ListPreference, so the
            // screen is expected to hold only these two kinds.
            out.append(i > 0 ? ", " : "").append(p.isEnabled() ? "" : "-").append(p.getTitle()).append(": ")
                    .append(p instanceof CheckBoxPreference ? ((CheckBoxPreference) p).isChecked() : ((ListPreference) p).getEntry());
        }
        return out.toString();
    }

    /**
     * Taps the first preference whose title equals title exactly; performItemClick needs a row
     * view, so one is built from the adapter for that position.
     */
    static void click(PreferencesActivity prefs, String title) {
        ListView list = prefs.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((Preference) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // A title that matches no row fails the test with that title as the message, instead of
        // letting the test go on unchanged.
        fail(title);
    }

    /** A push arrives: the notification it posts, or null. */
    Notification push() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the list read below holds only what this push posted, so an empty
        // list means notifications were off.
        manager.cancelAll();
        Intent gcm = new Intent().putExtra("tipoMensagem", "1").putExtra("mensagem", "Reunião amanhã").putExtra("mensagemCapa", "Escola").putExtra("idAluno", "101");
        // The intent service is built and its handler run on this thread, so any notification
        // already exists by the next line.
        Robolectric.buildIntentService(GcmIntentService.class, gcm).create().handleIntent();
        return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void alertSoundAndVibrationSwitchesReachThePushNotification() throws Exception {
        PreferencesActivity prefs = openPreferences(loginMain("maria", "senha123").get());
        // maria has two children (and "Todos"): the feed always shows its filter, so its switch is off.
        assertEquals("Notificações: true, Som: true, Vibrar: true, Agrupar agenda: Por semana, -Filtro de alunos nas notícias: false", shown(prefs));
        Notification n = push();
        // With Som on, the notification's sound is the push_song raw resource of this package.
        assertEquals("android.resource://" + prefs.getPackageName() + "/raw/push_song", String.valueOf(n.sound));
        // The mask keeps only the vibrate bit, so other default flags set on the notification do
        // not affect the check.
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
        // Each click toggles its checkbox, so both switches are now off; the next push has no
        // sound and the vibrate bit is 0.
        click(prefs, "Som");
        click(prefs, "Vibrar");
        n = push();
        assertEquals(null, n.sound);
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        click(prefs, "Notificações");
        // Turning Notificações off also shows Som and Vibrar as false, and the push after it posts
        // nothing at all.
        assertEquals("Notificações: false, Som: false, Vibrar: false, Agrupar agenda: Por semana, -Filtro de alunos nas notícias: false", shown(prefs));
        assertEquals(null, push());
    }

    /** The main screen's text with its Agenda tab shown. */
    static String withCalendar(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout_fragments)).getTabAt(2).select();
        // Tab 2 is the Agenda; waiting for a known event keeps the text from being read before the
        // calendar has loaded.
        await(() -> screen(main).contains("Reunião de pais"));
        return screen(main);
    }

    @Test
    public void groupingAndStudentFilterChangesShowOnTheCalendarAndFeed() throws Exception {
        // Set on the server before login, so the app loads maria with the single child 101 and the
        // filter switch becomes enabled.
        server.data.getJSONArray("usuarios").getJSONObject(0).put("alunos", new JSONArray("[101]"));
        MainActivity main = loginMain("maria", "senha123").get();
        String before = withCalendar(main);
        PreferencesActivity prefs = openPreferences(main);
        // One child (and "Todos"): the feed's filter is hidden unless this switch, now enabled, is on.
        await(() -> shown(prefs).endsWith(", Filtro de alunos nas notícias: false"));
        click(prefs, "Filtro de alunos nas notícias");
        // Opens the grouping choices; item 1 is the "Por mês" entry shown afterwards.
        click(prefs, "Agrupar agenda");
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(1);
        choices.dismiss(); // what the item click posts to the dialog's window, which is not drawn here
        await(() -> !choices.isShowing());
        assertEquals("Notificações: true, Som: true, Vibrar: true, Agrupar agenda: Por mês, Filtro de alunos nas notícias: true", shown(prefs));
        String after = withCalendar(Robolectric.buildActivity(MainActivity.class).setup().get()); // the app opened again
        assertEquals("[true, false]", Arrays.asList(before.contains("ª semana"), before.contains("TODOS")).toString());
        assertEquals("[false, true]", Arrays.asList(after.contains("ª semana"), after.contains("TODOS\n  ANA SOUZA")).toString());
    }
}

/*
 * Follows push registration end to end through the real login screen. A successful login starts
 * PeriodicalGCMRegisterService once. Running that service stores a push id in shared preferences
 * and sends it, with the push flag, to /api/Push/AtualizarDados. Creating the login screen again
 * afterwards must not start the service, because an id is already stored. registrations() counts
 * the starts that Robolectric recorded for the application during the whole test.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PeriodicalGCMRegisterService;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** After login the registration service stores the device's push id and sends the push settings. */
public class PushRegistrationTest extends ServerTest {
    /**
     * The same application object records the started services and holds the shared preferences
     * that the test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginStartsTheRegistrationWhichStoresTheIdAndSendsItOnlyWhileNoIdIsStored() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_textview)).setText("maria");
        ((EditText) login.findViewById(R.id.login_password_textview)).setText("senha123");
        // Typing the credentials and clicking the button runs the real login; the next started
        // activity only appears once the login has succeeded.
        login.findViewById(R.id.login_activity_button).performClick();
        await(() -> shadowOf(login).getNextStartedActivity() != null);
        assertEquals(1, registrations());

        // Robolectric only records a startService call, so the test creates the service and runs
        // startCommand itself.
        Robolectric.buildService(PeriodicalGCMRegisterService.class, new Intent(app, PeriodicalGCMRegisterService.class)).create().startCommand(0, 1);
        await(() -> server.requests.toString().contains("/api/Push/AtualizarDados"));
        // The preferences name includes the literal "{userName}", exactly as the lookup here
        // spells it.
        String id = app.getSharedPreferences("br.com.escolaemmovimento.{userName}.SHARED_PREFERENCES_USERDATA", 0).getString("gcm_register_id", null);
        assertNotNull(id);
        JSONObject maria = server.find("usuarios", "login", "maria");
        // The server keeps the same id that was stored locally, with receberPush set to "S".
        assertEquals(id, maria.getString("pushDeviceID"));
        assertEquals("S", maria.getString("receberPush"));

        // With the id stored, the next start of the login screen (a stored session) registers nothing.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // The count stays at 1 from the first login, so this second setup started nothing.
        assertEquals(1, registrations());
    }

    private int registrations() {
        // Counts every recorded start whose component is the registration service, ignoring other
        // services started during the test.
        int n = 0;
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (i.getComponent().getClassName().equals(PeriodicalGCMRegisterService.class.getName())) n++;
        return n;
    }
}

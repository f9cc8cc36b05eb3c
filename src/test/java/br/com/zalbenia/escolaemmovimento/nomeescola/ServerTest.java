/*
 * Base for tests that need a fresh app and a stub school server. Before each test it drops the
 * app's singletons and the scheduler, starts SchoolServer, puts its url in the escola.server
 * property and gives the package a signature. After each test it clears the property and stops the
 * server. The helpers drive screens on the main looper: await polls a condition, logIn and
 * loginMain go through the login screen, and screen renders the visible texts one per line.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.ChatDatabaseHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.helper.FeedDatabaseHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.Scheduler;
import br.com.zalbenia.escolaemmovimento.psyalive.R;
import stubserver.SchoolServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the server replacement for each test and points the app at it (escola.server). */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Each test is a new device: the app's process-wide singletons start empty.
        for (Class<?> c : new Class<?>[]{AppDataManager.class, RequestQueueManager.class, FeedDatabaseHelper.class, ChatDatabaseHelper.class}) {
            // Each class must keep a static field named instance. A rename makes getDeclaredField
            // throw NoSuchFieldException and fails every test.
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Field scheduler = Scheduler.class.getDeclaredField("instance"), executor = Scheduler.class.getDeclaredField("executor");
        scheduler.setAccessible(true);
        executor.setAccessible(true);
        // The previous test's executor is shut down before the singleton is dropped, so its
        // periodic task stops running against the next test's server.
        if (scheduler.get(null) != null) ((ExecutorService) executor.get(scheduler.get(null))).shutdownNow();
        scheduler.set(null, null);
        // The property is set after the server starts, because its url is known only then.
        server = SchoolServer.start(0);
        System.setProperty("escola.server", server.url());
        // The host's part: an installed app is signed (here with a debug certificate).
        String name = RuntimeEnvironment.getApplication().getPackageName();
        // The certificate file is read relative to the working directory, so the tests must run
        // from the module folder.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(name).signatures =
                new Signature[]{new Signature(Files.readAllBytes(Paths.get("src/test/resources/debug-certificate.der")))};
    }

    @After
    public void stopServer() {
        System.clearProperty("escola.server");
        server.stop();
    }

    /** Runs the main looper (where Volley answers) until the condition holds, 10 s at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling the main looper runs posted callbacks such as Volley responses. The 10 ms
            // sleep lets background threads make progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(10);
        }
        // fail throws AssertionError, and awaitEquals relies on catching it.
        fail("timed out");
    }

    /** Logs in through the login screen and starts the main screen it opens. */
    public static ActivityController<MainActivity> loginMain(String user, String password) throws Exception {
        return Robolectric.buildActivity(MainActivity.class, logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password)).setup();
    }

    /** Types user and password into the login screen, taps Entrar and returns the intent that opens the main screen. */
    public static Intent logIn(final LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.login_email_textview)).setText(user);
        ((EditText) login.findViewById(R.id.login_password_textview)).setText(password);
        login.findViewById(R.id.login_activity_button).performClick();
        final Intent[] next = new Intent[1];
        await(() -> {
            Intent i = shadowOf(login).getNextStartedActivity();
            // Started activities other than MainActivity are skipped, since each
            // getNextStartedActivity call removes one from the list.
            if (i != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) next[0] = i;
            return next[0] != null;
        });
        return next[0];
    }

    public static void awaitEquals(String expected, Callable<String> actual) throws Exception {
        try {
            await(() -> expected.equals(actual.call()));
        } catch (AssertionError timedOut) {
            // On timeout the value is read once more, so the failure shows the expected and actual
            // strings instead of only "timed out".
            assertEquals(expected, actual.call());
        }
    }

    /** What the user sees: the activity and the texts (or hints) of its shown text views, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false for hidden views and for views under a hidden parent, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields still show their label.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.append("  ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}

/*
 * Base for the service tests: supplies the application context, logins for the two fixture users,
 * and Got, a listener that records a service's answer or error and lets a test block until one
 * arrives. Tests pass a single Got as both callbacks and then call get() for a value or code() for
 * an expected CodedException. lastBody reads the requests that ServerTest's server replacement
 * records, so tests can check what was actually sent.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Response;

import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Service calls against the server replacement, with helpers to log in and wait for a callback. */
public abstract class ServiceTest extends ServerTest {
    /**
     * The Robolectric application; services built with it share its storage, which is how a login
     * in one call is seen by later services.
     */
    protected final Context ctx = RuntimeEnvironment.getApplication();

    /** What a service call delivered: its value or its error. */
    public static class Got<T> implements Response.Listener<T>, ErrorCallback {
        /**
         * Both callbacks set done last, after storing the value or the error; await polls done.
         */
        T value;
        Exception error;
        boolean done;

        @Override public void onResponse(T v) { value = v; done = true; }
        @Override public void onError(Exception e) { error = e; done = true; }

        /**
         * A null return is a real answer, not a timeout. An error is rethrown as an AssertionError
         * with the cause attached.
         */
        public T get() throws Exception {
            await(() -> done);
            if (error != null) throw new AssertionError("service error", error);
            return value;
        }

        /** Waits for the error callback and returns the CodedException's code. */
        public String code() throws Exception {
            // Asserts that the error callback received a CodedException, and that a success did
            // not arrive instead, before reading its code.
            await(() -> done);
            assertTrue("expected a CodedException, got " + error + " / " + value, error instanceof CodedException);
            return ((CodedException) error).getCode();
        }
    }

    /** The profile LoginActivity fills from the form before calling login. */
    static Profile credentials(String login, String password) {
        // The device id "device-1" is checked later as the idDispositivo that the server stores at
        // login.
        Profile p = new Profile();
        p.setLogin(login);
        p.setPassword(password);
        p.setAppName("ACADEMICO_RESPONSAVEL_ALUNO");
        p.setDeviceId("device-1");
        p.setOsName("ANDROID");
        p.setOsVersion("15");
        p.setAppVersion("1.0");
        return p;
    }

    /** Logs in through LoginServiceImpl; the answer is stored as the logged user. */
    protected Profile login(String login, String password) throws Exception {
        Got<Profile> got = new Got<>();
        new LoginServiceImpl(ctx).login(credentials(login, password), got, got);
        Profile p = got.get();
        // A login without a token fails here, so every test that starts with maria() or carlos()
        // stops early if that login breaks.
        assertNotNull(p.getToken());
        return p;
    }

    protected Profile maria() throws Exception { return login("maria", "senha123"); }

    protected Profile carlos() throws Exception { return login("carlos", "prof4567"); }

    /** The body of the last request that reached path (case-insensitive). */
    protected String lastBody(String path) {
        // Recorded requests have the form "PATH body". The loop keeps the last match, and cuts the
        // body after the path and one space. Access is synchronized on the list because the server
        // adds requests from another thread.
        String found = null;
        synchronized (server.requests) {
            for (String r : server.requests) if (r.toLowerCase().startsWith(path.toLowerCase() + " ")) found = r.substring(path.length() + 1);
        }
        assertNotNull("no request to " + path, found);
        return found;
    }

    /**
     * The list itself is the failure message, so a wrong count shows what arrived.
     */
    static void assertCount(int n, List<?> l) { assertEquals(String.valueOf(l), n, l.size()); }
}

/*
 * Cold-start test: builds the splash activity, waits for the activity it starts and checks that it
 * is LoginActivity. It then builds the login screen from that same intent and prints both screens
 * through screen().
 */
package br.com.zalbenia.escolaemmovimento.nomeescola;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.splash.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would, from its launcher, against the server replacement, and prints
 * each screen the user sees (README: the start command). It is also the cold-start test.
 */
public class AppStart extends ServerTest {
    @Test
    public void coldStartGoesFromSplashToLogin() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.print(screen(splash));
        // A one-element array lets the lambda store the intent, since captured locals must be
        // effectively final.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the list, so it is kept from the first
        // non-null result.
        await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        System.out.print(screen(Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get()));
    }
}

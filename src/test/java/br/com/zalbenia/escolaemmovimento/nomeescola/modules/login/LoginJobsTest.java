/*
 * Runs the start-up, login, password recovery, registration, password change and logout screens
 * end to end with Robolectric. It checks the requests recorded by the ServerTest server and the
 * data left in shared preferences, the user store and the feed provider. Each test builds
 * activities one at a time: next() waits for the intent an activity started, and the following
 * screen is built from it. dialog() waits for a message dialog, returns its text and dismisses it.
 * paths() reduces the recorded requests to their paths so call sequences can be compared.
 * Preference stores are per user, and prefs() always reads the first test user's stores.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedContract;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.WebViewActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.addUser.AddUserActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.changePassword.ChangePassActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.forgetPassword.RecoverPasswordActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.splash.SplashScreenActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PeriodicalGCMRegisterService;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and account flows through the screens, against the server replacement. */
public class LoginJobsTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // Cold start from the launcher

    @Test
    public void storedUserStartFetchesPermissionsMenusAndClassesThenGoesOnToMain() throws Exception {
        // storeUser clears the recorded requests, so paths() below lists only what the splash
        // asked, and in this order: permissions, menus, classes.
        storeUser("maria", "senha123");
        Intent login = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(list("/api/conversa/recuperar-permissoes/v1", "/api/menu/RecuperarMenusPorUsuario",
                "/api/Turma/RecuperarTurmasPorUsuario"), paths());
        assertTrue(prefs("SHARED_DINAMIC_MENUS").getString("SHARED_DINAMIC_MENUS_KEY", "").contains("Boletim"));
        assertFalse(prefs("SHARED_PREF_STUDENT_CLASS").getAll().isEmpty());
        // Because a user is stored, the login screen goes straight on to MainActivity without
        // showing its form.
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(LoginActivity.class, login).setup().get()).getComponent().getClassName());

        // Permissions now cached: the splash asks nothing and leaves after its delay.
        server.requests.clear();
        assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()).getComponent().getClassName());
        // With the permissions cached, the second splash sends no request at all.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void startWithAnExpiredSessionStillReachesLoginAndStoresNoMenusFromTheError() throws Exception {
        storeUser("maria", "senha123");
        JSONObject maria = server.find("usuarios", "login", "maria");
        // Changing the token on the server makes the stored one stale: the three calls still go
        // out but their answers are errors, the splash still reaches login, and no menu key is
        // written, so the null default comes back.
        maria.put("token", "tok-nova");
        assertEquals(LoginActivity.class.getName(), next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()).getComponent().getClassName());
        assertEquals(3, server.requests.size());
        assertNull(prefs("SHARED_DINAMIC_MENUS").getString("SHARED_DINAMIC_MENUS_KEY", null));

        // A valid answer with no menus is an empty menu list, not an error.
        maria.put("token", "tok-maria-1").put("menus", new JSONArray());
        next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals("[]", prefs("SHARED_DINAMIC_MENUS").getString("SHARED_DINAMIC_MENUS_KEY", null));
    }

    // Log in

    @Test
    public void loginChecksTheFieldsShowsTheRefusalThenStoresTheUserAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_activity_button).performClick();
        // With both fields empty, each gets its own error; once the login is typed its error
        // clears on the next click, but the still-empty password keeps any request from being
        // sent.
        assertEquals("Informe o e-mail", field(login, R.id.login_email_textview).getError().toString());
        assertEquals("Informe a senha", field(login, R.id.login_password_textview).getError().toString());
        type(login, R.id.login_email_textview, "maria");
        login.findViewById(R.id.login_activity_button).performClick();
        assertNull(field(login, R.id.login_email_textview).getError());
        assertTrue(server.requests.isEmpty());

        type(login, R.id.login_password_textview, "errada");
        login.findViewById(R.id.login_activity_button).performClick();
        // A wrong password shows the server's refusal in a dialog, stores no user and leaves the
        // form visible for another try.
        assertEquals("Usuário ou senha inválidos", dialog());
        assertNull(AppDataManager.getInstance(app).loadUser());
        assertTrue(login.findViewById(R.id.login_main_linearlayout).isShown());

        type(login, R.id.login_password_textview, "senha123");
        login.findViewById(R.id.login_activity_button).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // Index 1 is the second, accepted login; its body carries the login, the password and the
        // nomeApp field in that order.
        assertTrue(server.requests.get(1).contains("\"login\":\"maria\",\"senha\":\"senha123\",\"nomeApp\":\"ACADEMICO_RESPONSAVEL_ALUNO\""));
        // The refused and the accepted login come first, then the same three start-up calls the
        // splash makes.
        assertEquals(list("/api/login", "/api/login", "/api/conversa/recuperar-permissoes/v1",
                "/api/menu/RecuperarMenusPorUsuario", "/api/Turma/RecuperarTurmasPorUsuario"), paths());
        assertEquals("tok-maria-1", AppDataManager.getInstance(app).loadUser().getToken());
        // After a successful login the first service started is the periodic GCM registration.
        assertEquals(PeriodicalGCMRegisterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A stored session: the login screen goes straight on, asking nothing.
        server.requests.clear();
        assertEquals(MainActivity.class.getName(), next(Robolectric.buildActivity(LoginActivity.class).setup().get()).getComponent().getClassName());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void loginWithoutAnAnswerShowsTheGenericErrorOrTheOfflineMessage() throws Exception {
        // Points escola.server at a port where nothing answers, so the login fails with the
        // generic error. With the active network then set to null, the same click shows the
        // no-connection message instead, and no user is stored either way.
        System.setProperty("escola.server", "http://127.0.0.1:1");
        LoginActivity login = logInOnScreen("maria", "senha123");
        assertEquals("Ocorreu um erro. Tente novamente.", dialog());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.login_activity_button).performClick();
        assertEquals(login.getString(R.string.dialog_message_no_connection), dialog());
        assertNull(AppDataManager.getInstance(app).loadUser());
    }

    // Password recovery and privacy policy

    @Test
    public void recoverPasswordSendsTheTypedLoginAndShowsTheServersMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_email_textview, "maria");
        login.findViewById(R.id.login_recover_password).performClick();
        // The recovery screen is built from the intent the link started, and its field is
        // prefilled with the login typed on the login screen.
        RecoverPasswordActivity recover = Robolectric.buildActivity(RecoverPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("maria", field(recover, R.id.recover_pass_edit_text_email).getText().toString());
        // The send control has no id in use here; it is taken as child 1 of the layout.
        View send = ((ViewGroup) recover.findViewById(R.id.recover_password_relative_layout)).getChildAt(1);
        send.performClick();
        // "Aguarde…" shows while the request runs; the server's answer then names the address the
        // new password went to.
        assertTrue(screen(recover).contains("Aguarde…"));
        assertEquals("Uma nova senha foi enviada para maria@familia.example", dialog());
        // The server-side password is no longer the old one, and the send control is visible again
        // after the answer.
        assertNotEquals("senha123", server.find("usuarios", "login", "maria").getString("senha"));
        assertTrue(send.isShown());

        type(recover, R.id.recover_pass_edit_text_email, "ninguem");
        send.performClick();
        assertEquals(recover.getString(R.string.validation_error), dialog());
        // An unknown login brings up the validation_error dialog; the body sent is exactly
        // {"loginOuEmail":"ninguem"}.
        assertTrue(server.requests.get(1).endsWith("{\"loginOuEmail\":\"ninguem\"}"));
    }

    @Test
    public void privacyPolicyOpensTheWebPageOnThePolicyAddress() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_privacy_police).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The policy link opens WebViewActivity with the page as the intent's data and makes no
        // server call.
        assertEquals(Uri.parse("https://policy.example/politica-de-privacidade/"), web.getData());
        assertTrue(server.requests.isEmpty());
    }

    // Registration of an external user

    @Test
    public void registrationChecksTheFormSendsTheTypedDataAndShowsTheAnswer() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_new_user).performClick();
        Intent form = next(login);
        // Registration first fetches the external registration parameters; the form is visible
        // because registration is enabled.
        assertEquals(list("/api/usuario/BuscarParametroCadastroExterno"), paths());
        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, form).setup().get();
        assertTrue(add.findViewById(R.id.add_user_form).isShown());

        type(add, R.id.add_user_email_edt, "joao@");
        type(add, R.id.add_user_phone_number_edt, "113333");
        // An incomplete form marks every required field with its own message, leaves observations
        // clear, and keeps the request count at 1, the parameters call.
        add.findViewById(R.id.add_user_button).performClick();
        assertEquals("Informe o nome completo", error(add, R.id.add_user_full_name_txl));
        assertEquals("E-mail inválido", error(add, R.id.add_user_email_txl));
        assertEquals("Informe o telefone", error(add, R.id.add_user_phone_number_txl));
        assertEquals("Informe o celular", error(add, R.id.add_user_cellphone_number_txl));
        assertNull(error(add, R.id.add_user_obs_txl));
        assertEquals(1, server.requests.size());

        type(add, R.id.add_user_full_name_edt, "João Lima");
        assertNull(error(add, R.id.add_user_full_name_txl));
        type(add, R.id.add_user_email_edt, "joao@familia.example");
        // The phone numbers are typed as digits and reach the server formatted: 1133334444 becomes
        // (11)3333-4444 and 11999990000 becomes (11)99999-0000.
        type(add, R.id.add_user_phone_number_edt, "1133334444");
        type(add, R.id.add_user_cellphone_number_edt, "11999990000");
        type(add, R.id.add_user_obs_edt, "Pai do Pedro");
        add.findViewById(R.id.add_user_button).performClick();
        assertEquals("Cadastro enviado. Aguarde o contato da escola.", dialog());
        // A successful send shows the confirmation dialog and finishes the form.
        assertTrue(add.isFinishing());
        JSONObject joao = server.find("usuarios", "email", "joao@familia.example");
        assertEquals("João Lima", joao.getString("nome"));
        assertEquals("(11)3333-4444", joao.getString("telefoneFixo"));
        assertEquals("(11)99999-0000", joao.getString("telefoneCelular"));
        assertEquals("Pai do Pedro", joao.getString("observacoes"));

        // A second registration with the same e-mail is refused with an error dialog, and the form
        // stays open.
        AddUserActivity again = Robolectric.buildActivity(AddUserActivity.class).setup().get();
        type(again, R.id.add_user_full_name_edt, "João Lima");
        type(again, R.id.add_user_email_edt, "joao@familia.example");
        type(again, R.id.add_user_phone_number_edt, "1133334444");
        type(again, R.id.add_user_cellphone_number_edt, "11999990000");
        again.findViewById(R.id.add_user_button).performClick();
        assertEquals("Não foi possível enviar o cadastro.", dialog());
        assertFalse(again.isFinishing());
    }

    @Test
    public void registrationClosedShowsHowToRegister() throws Exception {
        // With the flag set to "N", the splash run changes the login link to instructions, and
        // clicking it opens AddUserActivity with no request.
        server.data.getJSONObject("cadastro").put("cadastroExternoHabilitado", "N");
        next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Como me cadastrar?", ((TextView) login.findViewById(R.id.login_register_new_user)).getText().toString());
        server.requests.clear();
        login.findViewById(R.id.login_register_new_user).performClick();
        Intent steps = shadowOf(login).getNextStartedActivity();
        assertTrue(server.requests.isEmpty());

        AddUserActivity add = Robolectric.buildActivity(AddUserActivity.class, steps).setup().get();
        // Closed registration hides the form and shows the steps instead.
        assertFalse(add.findViewById(R.id.add_user_form).isShown());
        assertTrue(add.findViewById(R.id.add_user_steps_to_register_one).isShown());
        // Rebuilt under a pt-BR default locale, the title holds the school office instruction and
        // the first step view is hidden. The default is restored in finally, so later tests keep
        // their locale even if the build throws.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("pt", "BR"));
        try {
            add = Robolectric.buildActivity(AddUserActivity.class, steps).setup().get();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("Procure a secretaria da escola para receber o seu acesso.",
                ((TextView) add.findViewById(R.id.add_user_steps_to_register_title)).getText().toString().trim());
        assertFalse(add.findViewById(R.id.add_user_steps_to_register_one).isShown());
    }

    // Change of password and logout

    @Test
    public void changePasswordChecksTheFieldsSendsTheNewPasswordAndLogsOut() throws Exception {
        next(logInOnScreen("maria", "senha123"));
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        // An empty current password and a new password under 6 characters are each flagged, the
        // repeat field included.
        changePassword(change, "", "nova", "");
        assertEquals("Informe a senha atual", error(change, R.id.change_password_current_pass_txl));
        assertEquals("A nova senha deve ter no mínimo 6 caracteres", error(change, R.id.change_password_new_pass_txl));
        assertEquals("A nova senha deve ter no mínimo 6 caracteres", error(change, R.id.change_password_new_pass_again_txl));
        // A correct current password clears its error, but a new password equal to it, or a
        // mismatched repeat, is flagged instead.
        changePassword(change, "senha123", "senha123", "senha124");
        assertNull(error(change, R.id.change_password_current_pass_txl));
        assertEquals("A nova senha deve ser diferente da atual", error(change, R.id.change_password_new_pass_txl));
        assertEquals("As senhas não conferem", error(change, R.id.change_password_new_pass_again_txl));
        // The four requests are those of the login, the login call plus three start-up calls, so
        // none of the invalid forms reached the server.
        assertEquals(4, server.requests.size());

        // A wrong current password gives the validation_error dialog, re-enables the button and
        // leaves the server password unchanged.
        changePassword(change, "errada", "nova4567", "nova4567");
        assertEquals(change.getString(R.string.validation_error), dialog());
        assertTrue(change.findViewById(R.id.change_password_button).isEnabled());
        assertEquals("senha123", server.find("usuarios", "login", "maria").getString("senha"));

        // Success shows a dialog and then a toast, returns to login and clears the stored user;
        // afterwards the old password is refused and the new one accepted.
        changePassword(change, "senha123", "nova4567", "nova4567");
        assertEquals("Senha alterada com sucesso.", dialog());
        assertEquals("Senha alterada. Entre novamente com a nova senha.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next(change).getComponent().getClassName());
        assertNull(AppDataManager.getInstance(app).loadUser());

        logInOnScreen("maria", "senha123");
        assertEquals("Usuário ou senha inválidos", dialog());
        assertEquals(MainActivity.class.getName(), next(logInOnScreen("maria", "nova4567")).getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheStoredDataAndBringsBackTheLoginScreen() throws Exception {
        next(logInOnScreen("maria", "senha123"));
        // A feed row is inserted through the provider and a default preference is set, so the
        // logout can be seen to clear both.
        ContentValues row = new ContentValues();
        row.put("_id", "1001");
        row.put("sumario", "Festa");
        app.getContentResolver().insert(FeedContract.FEED_URI, row);
        assertEquals(1, feedRows());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("feed_show_student_filter", true).commit();
        assertFalse(prefs("SHARED_PREF_STUDENT_CLASS").getAll().isEmpty());

        // The token expires: the next call's 999 answer logs out.
        server.find("usuarios", "login", "maria").put("token", "tok-nova");
        ChangePassActivity change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
        // The change request gets the expired-token answer, which shows
        // error_message_expiration_token and goes to the login screen.
        changePassword(change, "senha123", "nova4567", "nova4567");
        assertEquals(change.getString(R.string.error_message_expiration_token), dialog());
        assertEquals(LoginActivity.class.getName(), next(change).getComponent().getClassName());

        // Logout clears the stored user, the class store, the default preferences and the feed
        // rows; a fresh login screen then starts nothing because no session remains.
        assertNull(AppDataManager.getInstance(app).loadUser());
        assertTrue(prefs("SHARED_PREF_STUDENT_CLASS").getAll().isEmpty());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
        assertEquals(0, feedRows());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());

        // The next user's data goes to that user's own stores.
        next(logInOnScreen("carlos", "prof4567"));
        // The second user's classes go to a store named after that user, leaving the first user's
        // store empty.
        assertTrue(prefs("SHARED_PREF_STUDENT_CLASS").getAll().isEmpty());
        assertFalse(app.getSharedPreferences("br.com.escolaemmovimento.carlos@escola.example.SHARED_PREF_STUDENT_CLASS", 0).getAll().isEmpty());
    }

    // helpers

    /** A user stored as the app stores it after logging in, and nothing else. */
    private void storeUser(String login, String password) throws Exception {
        Profile p = new Profile();
        p.setLogin(login);
        p.setPassword(password);
        // Logs in through the service directly with empty callbacks; await holds until the user
        // store has a user, then the requests are cleared so each test sees only its own calls.
        new LoginServiceImpl(app).login(p, r -> { }, e -> { });
        await(() -> AppDataManager.getInstance(app).loadUser() != null);
        server.requests.clear();
    }

    private LoginActivity logInOnScreen(String login, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.login_email_textview, login);
        type(screen, R.id.login_password_textview, password);
        screen.findViewById(R.id.login_activity_button).performClick();
        return screen;
    }

    private static void changePassword(Activity change, String current, String fresh, String again) {
        type(change, R.id.change_password_current_pass_edt, current);
        type(change, R.id.change_password_new_pass_edt, fresh);
        type(change, R.id.change_password_new_pass_again_edt, again);
        change.findViewById(R.id.change_password_button).performClick();
    }

    private SharedPreferences prefs(String store) {
        // Store names carry the logged-in user's e-mail after the common prefix; these all read
        // the first test user's stores.
        return app.getSharedPreferences("br.com.escolaemmovimento.maria@familia.example." + store, 0);
    }

    private int feedRows() {
        // try-with-resources closes the cursor once the count is read.
        try (android.database.Cursor c = app.getContentResolver().query(FeedContract.FEED_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private List<String> paths() {
        List<String> out = new ArrayList<>();
        // Keeps each recorded request up to its first space, so "/api/login" followed by the rest
        // of the line becomes "/api/login"; a request with no space would throw here.
        for (String r : server.requests) out.add(r.substring(0, r.indexOf(' ')));
        return out;
    }

    private static List<String> list(String... items) {
        List<String> out = new ArrayList<>();
        for (String s : items) out.add(s);
        return out;
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    private static void type(Activity a, int id, String text) {
        field(a, id).setText(text);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        // Returns null when no error is set, so assertNull can check that a field is clear.
        return e == null ? null : e.toString();
    }

    /** The next screen the activity starts. */
    private static Intent next(final Activity a) throws Exception {
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent;
        // getNextStartedActivity consumes it, so a later next() on the same activity sees only
        // newer ones.
        await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a message dialog, returns its text and presses its button. */
    private static String dialog() throws Exception {
        final TextView[] text = new TextView[1];
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Holds until the latest dialog is both showing and has a message view, whose
            // reference is kept for the text read at the end.
            return d != null && d.isShowing() && (text[0] = d.findViewById(android.R.id.message)) != null;
        });
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing the positive button dismisses the dialog, and idling the main looper runs what
        // the click posted before the test goes on.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return text[0].getText().toString();
    }
}

/*
 * Drives the session and account services: login and a refused login, an unknown token, changing
 * and resetting a password, external registration, push settings, menus, students and permissions.
 * Most tests log in first and then edit the server's data directly to set up the next answer.
 * Several check caching: a stored copy keeps the old value after the server data changes, and a
 * new fetch picks up the change. Stored state is read through AppDataManager and the services'
 * load methods.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.FlagSet;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.LoginServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MenuServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PermissionServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Session and account: login, passwords, registration, push, menus, students, permissions. */
public class SessionServicesTest extends ServiceTest {

    @Test
    public void loginWithTheRightPasswordStoresTheUser() throws Exception {
        Profile p = maria();
        assertEquals("tok-maria-1", p.getToken());
        assertEquals("Maria Souza", p.getName());
        assertEquals("maria@familia.example", p.getEmail());
        // The login is kept in local storage, not only returned.
        assertEquals("tok-maria-1", AppDataManager.getInstance(ctx).loadUser().getToken());
        assertEquals("device-1", server.find("usuarios", "login", "maria").getString("idDispositivo"));
    }

    @Test
    public void loginWithTheWrongPasswordReachesTheErrorCallback() throws Exception {
        Got<Profile> got = new Got<>();
        new LoginServiceImpl(ctx).login(credentials("maria", "errada"), got, got);
        // Code "2" comes from a wrong password, and nothing is stored as the logged user.
        assertEquals("2", got.code());
        assertNull(AppDataManager.getInstance(ctx).loadUser());
    }

    @Test
    public void unknownTokenGivesCode999() throws Exception {
        Profile p = maria();
        // Replacing the token on the server makes the session's token unknown; the permission
        // fetch then reports code "999".
        server.find("usuarios", "login", "maria").put("token", "tok-outro");
        Got<FlagSet> got = new Got<>();
        new PermissionServiceImpl(ctx).fetchPermissions(p.getToken(), got, got);
        assertEquals("999", got.code());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        maria();
        LoginServiceImpl service = new LoginServiceImpl(ctx);
        // The stored profile is read back, and the current password is set on it because
        // resetPassword takes the old password from the profile and the new one as an argument.
        Profile p = service.getLoggedUser();
        p.setPassword("senha123");
        Got<String> got = new Got<>();
        service.resetPassword(p, "nova4567", got, got);
        assertEquals("0", got.get());
        // After the change, the new password logs in and gives the same token as before.
        assertEquals("tok-maria-1", login("maria", "nova4567").getToken());
    }

    @Test
    public void newPasswordIsSentToTheUsersEmail() throws Exception {
        Got<String> got = new Got<>();
        new LoginServiceImpl(ctx).requestNewPassword("maria", got, got);
        assertEquals("Uma nova senha foi enviada para maria@familia.example", got.get());
        // The new password is not returned in the callback; the server's stored password changes.
        assertNotEquals("senha123", server.find("usuarios", "login", "maria").getString("senha"));
    }

    @Test
    public void registrationFollowsTheSchoolsParameters() throws Exception {
        LoginServiceImpl service = new LoginServiceImpl(ctx);
        Got<OptionItem> params = new Got<>();
        // The school's registration parameters come first; registration is open and the client
        // language is "pt".
        service.loadExternalRegistrationParams(params, params);
        assertTrue(params.get().isRegistrationEnabled());
        assertEquals("pt", params.get().getClientLanguage());

        Profile form = new Profile();
        form.setFullName("João Lima");
        form.setEmail("joao@familia.example");
        form.setCellPhone("11 99999-0000");
        Got<String> got = new Got<>();
        service.registerExternalUser(form, got, got);
        assertEquals("Cadastro realizado. A senha de acesso foi enviada para joao@familia.example", got.get());
        JSONObject u = server.find("usuarios", "email", "joao@familia.example");
        assertEquals("João Lima", u.getString("nome"));
        assertEquals("11 99999-0000", u.getString("telefoneCelular"));

        Got<String> again = new Got<>();
        service.registerExternalUser(form, again, again);
        // Registering the same form again is refused with code "6".
        assertEquals("6", again.code());

        // Switching the server's cadastroExternoHabilitado flag to "N" closes registration on the
        // next load.
        server.data.getJSONObject("cadastro").put("cadastroExternoHabilitado", "N");
        Got<OptionItem> closed = new Got<>();
        service.loadExternalRegistrationParams(closed, closed);
        assertFalse(closed.get().isRegistrationEnabled());
    }

    @Test
    public void pushSettingsReachTheServer() throws Exception {
        maria();
        // updatePushSettings takes no callback, so the test polls the server record until
        // receberPush becomes "N".
        new LoginServiceImpl(ctx).updatePushSettings(false);
        final JSONObject u = server.find("usuarios", "login", "maria");
        await(() -> "N".equals(u.optString("receberPush")));
        // With push off, the stored device id reads "<null>".
        assertEquals("<null>", u.getString("pushDeviceID"));
    }

    @Test
    public void menusComeFromTheUsersProfile() throws Exception {
        Profile p = maria();
        Got<List<MenuTab>> got = new Got<>();
        new MenuServiceImpl(ctx).fetchMenus(p.getToken(), got, got);
        // Six menu tabs come back; the last holds two links.
        assertCount(6, got.get());
        assertEquals("Boletim", got.get().get(5).getTitle());
        assertCount(2, got.get().get(5).getLinks());
    }

    @Test
    public void menuServiceMadeFirstLeavesTheStorageWorking() throws Exception {
        new MenuServiceImpl(ctx);   // the first in this process to ask for the storage
        // The login that follows must still store and return the token.
        assertEquals("tok-maria-1", maria().getToken());
    }

    @Test
    public void studentsAreFetchedOnceThenCached() throws Exception {
        Profile p = maria();
        Got<List<SortableItem>> got = new Got<>();
        new StudentServiceImpl(ctx).fetchStudents(p.getToken(), got, got);
        List<SortableItem> students = got.get();
        assertCount(3, students);
        assertEquals("Todos", students.get(0).getCode());
        assertEquals("Ana Souza", students.get(1).getCode());
        assertEquals("102", students.get(2).getName());

        // Renaming a student on the server lets the test tell a cached list from a fresh one.
        server.find("alunos", "id", "101").put("nome", "Ana S.");
        final StudentServiceImpl service = new StudentServiceImpl(ctx);
        // A new service instance retries loadStudents until the copy saved by the earlier fetch
        // can be read, since that copy is not known to be written by the time the first callback
        // fires.
        await(() -> {
            Got<List<SortableItem>> c = new Got<>();
            service.loadStudents(c);
            await(() -> c.done);
            return c.value != null;
        });
        // An unchanged request count, together with the old name, shows that this fetch was
        // answered from the stored list without calling the server.
        int before = server.requests.size();
        Got<List<SortableItem>> cached = new Got<>();
        service.fetchStudents(p.getToken(), cached, cached);
        assertEquals("Ana Souza", cached.get().get(1).getCode());
        assertEquals(before, server.requests.size());
    }

    @Test
    public void studentFetchWritesNoTokenToTheLog() throws Exception {
        Profile p = maria();
        // Clearing the log after the login limits the check to what the student fetch logs.
        ShadowLog.clear();
        Got<List<SortableItem>> got = new Got<>();
        new StudentServiceImpl(ctx).fetchStudents(p.getToken(), got, got);
        got.get();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(p.getToken()));
    }

    @Test
    public void permissionsAreFetchedAndCached() throws Exception {
        Profile p = carlos();
        PermissionServiceImpl service = new PermissionServiceImpl(ctx);
        Got<FlagSet> got = new Got<>();
        service.fetchPermissions(p.getToken(), got, got);
        assertTrue(got.get().isChatEnabled());
        // Turning off permitidoConversa on the server shows that the cached flags keep the old
        // value and only a new fetch sees the change.
        server.find("usuarios", "login", "carlos").getJSONObject("permissoes").put("permitidoConversa", "N");
        Got<FlagSet> cached = new Got<>();
        service.loadCachedPermissions(cached);
        assertTrue(cached.get().isChatEnabled());
        Got<FlagSet> fresh = new Got<>();
        service.fetchPermissions(p.getToken(), fresh, fresh);
        assertFalse(fresh.get().isChatEnabled());
    }
}

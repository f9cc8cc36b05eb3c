/*
 * Robolectric tests of the options list behind the last tab. openOptions() waits for an expected
 * tab bar and then selects the last tab. rows() builds every row through the adapter and joins the
 * visible texts, so rows that are not on screen count too. click() performs an item click and
 * returns the activity it started, or null if none.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences;

import android.content.ContentValues;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.ExternalLinksActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.changePassword.ChangePassActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.RequisitionActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivityTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options ("Mais") tab, its items and where each leads. */
public class OptionsTest extends ServerTest {

    /** Logs maria in and opens the last tab, the options list. */
    static ListView openOptions(MainActivity main) throws Exception {
        // The bar that maria's default menus give.
        return openOptions(main, "Notícias Pendências(2) Agenda Chat Mais");
    }

    static ListView openOptions(MainActivity main, String tabBar) throws Exception {
        awaitEquals(tabBar, () -> tabs(main));
        TabLayout bar = main.findViewById(R.id.tab_layout_fragments);
        // The last tab is taken to be Mais in every bar these tests expect.
        bar.getTabAt(bar.getTabCount() - 1).select();
        await(() -> main.findViewById(R.id.options_list_view) != null);
        return main.findViewById(R.id.options_list_view);
    }

    /** Each row as drawn: its shown texts, rows joined by " | ". */
    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row's text starts with a space from texts(), which gives the " Maria | Atendimento"
        // form.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.append(i > 0 ? " |" : "").append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    static String texts(View view) {
        // Walks the view tree depth first. A hidden view adds nothing, and neither do its
        // children, so a hidden badge leaves no number. Each non-empty TextView adds a space and
        // then its text, e.g. " Atendimento 1".
        if (view.getVisibility() != View.VISIBLE) return "";
        String out = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " " + ((TextView) view).getText() : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out += texts(((ViewGroup) view).getChildAt(i));
        return out;
    }

    static Intent click(MainActivity main, ListView list, int position) {
        // The clicked view is a freshly built one, and the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void listsTheUserTheMenusOffTheTabBarWithTheirBadgesAndTheAccountItems() throws Exception {
        MainActivity main = loginMain("maria", "senha123").get();
        ListView list = openOptions(main);
        awaitEquals(" Maria | Atendimento | Boletim | Configurações | Alterar senha | Sair | Versão 1.0", () -> rows(list));
        ContentValues unread = new ContentValues();
        unread.put("_id", 1);
        unread.put("arquivado", 0);
        unread.put("naoVisualizado", 1);
        main.getContentResolver().insert(RequisitionTable.requisitionsUri, unread);
        // One unread, unarchived requisition puts 1 next to Atendimento and sets Mais(1) on the
        // tab bar.
        awaitEquals(" Maria | Atendimento 1 | Boletim | Configurações | Alterar senha | Sair | Versão 1.0", () -> rows(list));
        assertEquals("Notícias Pendências(2) Agenda Chat Mais(1)", tabs(main));
    }

    /** Chat off and no CHAT menu: the list holds the user's own menus that are not tabs, not the default menus. */
    @Test
    public void withoutChatTheListHoldsTheUsersOwnMenusOffTheTabBar() throws Exception {
        JSONObject maria = server.data.getJSONArray("usuarios").getJSONObject(0);
        maria.getJSONObject("permissoes").put("permitidoConversa", "N");
        maria.put("menus", new JSONArray("[{nome:Notícias,ordem:1,tipoItemCelular:FEED},{nome:Agenda,ordem:2,tipoItemCelular:AGENDA},"
                + "{nome:Pendências,ordem:3,tipoItemCelular:PENDENCIAS},{nome:Atendimento,ordem:4,tipoItemCelular:ATENDIMENTO},{nome:Sobre,ordem:5,tipoItemCelular:OUTROS,links:[{url:'https://escola.example/sobre',descricao:Sobre}]},"
                + "{nome:Boletim,ordem:6,tipoItemCelular:BOLETIM,abrirNavegadorMobile:N,links:[{url:'https://escola.example/boletim',descricao:Notas}]}]"));
        MainActivity main = loginMain("maria", "senha123").get();
        // With four tab slots used by Notícias, Agenda, Pendências and Atendimento, only Sobre and
        // Boletim are left for the list.
        ListView list = openOptions(main, "Notícias Agenda Pendências(2) Atendimento Mais");
        awaitEquals(" Maria | Sobre | Boletim | Configurações | Alterar senha | Sair | Versão 1.0", () -> rows(list));
    }

    @Test
    public void eachItemOpensItsScreenAndLogoutClearsTheUser() throws Exception {
        MainActivity main = loginMain("maria", "senha123").get();
        ListView list = openOptions(main);
        // Position 0 is the user header and starts nothing.
        assertNull(click(main, list, 0)); // the header
        assertEquals(RequisitionActivity.class.getName(), click(main, list, 1).getComponent().getClassName());
        Intent links = click(main, list, 2);
        assertEquals(ExternalLinksActivity.class.getName(), links.getComponent().getClassName());
        // abrirNavegadorMobile N must arrive as false, and a default of true shows the extra was
        // really set.
        assertEquals(2, new JSONArray(links.getStringExtra("LINKS")).length());
        assertEquals(false, links.getBooleanExtra("SHOULD_OPEN_LINK_USING_BROWSER", true));
        assertEquals(PreferencesActivity.class.getName(), click(main, list, 3).getComponent().getClassName());
        assertEquals(ChangePassActivity.class.getName(), click(main, list, 4).getComponent().getClassName());
        // Logout leads to the login screen, finishes this one and clears the stored user.
        assertEquals(LoginActivity.class.getName(), click(main, list, 5).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(AppDataManager.getInstance(main).loadUser());
    }
}

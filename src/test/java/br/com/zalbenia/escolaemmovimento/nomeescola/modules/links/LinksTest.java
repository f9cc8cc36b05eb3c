/*
 * Checks the link menus: from the "Mais" options, a menu with several links opens a list screen,
 * and a menu with one link opens either the browser or the in-app page. It also checks a link menu
 * shown as a tab, and the in-app page's progress and back handling. Tests edit the logged-in
 * user's menus in server.data before logIn, so the main screen is built from them. next polls the
 * started activities until one targets the wanted class, and tapOption relies on logIn having set
 * main.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.links;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences.options.OptionsFragment;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The links of a menu of type OUTROS (from the "Mais" options or as a tab) and the in-app web page. */
public class LinksTest extends ServerTest {
    private MainActivity main;

    private Intent next(Activity from, Class<?> to) throws Exception {
        final Intent[] next = new Intent[1];
        // Each getNextStartedActivity call removes the intent it returns, so intents for other
        // classes seen while waiting are dropped.
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent().getClassName().equals(to.getName()));
        return next[0];
    }

    private TabLayout tabs() {
        return main.findViewById(R.id.tab_layout_fragments);
    }

    /** Logs maria in through the login screen and opens the main screen. */
    private void logIn() throws Exception {
        main = loginMain("maria", "senha123").get();
        // Waits until the tabs exist, since they are built only after the menus arrive.
        await(() -> tabs().getTabCount() > 0);
    }

    /** Opens the last tab ("Mais") and taps the option with this title. */
    private void tapOption(String title) throws Exception {
        // The last tab holds the options list.
        tabs().getTabAt(tabs().getTabCount() - 1).select();
        final ListView[] list = new ListView[1];
        // The options fragment's view exists only after the tab switch is processed, so it is
        // searched again on each poll. The wait ends once the list holds more than two items.
        await(() -> {
            for (Object f : main.getSupportFragmentManager().getFragments())
                if (f instanceof OptionsFragment && ((OptionsFragment) f).getView() != null)
                    list[0] = ((OptionsFragment) f).getView().findViewById(R.id.options_list_view);
            return list[0] != null && list[0].getCount() > 2;
        });
        for (int i = 0; i < list[0].getCount(); i++) {
            Object item = list[0].getItemAtPosition(i);
            // Only MenuTab items are compared by title, so other list entries are skipped.
            if (item instanceof MenuTab && title.equals(((MenuTab) item).getTitle())) {
                // Clicking position i with no view is enough to run the list's item click
                // listener.
                list[0].performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    private JSONObject boletim() throws Exception {
        // The first user's last menu is the one the tests edit as Boletim.
        JSONArray menus = server.data.getJSONArray("usuarios").getJSONObject(0).getJSONArray("menus");
        return menus.getJSONObject(menus.length() - 1);
    }

    @Test
    public void severalLinksAreListedAndEachOpensInTheApp() throws Exception {
        logIn();
        tapOption("Boletim");
        Intent list = next(main, ExternalLinksActivity.class);
        // The default of true makes this fail if the extra is missing; it passes only when the
        // extra is present and false.
        assertFalse(list.getBooleanExtra("SHOULD_OPEN_LINK_USING_BROWSER", true));   // abrirNavegadorMobile "N"
        ExternalLinksActivity links = Robolectric.buildActivity(ExternalLinksActivity.class, list).setup().get();
        RecyclerView rows = links.findViewById(R.id.external_links_recycler_view);
        // Both rows fit on screen, so counting laid-out children is enough here.
        await(() -> rows.getChildCount() == 2);

        List<String> titles = new ArrayList<>();
        List<Uri> opened = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.external_links_item_title)).getText().toString());
            rows.getChildAt(i).performClick();
            // Each row starts the in-app page with its own link as the data.
            opened.add(next(links, WebViewActivity.class).getData());
        }
        assertEquals(Arrays.asList("Boletim da Ana", "Boletim do Pedro"), titles);
        assertEquals(Arrays.asList(Uri.parse("https://portal.example/boletim?aluno=101"), Uri.parse("https://portal.example/boletim?aluno=102")), opened);
    }

    @Test
    public void theListOpenedWithNoExtrasShowsNoLinks() throws Exception {
        // Started with no extras, the list still gets an adapter, but the adapter is empty.
        ExternalLinksActivity links = Robolectric.buildActivity(ExternalLinksActivity.class).setup().get();
        RecyclerView rows = links.findViewById(R.id.external_links_recycler_view);
        await(() -> rows.getAdapter() != null);
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void oneLinkOpensAtOnceInTheBrowserOrElseInTheApp() throws Exception {
        // Opening in the browser, with only the first link left, so tapping the menu opens that
        // link at once.
        boletim().put("abrirNavegadorMobile", "S").getJSONArray("links").remove(1);
        // A link menu that opens in the app, in FEED's place, becomes a tab showing its page.
        server.data.getJSONArray("usuarios").getJSONObject(0).getJSONArray("menus").put(0, new JSONObject()
                .put("nome", "Portal").put("ordem", 0).put("tipoItemCelular", "SITE").put("abrirNavegadorMobile", "N")
                .put("links", new JSONArray().put(new JSONObject().put("url", "https://portal.example/").put("descricao", "Portal"))));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/boletim?aluno=101"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for this exact view intent makes a browser appear installed for
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
        logIn();

        assertEquals("Portal", ((TextView) tabs().getTabAt(0).getCustomView().findViewById(R.id.custom_tab_label)).getText().toString());
        WebView page = main.findViewById(R.id.detail_web_view);
        // The tab's web view loaded the menu's single link.
        assertEquals("https://portal.example/", shadowOf(page).getLastLoadedUrl());

        tapOption("Boletim");
        // With a browser present, the option starts a plain view intent for the link.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());

        shadowOf(main.getPackageManager()).removeResolveInfosForIntent(view, "browser.example");   // no browser on the device
        tapOption("Boletim");
        // With no browser, the same option falls back to the in-app page.
        assertEquals(view.getData(), next(main, WebViewActivity.class).getData());
    }

    @Test
    public void webPageLoadsTheAddressShowsProgressAndGoesBackThroughItsHistory() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The privacy link on the login screen opens the in-app page.
        login.findViewById(R.id.login_privacy_police).performClick();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, next(login, WebViewActivity.class)).setup().get();
        WebView page = web.findViewById(R.id.detail_web_view);
        View progress = web.findViewById(R.id.detail_progress_bar);
        ShadowWebView shadow = shadowOf(page);
        String address = "https://policy.example/politica-de-privacidade/";
        assertEquals(address, shadow.getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // No outside network here: the page fails to load, as it would offline.
        shadow.getWebViewClient().onPageStarted(page, address, null);
        shadow.getWebChromeClient().onProgressChanged(page, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, ((ProgressBar) progress).getProgress());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Even after that error, the finished callback
        // hides the progress bar.
        shadow.getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", address);
        shadow.getWebViewClient().onPageFinished(page, address);
        assertEquals(View.GONE, progress.getVisibility());

        shadow.setCanGoBack(true);                  // a link followed inside the page
        // While the page has history, back steps through it and leaves the screen open.
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadow.setCanGoBack(false);
        // With no history left, back finishes the screen.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}

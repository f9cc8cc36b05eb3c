/*
 * Drives the real login, main and detail screens under Robolectric against the test server
 * inherited from ServerTest, and checks what the feed and a message's detail show and what they
 * send back. openFeed logs in and fills the shared main and list fields, which shown, find,
 * looksUnread and openDetail then read, so every test calls it before those helpers. requests
 * counts what the server has recorded, so a test clears server.requests just before the step whose
 * calls it counts. Server data is edited before openFeed to change the first load, or mid-test to
 * change what the next reload or detail sees.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details.DetailActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds.FeedAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed tab, a message's detail (text, attachments, answer), its files (download, image). */
@Config(shadows = FeedTest.LegacyStorageRequest.class)
public class FeedTest extends ServerTest {

    /** The device's part for an app targeting SDK 28 (legacy external storage): any public directory name is accepted. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * Robolectric injects the Request being shadowed, so the override can return it the way
         * the real builder method does.
         */
        @RealObject DownloadManager.Request self;

        /**
         * Replaces the platform's handling of the directory name. It resolves the public directory
         * and passes it with the file name to the shadow's base setter, so a queued download's
         * local URI ends in that file name, as the download test checks.
         */
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dir, String path) {
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dir), path);
            return self;
        }
    }

    /**
     * Set by openFeed. Later lifecycle calls on this same controller (pause, stop, restart,
     * resume) drive feed reloads, or skip them.
     */
    ActivityController<MainActivity> main;
    /**
     * All row and button lookups search only inside this view, so a filter button is found only
     * while the list shows it.
     */
    RecyclerView list;

    /** Logs maria in through the login screen; the main screen opens on its first tab, the feed. */
    void openFeed() throws Exception {
        // setup() takes the activity through create, start and resume, so its fields can be filled
        // and its button tapped at once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email_textview)).setText("maria");
        ((EditText) login.findViewById(R.id.login_password_textview)).setText("senha123");
        login.findViewById(R.id.login_activity_button).performClick();
        // A one-element array, because the lambda can capture only effectively final locals but
        // must hand the intent out.
        Intent[] next = new Intent[1];
        // The login reply arrives asynchronously, so the started activities are polled. Each
        // getNextStartedActivity call removes the intent it returns, so the intent is kept here.
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Built from the intent login started, so the main screen receives whatever extras login
        // put in it.
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        list = main.get().findViewById(R.id.feed_list_view);
        // Returns only once the first page is in the adapter, so callers can read rows straight
        // away.
        await(() -> shown().size() > 0);
    }

    /** The feed's rows, top to bottom: each message's summary. */
    List<String> shown() {
        // Reads the adapter's data, not the laid-out children, so rows scrolled off screen still
        // count. Before an adapter is set, the loop condition yields an empty list.
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getDataCount(); i++) out.add(adapter.getFeedItem(i).getSummary());
        return out;
    }

    /** The shown view that takes a tap on this text (a row, or a child filter button). */
    View find(String text) {
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Turns a missing text into an assertion failure that names it, instead of an index error.
        if (found.isEmpty()) throw new AssertionError("not shown: " + text);
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** Unread rows are drawn in black, read ones in the feed's title colour. */
    boolean looksUnread(String summary) {
        // For example, "Feira de ciências" matches the black resource before it is tapped and no
        // longer matches after.
        int color = ((TextView) find(summary).findViewById(R.id.feed_list_item_summary)).getCurrentTextColor();
        return color == main.get().getResources().getColor(R.color.black);
    }

    /**
     * Counts recorded requests whose text contains the fragment. For example, "\"tipo\":2" matches
     * each older-page query made after a filter tap or a scroll.
     */
    int requests(String part) {
        int n = 0;
        // Holds the list's own lock while iterating, so additions made on that monitor cannot
        // interleave with the count.
        synchronized (server.requests) { for (String r : server.requests) if (r.contains(part)) n++; }
        return n;
    }

    /**
     * The server-side record for the id. Tests read its "_respostas" to see the stored answer, and
     * edit it to change what a later status query returns.
     */
    JSONObject message(String id) throws Exception { return server.find("mensagens", "idMensagem", id); }

    /** Taps the row and starts the screen it opens. */
    ActivityController<DetailActivity> openDetail(String summary) throws Exception {
        find(summary).performClick();
        // Read at once without polling, so the row tap must start the detail synchronously.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // idleFor advances the paused main looper's clock past that delay, so the delayed request
        // runs before the controller is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // attachments are asked for after 1 s
        return detail;
    }

    /** The messages of the dialogs shown so far. */
    static List<String> dialogs() {
        List<String> out = new ArrayList<>();
        // Collects every dialog Robolectric has recorded as shown, so earlier dialogs stay in the
        // list.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            // Dialogs without the standard message view, such as the item-list image menu, add
            // nothing.
            if (message != null) out.add(String.valueOf(message.getText()));
        }
        return out;
    }

    public static void awaitDialog(String text) throws Exception {
        // If the wait times out, this assertion fails with the list of all dialog messages, which
        // shows what did appear instead.
        try { await(() -> dialogs().contains(text)); } catch (AssertionError e) { assertEquals(text, dialogs().toString()); }
    }

    @Test
    public void feedTabShowsTheChildrensMessagesFiltersByChildMarksARowReadAndReloadsOnResume() throws Exception {
        openFeed();
        assertEquals("[Horário de inverno, Feira de ciências, Festa junina]", shown().toString());
        String screen = screen(main.get());
        // The substring fixes the order of the header: the all-children filter, one button per
        // child, then the sender line and the first row.
        assertTrue(screen, screen.contains("  TODOS\n  ANA SOUZA\n  PEDRO SOUZA\n  Por Direção\n  Horário de inverno\n"));

        // A child's button: that child's messages and those to everyone; then up to 3 older pages are asked for.
        server.requests.clear();
        find("PEDRO SOUZA").performClick();
        // Both conditions are needed: the filtered list settles at two rows, and then three
        // "tipo":2 requests for older pages are counted after the clear.
        await(() -> shown().size() == 2 && requests("\"tipo\":2") == 3);
        assertEquals("[Horário de inverno, Feira de ciências]", shown().toString());
        find("TODOS").performClick();
        await(() -> shown().size() == 3);

        // Tapping a row opens it and marks it read.
        assertTrue(looksUnread("Feira de ciências"));
        find("Feira de ciências").performClick();
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        // The detail receives the whole message as JSON in this extra; 1002 is the id of the
        // tapped row.
        assertTrue(detail.getStringExtra("EXTRAS_JSON_FEED_ENTRY").contains("\"idMensagem\":\"1002\""));
        // Polled, because the row is redrawn in the read colour only after the tap has been
        // handled.
        await(() -> !looksUnread("Feira de ciências"));
        assertTrue(looksUnread("Festa junina"));

        // Back from the message no reload; on the next resume the newer messages come.
        server.data.getJSONArray("mensagens").put(new JSONObject("{idMensagem:1004,todosUsuarios:S,tipo:5,sumario:'Reunião geral',data:'2999-01-01T08:00:00',remetente:Direção}"));
        server.requests.clear();
        // A return through restart is the back-from-detail path, which the next assertion expects
        // to make no "ultimas-noticias" request.
        main.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, requests("ultimas-noticias"));
        // A plain pause and resume does reload. It adds exactly one "tipo":1 request and the
        // fourth row.
        main.pause().resume();
        await(() -> shown().size() == 4);
        assertEquals("Reunião geral", shown().get(0));
        assertEquals(1, requests("\"tipo\":1"));
    }

    @Test
    public void scrollingToTheFooterLoadsOlderPagesUntilNoneAreLeft() throws Exception {
        JSONArray all = server.data.getJSONArray("mensagens");
        // Adds "Aviso 1" to "Aviso 20", dated on the first to twentieth day of one month, so newer
        // numbers sort higher.
        for (int i = 1; i <= 20; i++)
            all.put(new JSONObject().put("idMensagem", 2000 + i).put("todosUsuarios", "S").put("tipo", 5).put("sumario", "Aviso " + i)
                    .put("data", String.format("2020-01-%02dT10:00:00", i)).put("remetente", "Direção"));
        openFeed();
        // A first page holds 20 rows. Its last row being "Aviso 4" means Aviso 20 down to Aviso 4
        // fill 17 rows and the three fixture messages fill the rest.
        assertEquals(20, shown().size());
        assertEquals("Aviso 4", shown().get(19));
        // Scrolls far past the end so the footer is laid out, which triggers the next page.
        list.scrollBy(0, 1000000);
        // The next page brings the remaining three, Aviso 3, 2 and 1, for 23 rows in all.
        await(() -> shown().size() == 23);
        assertEquals("Aviso 1", shown().get(22));
        server.requests.clear();
        list.scrollBy(0, 1000000);
        // Another scroll asks once more and gets nothing. The wait ends only when that single
        // request is counted, the last row is still found and the loading footer is gone.
        await(() -> requests("\"tipo\":2") == 1 && find("Aviso 1") != null && list.findViewById(R.id.loading_status_show_more).getVisibility() == View.GONE);
        assertEquals(23, shown().size());
    }

    @Test
    public void detailShowsTheMessageAndItsAttachmentsAndTheChosenAnswerIsItsStatus() throws Exception {
        openFeed();
        server.requests.clear();
        ActivityController<DetailActivity> detail = openDetail("Festa junina");
        DetailActivity screen = detail.get();
        // The message has two attachments, and the file list fills only after the delayed request
        // answers.
        await(() -> ((ListView) screen.findViewById(R.id.detail_listview_files)).getCount() == 2);
        String shown = screen(screen);
        assertTrue(shown, shown.contains("  Carlos Lima\n") && shown.contains("  Festa junina\n")
                && shown.contains("  A festa junina será no sábado. Confirme a presença da criança.\n  Vou\n  Não vou\n"));
        // The whole request body is matched, so the token and the message id 1001 must both be
        // sent.
        assertEquals(1, requests("RecuperarAnexosMensagem {\"token\":\"tok-maria-1\",\"idMensagem\":\"1001\"}"));
        assertEquals(1, requests("BuscarStatusMensagem"));

        screen.findViewById(R.id.confirm_button_yes).performClick();
        awaitDialog("Resposta enviada");
        // Tapping yes stores "S" under the user's key in the message's answers.
        assertEquals("S", message("1001").getJSONObject("_respostas").getString("maria@familia.example"));

        // The answer given elsewhere is read back as the item's status when the message is opened again.
        message("1001").getJSONObject("_respostas").put("maria@familia.example", "N");
        detail.pause().stop().destroy();
        DetailActivity again = openDetail("Festa junina").get();
        int white = again.getResources().getColor(R.color.white);
        await(() -> ((Button) again.findViewById(R.id.confirm_button_no)).getCurrentTextColor() == white);
        assertTrue(((Button) again.findViewById(R.id.confirm_button_yes)).getCurrentTextColor() != white);
    }

    @Test
    public void awareAnswerAndServerErrorsOnTheDetail() throws Exception {
        openFeed();
        DetailActivity aware = openDetail("Horário de inverno").get();
        Button button = aware.findViewById(R.id.aware_button);
        assertEquals("Ciente", button.getText().toString());
        button.performClick();
        awaitDialog("Resposta enviada");
        // The aware answer is stored as "EC", and the button's label changes to show it was sent.
        assertEquals("EC", message("1003").getJSONObject("_respostas").getString("maria@familia.example"));
        assertEquals("Ciente (respondido)", button.getText().toString());

        // The message was withdrawn on the server: its attachments show the retry view, the answer is not saved.
        server.data.getJSONArray("mensagens").remove(0);
        DetailActivity gone = openDetail("Festa junina").get();
        // The attachment request fails, so the error view with the retry button replaces the list.
        await(() -> gone.findViewById(R.id.details_file_error_view).getVisibility() == View.VISIBLE);
        gone.findViewById(R.id.confirm_button_yes).performClick();
        awaitDialog("Não foi possível enviar a resposta");
        server.requests.clear();
        gone.findViewById(R.id.details_attach_retry_button).performClick();
        // The retry is also delayed by a second, so the clock is advanced before the request is
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> requests("RecuperarAnexosMensagem") == 1);
    }

    @Test
    public void aMessageLinkedToAnEventOpensTheEvent() throws Exception {
        // With an event id, tapping the row opens the detail for that event instead of passing the
        // message JSON.
        message("1002").put("idEvento", 502);
        openFeed();
        find("Feira de ciências").performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("502", intent.getStringExtra("EXTRAS_EVENT_ID"));
        assertNull(intent.getStringExtra("EXTRAS_JSON_FEED_ENTRY"));
        Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // The detail built from that intent fetches the event's details with the token and the
        // event id as a string.
        await(() -> requests("BuscarDetalhesEvento {\"token\":\"tok-maria-1\",\"idEvento\":\"502\"}") == 1);
    }

    @Test
    public void returningWithTheServerOutOfReachSaysThereIsNoConnection() throws Exception {
        openFeed();
        // With the server stopped, the reload on resume fails, shows the no-connection toast, and
        // leaves the three rows already shown.
        server.stop();
        main.pause().resume();
        await(() -> "Sem conexão com a internet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, shown().size());
    }

    @Test
    public void attachmentIsDownloadedAndTheImageSavedOrOpened() throws Exception {
        message("1001").put("openImagemUrl", server.url() + "/arquivos/festa.png");
        Field glide = Glide.class.getDeclaredField("glide");   // a new device: Glide's instance (and cache folder) too
        glide.setAccessible(true);
        // Clearing the static instance makes Glide build a new one on next use, for this test's
        // files.
        glide.set(null, null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");   // the cache folder is held apart from the instance
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        // The device's part: its download manager and an app that shows web pages and images.
        PackageInfo downloads = new PackageInfo();
        // Installed so the download manager package is present on the simulated device.
        downloads.packageName = "com.android.providers.downloads";
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(downloads);
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        pm.addIntentFilterForActivity(viewer, web);
        pm.addIntentFilterForActivity(viewer, new IntentFilter(Intent.ACTION_VIEW, "image/*"));
        openFeed();
        DetailActivity detail = openDetail("Festa junina").get();
        ListView files = detail.findViewById(R.id.detail_listview_files);
        await(() -> files.getCount() == 2);
        DownloadManager dm = (DownloadManager) detail.getSystemService("download");

        // Without the storage permission nothing is downloaded; once granted, the file is.
        shadowOf(files).performItemClick(0);
        // The first tap only asks for the storage permission with request code 40, and queues
        // nothing.
        assertEquals(40, shadowOf(detail).getLastRequestedPermission().requestCode);
        // Drops the activities started so far, so the next read sees only the link's intent.
        shadowOf(detail).clearNextStartedActivities();
        assertEquals(0, shadowOf(dm).getRequestCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The permission result is delivered by hand, as the system would, with 0, which is
        // PERMISSION_GRANTED.
        detail.onRequestPermissionsResult(40, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0});
        assertEquals("Download iniciado", ShadowToast.getTextOfLatestToast());
        // Exactly one download is queued, for the attachment's URL, and its local path ends in the
        // file name.
        Cursor queued = dm.query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToNext();
        assertEquals("https://files.example/convite-festa.pdf", queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_URI)));
        String file = queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
        assertTrue(file, file.endsWith("/convite-festa.pdf"));

        // A link opens in the browser.
        shadowOf(files).performItemClick(1);
        assertEquals("https://maps.example/escola", shadowOf(detail).getNextStartedActivity().getDataString());

        // The image: "Salvar imagem" copies it to the pictures, "Abrir imagem" opens it through the FileProvider.
        detail.findViewById(R.id.detail_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        await(() -> "Imagem salva na galeria".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved picture must match the served file byte for byte.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/arquivos/festa.png")), Files.readAllBytes(saved[0].toPath())));

        detail.findViewById(R.id.detail_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent[] open = new Intent[1];
        await(() -> (open[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals("image/*", open[0].getType());
        assertTrue(open[0].getDataString(), open[0].getDataString().startsWith("content://br.com.zalbenia.escolaemmovimento.psyalive.fileprovider/"));
    }
}

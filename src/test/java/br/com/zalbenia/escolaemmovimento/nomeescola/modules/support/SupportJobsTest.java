/*
 * Exercises support requisitions through the screens a user takes to reach them: list, filters,
 * search, details, comments, creation and archiving. The app only records service starts, so sync
 * drains them and runs each RequisitionIntentService intent on this thread, then waits for the
 * list to show the expected rows. Detail screens opened with open are kept in opened, and the
 * @After method pauses them. Dialog choices go through choose and confirm, and swipe sends a
 * synthetic drag.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.addSupport.ChooseStudentsReqActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.addSupport.CreateRequisitionActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.channels.DeliverChannelActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.details.RequisitionDetailsActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.RequisitionActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.RequisitionIntentService;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Support requisitions, from the screens the user reaches them by. */
public class SupportJobsTest extends ServerTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Leaving the details screens stops their comment polling. */
    @After
    public void leave() {
        for (ActivityController<?> screen : opened) {
            // Some tests pause a screen themselves; a RuntimeException from pausing again is
            // ignored so the rest still get paused.
            try { screen.pause(); } catch (RuntimeException alreadyLeft) { }
        }
    }

    /** Logs in on the login screen and opens the main screen it leads to. */
    private MainActivity main(String login, String password) throws Exception {
        return loginMain(login, password).get();
    }

    /** maria's requisition list, reached as the app does: MAIS tab, then its Atendimento item. */
    private ActivityController<RequisitionActivity> requisitions() throws Exception {
        MainActivity main = main("maria", "senha123");
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_fragments);
        // The last page of the pager holds the options list with the MAIS entries.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The condition is already true, so this call adds only whatever await does before it
        // checks.
        await(() -> true);
        ListView options = (ListView) main.findViewById(R.id.options_list_view);
        for (int i = 0; i < options.getCount(); i++) {
            Object item = options.getItemAtPosition(i);
            // Every option of type ATENDIMENTO is clicked; the listener is given a null view, so
            // it must rely on the position alone.
            if (item instanceof MenuTab && "ATENDIMENTO".equals(((MenuTab) item).getType())) options.performItemClick(null, i, 0);
        }
        ActivityController<RequisitionActivity> list = Robolectric.buildActivity(RequisitionActivity.class, next(main)).setup();
        // maria sees two requisitions after the first sync.
        sync(list.get(), 2);
        return list;
    }

    private static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started", intent != null);
        return intent;
    }

    /** Runs the requisition syncs the app started (as the system would) until the list shows rows rows. */
    private void sync(Activity screen, final int rows) throws Exception {
        Intent service;
        // Each call takes the next recorded start; starts of other services are dropped without
        // running.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(RequisitionIntentService.class.getName()))
                Robolectric.buildIntentService(RequisitionIntentService.class, service).create().handleIntent();
        }
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.requisition_frag_recycler_view);
        // For rows = 4 this waits for 4 adapter items but only 2 laid-out children; for rows = 2
        // both counts are 2.
        await(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == Math.min(rows, 2));
    }

    private static RecyclerView list(Activity screen, int id) {
        return (RecyclerView) screen.findViewById(id);
    }

    private static View row(Activity screen, int id, int position) {
        // Throws if position is not laid out, because the view holder is then null.
        return list(screen, id).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an option of the latest list dialog. */
    private static void choose(int option) throws Exception {
        // The latest dialog must be a showing support AlertDialog before its list is tapped.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, 0);
        await(() -> true);
    }

    private static void confirm() throws Exception {
        // Presses the positive button of the latest dialog, which must be a support AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    /** A finger dragged from the right of the row to its left. */
    private static void swipe(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The drag starts at 90% of the list's width, at the row's vertical middle, and each of 10
        // steps moves 8% left, ending at 10%.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.9f, step = list.getWidth() * 0.08f;
        // Event times advance 10 ms per move, and the finger lifts at 110 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
        // Two seconds of main-looper time let the swipe's animation and delayed work finish before
        // the test reads the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        // Only TextViews currently shown contribute, each followed by a newline, collected
        // depth-first through nested groups.
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    @Test
    public void requisitionListFiltersAndSearches() throws Exception {
        RequisitionActivity screen = requisitions().get();
        int id = R.id.requisition_frag_recycler_view;
        assertTrue(text(row(screen, id, 0)), text(row(screen, id, 0)).contains("Preciso de uma declaração de matrícula da Ana."));
        assertTrue(text(row(screen, id, 1)).contains("Coordenação pedagógica"));

        shadowOf(screen).clickMenuItem(R.id.action_filter_support);
        choose(2); // Em atendimento
        // Of the two rows, only one is in the chosen status.
        await(() -> list(screen, id).getAdapter().getItemCount() == 1);
        assertTrue(screen(screen).contains("Como está a adaptação do Pedro?"));
        shadowOf(screen).clickMenuItem(R.id.action_search);
        TextView search = screen.getSearchBox().getEditText();
        search.setText("601"); // its number, but it is waiting: the filter keeps it out
        await(() -> list(screen, id).getAdapter().getItemCount() == 0);
        search.setText("");
        // Clearing the status filter brings both rows back.
        screen.findViewById(R.id.req_undo_status_filter_rl).performClick();
        await(() -> list(screen, id).getAdapter().getItemCount() == 2);

        search.setText("adaptação");
        await(() -> list(screen, id).getAdapter().getItemCount() == 1);
        search.setText("601");
        // Searching by number finds requisition 601 once no filter excludes it.
        await(() -> list(screen, id).getAdapter().getItemCount() == 1 && text(row(screen, id, 0)).contains("nº 601"));
        search.setText("Financeiro");
        // "Financeiro" matches neither row.
        await(() -> list(screen, id).getAdapter().getItemCount() == 0);
    }

    @Test
    public void detailsScreenWithoutARequisitionKeepsItsMenuAndBackButton() throws Exception {
        // Built without an intent, so no requisition is loaded.
        RequisitionDetailsActivity screen = Robolectric.buildActivity(RequisitionDetailsActivity.class).setup().get();
        await(() -> true);
        // The archive item stays hidden when nothing is loaded.
        assertFalse(menu(screen).findItem(R.id.action_req_archive).isVisible());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    /** carlos' ATENDIMENTO tab on the main screen, synced. */
    private MainActivity attendant() throws Exception {
        MainActivity main = main("carlos", "prof4567");
        ((ViewPager) main.findViewById(R.id.view_pager_fragments)).setCurrentItem(3);
        await(() -> true);
        sync(main, 2);
        return main;
    }

    /** The ATENDIMENTO tab's badge (unread requisitions), "" when hidden. */
    private static String badge(MainActivity main) {
        View tab = ((TabLayout) main.findViewById(R.id.tab_layout_fragments)).getTabAt(3).getCustomView();
        // A hidden badge container reads as "", so the tests compare plain strings.
        return tab.findViewById(R.id.right_drawer_badge_rl).getVisibility() == View.VISIBLE ? ((TextView) tab.findViewById(R.id.right_drawer_badge)).getText().toString() : "";
    }

    /** Taps a row of the list and opens the details screen it starts. */
    private ActivityController<RequisitionDetailsActivity> open(Activity screen, int position, final String shows) throws Exception {
        row(screen, R.id.requisition_frag_recycler_view, position).performClick();
        final ActivityController<RequisitionDetailsActivity> details = Robolectric.buildActivity(RequisitionDetailsActivity.class, next(screen)).setup();
        // Registered here so the @After method pauses it even if the test does not.
        opened.add(details);
        await(() -> shows(details.get(), shows));
        return details;
    }

    /** Whether the details screen shows text at the top (the requisition) or at the end (the latest comments). */
    private static boolean shows(Activity screen, String text) {
        RecyclerView list = list(screen, R.id.req_details_recycler_view);
        // Only the first and last positions are checked: the requisition text at the top and the
        // newest comments at the end.
        for (int end : new int[]{0, list.getAdapter().getItemCount() - 1}) {
            list.scrollToPosition(end);
            // Idling the main looper lets the scroll lay out the new rows before the screen text
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (screen(screen).contains(text)) return true;
        }
        return false;
    }

    private static void type(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.req_details_message_edt)).setText(text);
    }

    private void awaitToast(final String text) throws Exception {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String status(String id) throws Exception {
        return server.find("solicitacoes", "id", id).getString("status");
    }

    @Test
    public void syncStoresTheRequisitionsAndKeepsTheReadMarks() throws Exception {
        MainActivity main = attendant();
        String shown = text(row(main, R.id.requisition_frag_recycler_view, 0));
        for (String part : new String[]{"nº 601", "Maria Souza", "Secretaria", "Aguardando", "Ana Souza"})
            assertTrue(shown, shown.contains(part));
        // Neither requisition has been opened yet, so the badge counts two.
        assertEquals("2", badge(main));

        // Opening a requisition and leaving it marks it read, and the badge drops to one.
        open(main, 1, "Ele está se adaptando bem").pause();
        await(() -> "1".equals(badge(main)));
        ActivityController<RequisitionDetailsActivity> details = open(main, 0, "Preciso de uma declaração");
        details.get().findViewById(R.id.attendant_options_init_attendance).performClick();
        choose(1); // Iniciar atendimento
        awaitToast("Solicitação atualizada");
        details.pause();
        // Both have now been opened, so the badge is hidden.
        await(() -> "".equals(badge(main)));

        server.touch(server.find("solicitacoes", "id", "602")); // maria changed it
        // A new sync brings the updated 602, and the badge counts it as unread again.
        main.startRequisitionSync();
        sync(main, 2);
        await(() -> "1".equals(badge(main)));
    }

    @Test
    public void requisitionIsCreatedInAChannelForTheChosenStudents() throws Exception {
        ActivityController<RequisitionActivity> list = requisitions();
        list.get().findViewById(R.id.main_fab).performClick();
        final DeliverChannelActivity channels = Robolectric.buildActivity(DeliverChannelActivity.class, next(list.get())).setup().get();
        // The shown step is the last fragment added, and it must list two channels before the
        // first is tapped.
        await(() -> top(channels).findViewById(R.id.attendance_recycler_view) != null
                && ((RecyclerView) top(channels).findViewById(R.id.attendance_recycler_view)).getChildCount() == 2);
        assertTrue(screen(channels).contains("Administrativo"));
        ((RecyclerView) top(channels).findViewById(R.id.attendance_recycler_view)).getChildAt(0).performClick();
        // Tapping the first entry leads to the next step, which shows Financeiro; its first row is
        // then tapped.
        await(() -> screen(channels).contains("Financeiro"));
        ((RecyclerView) top(channels).findViewById(R.id.attendance_recycler_view)).getChildAt(0).performClick();

        Intent toStudents = next(channels);
        ChooseStudentsReqActivity students = Robolectric.buildActivity(ChooseStudentsReqActivity.class, toStudents).setup().get();
        RecyclerView kids = (RecyclerView) students.findViewById(R.id.student_recycler_view);
        await(() -> kids.getChildCount() == 2);
        kids.getChildAt(0).performClick();
        // Both students are picked, so one requisition is created for each.
        kids.getChildAt(1).performClick();
        shadowOf(students).clickMenuItem(R.id.action_save);

        Intent toForm = next(students);
        CreateRequisitionActivity form = Robolectric.buildActivity(CreateRequisitionActivity.class, toForm).setup().get();
        assertTrue(screen(form).contains("Informe o documento de que precisa."));
        View send = form.findViewById(R.id.create_requisition_button);
        TextView description = (TextView) form.findViewById(R.id.create_requisition_description);
        // Send is enabled only while the description is non-empty, and it turns off again when the
        // text is cleared.
        assertFalse(send.isEnabled());
        description.setText("Preciso do histórico escolar.");
        assertTrue(send.isEnabled());
        description.setText("");
        assertFalse(send.isEnabled());
        description.setText("Preciso do histórico escolar.");
        // The server refuses the first send (the channel is closed for a moment): the form stays, a retry sends to both.
        JSONObject secretaria = server.find("canais", "id", "401").put("id", 0);
        send.performClick();
        // Waits until the create request has reached the server and the error dialog is showing.
        await(() -> server.requests.toString().contains("criar-solicitacao") && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Dados inválidos."));
        assertFalse(form.isFinishing());
        confirm();
        secretaria.put("id", 401);
        send.performClick();
        await(form::isFinishing);
        // The form finishes with result code -2; the screens before it finish when they receive
        // that code.
        assertEquals(-2, shadowOf(form).getResultCode());
        assertEquals("Mensagem enviada", ShadowToast.getTextOfLatestToast());
        // One requisition per chosen student: 603 for 101 and 604 for 102, both with the same
        // description.
        assertEquals("101", server.find("solicitacoes", "id", "603").getString("idCliente"));
        assertEquals("102", server.find("solicitacoes", "id", "604").getString("idCliente"));
        assertEquals("Preciso do histórico escolar.", server.find("solicitacoes", "id", "604").getString("descricao"));

        shadowOf(students).receiveResult(toForm, -2, null);
        assertTrue(students.isFinishing());
        shadowOf(channels).receiveResult(toStudents, -2, null);
        assertTrue(channels.isFinishing());
        // Pausing and resuming the list starts a sync, which now returns four rows: the two
        // earlier ones plus the two new ones.
        list.pause().resume();
        sync(list.get(), 4);
        assertTrue(screen(list.get()).contains("Preciso do histórico escolar."));
    }

    private static View top(FragmentActivity screen) {
        List<Fragment> all = screen.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is taken as the one on top; the list must not be empty.
        return all.get(all.size() - 1).getView();
    }

    @Test
    public void detailsShowTheCommentsTakeOneAndArchive() throws Exception {
        // 601 is concluded and marked changed on the server, so it comes first and 602 sits at
        // position 1.
        server.touch(server.find("solicitacoes", "id", "601").put("status", "CONCLUIDA"));
        ActivityController<RequisitionActivity> list = requisitions();
        ActivityController<RequisitionDetailsActivity> details = open(list.get(), 1, "Ele está se adaptando bem, participa das atividades.");
        RequisitionDetailsActivity screen = details.get();
        assertTrue(shows(screen, "Carlos Lima iniciou o atendimento."));
        // 602 is not concluded, so archiving is not offered.
        assertFalse(menu(screen).findItem(R.id.action_req_archive).isVisible());
        View send = screen.findViewById(R.id.req_details_message_send_button);
        screen.findViewById(R.id.requester_options_btn_answer).performClick();
        type(screen, "Que bom");
        type(screen, "");
        // Text that is typed and then cleared leaves send disabled.
        assertFalse(send.isEnabled());
        type(screen, "Que bom, obrigada!");
        send.performClick();
        awaitToast("Comentário enviado");
        await(() -> shows(screen, "Que bom, obrigada!"));
        // The comment request body carries the typed text under texto.
        assertTrue(server.requests.toString().contains("\"texto\":\"Que bom, obrigada!\""));
        details.pause();

        // The comment made 602 the latest change, so position 1 is now the concluded 601, which
        // can be archived.
        details = open(list.get(), 1, "Preciso de uma declaração"); // 602 changed last: now first
        final RequisitionDetailsActivity closed = details.get();
        assertTrue(menu(closed).findItem(R.id.action_req_archive).isVisible());
        shadowOf(closed).clickMenuItem(R.id.action_req_archive);
        confirm();
        awaitToast("Solicitação arquivada");
        // Once archived, the menu offers unarchiving instead.
        assertTrue(menu(closed).findItem(R.id.action_req_unarchive).isVisible());
        details.pause();
        // Archived requisitions drop out of the default list, leaving one row.
        await(() -> list(list.get(), R.id.requisition_frag_recycler_view).getAdapter().getItemCount() == 1);
        shadowOf(list.get()).clickMenuItem(R.id.action_filter_support);
        choose(4); // Arquivadas
        await(() -> list(list.get(), R.id.requisition_frag_recycler_view).getAdapter().getItemCount() == 1
                && screen(list.get()).contains("nº 601"));
    }

    private static Menu menu(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.detail_action_bar)).getMenu();
    }

    @Test
    public void requesterCancelsAWaitingRequisition() throws Exception {
        ActivityController<RequisitionActivity> list = requisitions();
        RequisitionDetailsActivity screen = open(list.get(), 0, "Preciso de uma declaração").get();
        // The requester's answer button is showing before the cancel.
        assertTrue(screen.findViewById(R.id.requester_options_btn_answer).isShown());
        screen.findViewById(R.id.requester_options_btn_cancel).performClick();
        confirm();
        awaitToast("Solicitação atualizada");
        assertEquals("CANCELADA", status("601"));
        assertTrue(screen(screen).contains("Solicitação cancelada"));
        // The cancel option is hidden once the requisition is cancelled.
        assertFalse(screen.findViewById(R.id.requester_options_btn_cancel).isShown());
    }

    @Test
    public void attendantStartsAnswersWithAStandardAnswerAndCloses() throws Exception {
        MainActivity main = attendant();
        RequisitionDetailsActivity screen = open(main, 0, "Preciso de uma declaração").get();
        screen.findViewById(R.id.attendant_options_init_attendance).performClick();
        choose(1); // Iniciar atendimento
        awaitToast("Solicitação atualizada");
        assertEquals("EM_ATENDIMENTO", status("601"));

        screen.findViewById(R.id.attendant_options_btn_answer).performClick();
        choose(2); // the second standard answer (the first row is the free text)
        TextView edit = (TextView) screen.findViewById(R.id.req_details_message_edt);
        assertEquals("O documento está disponível na secretaria.", edit.getText().toString());
        // A standard answer fills the message field and locks it.
        assertFalse(edit.isEnabled());
        screen.findViewById(R.id.req_details_message_send_button).performClick();
        awaitToast("Comentário enviado");
        // The sent comment names the standard answer by idMensagemPadrao rather than by its text.
        assertTrue(server.requests.toString().contains("\"idMensagemPadrao\":2"));

        screen.findViewById(R.id.attendant_options_btn_close).performClick();
        choose(0); // free text
        type(screen, "Pode retirar amanhã.");
        // Sends the free text and closes the requisition in one step; the server then shows
        // CONCLUIDA.
        screen.findViewById(R.id.req_details_message_send_close_button).performClick();
        await(() -> "CONCLUIDA".equals(status("601")));
        await(() -> shows(screen, "Solicitação concluída") && shows(screen, "Pode retirar amanhã."));
    }

    @Test
    public void swipeArchivesAndUnarchivesClosedRequisitions() throws Exception {
        // 602 is concluded and changed last, so it sits at position 1 below 601.
        server.touch(server.find("solicitacoes", "id", "602").put("status", "CONCLUIDA"));
        ActivityController<RequisitionActivity> list = requisitions();
        RecyclerView rows = list(list.get(), R.id.requisition_frag_recycler_view);
        swipe(rows, 0); // AGUARDANDO: stays
        assertTrue(text(row(list.get(), R.id.requisition_frag_recycler_view, 0)).contains("nº 601"));
        // Swiping the concluded row replaces it with an undo row that says it was archived.
        swipe(rows, 1);
        assertTrue(text(rows.getChildAt(1)).contains("Solicitação arquivada"));
        // Undo restores the row in place.
        rows.getChildAt(1).findViewById(R.id.requisition_undo).performClick();
        await(() -> text(rows.getChildAt(1)).contains("nº 602"));
        swipe(rows, 1);
        // The second swipe is not undone, so after the reload only 601 remains in the default
        // list.
        list.pause().resume();
        await(() -> rows.getAdapter().getItemCount() == 1);
        shadowOf(list.get()).clickMenuItem(R.id.action_filter_support);
        choose(4); // Arquivadas
        await(() -> rows.getAdapter().getItemCount() == 1 && text(rows.getChildAt(0)).contains("nº 602"));
        // In the archived filter, a swipe unarchives instead, and after a reload the archived list
        // is empty.
        swipe(rows, 0);
        assertTrue(text(rows.getChildAt(0)).contains("Solicitação desarquivada"));
        list.pause().resume();
        await(() -> rows.getAdapter().getItemCount() == 0);
    }
}

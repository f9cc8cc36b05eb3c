/*
 * Tests composing a message and listing sent messages, starting from the post button on the feed.
 * carlos logs in, and the main screen's floating button opens PostActivity. Each picker (classes,
 * then students) is a separate activity built from the intent its caller started. returnResult
 * hands the picker's result back to its caller with that same request intent, as the system would.
 * sends counts server requests to the send endpoint, and each test checks what the server stored.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details.DetailActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages.PostActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages.StudentClassesActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages.StudentsActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing a message to classes or students, and the list of sent messages, from the feed's post button. */
public class SendMessagesTest extends ServerTest {

    /** carlos logs in on the login screen, the main screen opens, its post button opens PostActivity. */
    private PostActivity openPost() throws Exception {
        // Every test here composes as carlos, whose classes and students the assertions count.
        MainActivity main = loginMain("carlos", "prof4567").get();
        final View fab = main.findViewById(R.id.main_fab);
        // The click happens only once the button shows, as a user would see it.
        await(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // Building PostActivity from the intent the main screen started keeps any extras that
        // screen put in it.
        return Robolectric.buildActivity(PostActivity.class, started(main, PostActivity.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> to) {
        // Each call takes the next recorded start. The component check catches a tap that opened a
        // different screen, and if nothing was started, i is null and getComponent throws.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), i.getComponent().getClassName());
        return i;
    }

    private static RecyclerView list(Activity a, int id) throws Exception {
        final RecyclerView rv = a.findViewById(id);
        // row reads view holders, which exist only for laid-out children, so this waits for the
        // adapter and at least one bound row.
        await(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        return rv;
    }

    private static View row(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws unless the row is on screen.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The recipients picker, opened from the compose page's add button. */
    private StudentClassesActivity openClasses(PostActivity post, Intent[] request) {
        post.findViewById(R.id.add_students_button).performClick();
        // The request goes into the caller's array because openClasses returns only the picker;
        // the caller later passes it to returnResult.
        request[0] = started(post, StudentClassesActivity.class);
        return Robolectric.buildActivity(StudentClassesActivity.class, request[0]).setup().get();
    }

    private static void returnResult(Activity from, Activity to, Intent request) {
        // The picker must already be finishing after its save; its result code and intent are then
        // given to the caller's onActivityResult under the original request.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, String title, String body) {
        ((TextView) a.findViewById(R.id.post_message_title)).setText(title);
        ((TextView) a.findViewById(R.id.post_message_body)).setText(body);
    }

    private int sends() {
        int n = 0;
        // Holding the list's monitor while reading keeps the loop from seeing the log change
        // mid-iteration as new requests are recorded.
        synchronized (server.requests) {
            // The trailing space in the prefix restricts the count to this exact path, not longer
            // paths starting with it.
            for (String r : server.requests) if (r.startsWith("/api/mensagem/enviar/v1 ")) n++;
        }
        return n;
    }

    /** Taps send; the loading dialog shows, then the answer closes it. */
    private void send(PostActivity post) throws Exception {
        // The count before the tap lets the wait below tell a new send from earlier ones in the
        // same test.
        int before = sends();
        post.findViewById(R.id.post_message_send).performClick();
        // Commits the dialog fragment the click added, so the tag lookup finds it at once.
        post.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(post.getSupportFragmentManager().findFragmentByTag("DIALOG_MESSAGE"));
        // Finished only when a new send request has been logged and the loading dialog has been
        // removed again, which means the answer came back.
        await(() -> sends() > before && post.getSupportFragmentManager().findFragmentByTag("DIALOG_MESSAGE") == null);
    }

    @Test
    public void messageToTwoClassesReachesTheServerWithTheToken() throws Exception {
        PostActivity post = openPost();
        Intent[] request = new Intent[1];
        StudentClassesActivity classes = openClasses(post, request);
        RecyclerView rv = list(classes, R.id.student_class_recycler_view);
        // Tapping the icon selects a class; tapping the row itself opens its students while
        // nothing else is picked.
        row(rv, 0).findViewById(R.id.student_class_icon_rl).performClick();
        // With another class picked, a tap on a row no longer opens its students.
        row(rv, 1).performClick();
        assertNull(shadowOf(classes).getNextStartedActivity());
        row(rv, 1).findViewById(R.id.student_class_icon_rl).performClick();
        shadowOf(classes).clickMenuItem(R.id.action_save);
        returnResult(classes, post, request[0]);
        // Picked class names are joined with ", " in the recipient field.
        assertEquals("Infantil 3 A, 1º Ano B", text(post, R.id.post_message_to_edit));

        // Empty text: nothing is sent.
        type(post, "Reunião", "");
        post.findViewById(R.id.post_message_send).performClick();
        assertEquals("Preencha todos os campos", ShadowToast.getTextOfLatestToast());
        // The toast comes from the check on the empty body; the zero count shows no request was
        // made.
        assertEquals(0, sends());

        type(post, "Reunião", "Reunião de pais na sexta");
        send(post);
        assertEquals("Mensagem enviada", ShadowToast.getTextOfLatestToast());
        // The concatenation is empty only if recipients, title and body were all cleared after the
        // send.
        assertEquals("", text(post, R.id.post_message_to_edit) + text(post, R.id.post_message_title) + text(post, R.id.post_message_body));
        // The stored message is looked up by its summary; the title typed above is stored as
        // sumario.
        JSONObject sent = server.find("mensagens", "sumario", "Reunião");
        assertEquals("Reunião de pais na sexta", sent.getString("corpoMensagem"));
        // The stored sender is carlos's address, the account that sent the message.
        assertEquals("carlos@escola.example", sent.getString("_remetente"));
        // Both classes: their three students.
        assertEquals(3, sent.getJSONArray("_alunos").length());
    }

    /** Picks the student at studentRow of the class at classRow; the picker hands the choice back to the compose page. */
    private void pickStudent(PostActivity post, int classRow, int studentRow) throws Exception {
        Intent[] request = new Intent[1];
        StudentClassesActivity classes = openClasses(post, request);
        // A row tap with nothing picked opens that class's students, and the started intent is
        // checked to be StudentsActivity.
        row(list(classes, R.id.student_class_recycler_view), classRow).performClick();
        Intent toStudents = started(classes, StudentsActivity.class);
        StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class, toStudents).setup().get();
        RecyclerView rv = list(students, R.id.student_recycler_view);
        // Each class offered here has exactly two students, so studentRow can only be 0 or 1.
        assertEquals(2, rv.getAdapter().getItemCount());
        row(rv, studentRow).performClick();
        shadowOf(students).clickMenuItem(R.id.action_save);
        // The order matters: returnResult asserts the picker is finishing, which it is only after
        // it has taken the students' result.
        returnResult(students, classes, toStudents);
        returnResult(classes, post, request[0]);
    }

    /** Picks the class at row with its icon and saves. */
    private void pickClass(PostActivity post, int row) throws Exception {
        Intent[] request = new Intent[1];
        StudentClassesActivity classes = openClasses(post, request);
        row(list(classes, R.id.student_class_recycler_view), row).findViewById(R.id.student_class_icon_rl).performClick();
        shadowOf(classes).clickMenuItem(R.id.action_save);
        returnResult(classes, post, request[0]);
    }

    @Test
    public void messageToOneStudentOfAClassAndClearedPicksAreDropped() throws Exception {
        PostActivity post = openPost();
        // Class 0, student 1 is Júlia Alves, whose student id 103 is what the server stores.
        pickStudent(post, 0, 1);
        assertEquals("Júlia Alves", text(post, R.id.post_message_to_edit));
        type(post, "Bilhete", "Trazer agasalho");
        send(post);
        assertEquals("Mensagem enviada", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"103\"]", server.find("mensagens", "sumario", "Bilhete").getJSONArray("_alunos").toString());

        // Ana picked, then cleared with the button, then the class 1º Ano B: the message goes to that class only.
        pickStudent(post, 0, 0);
        // With a recipient already set, the add button clears it instead; the field reads empty
        // right after.
        post.findViewById(R.id.add_students_button).performClick();
        assertEquals("", text(post, R.id.post_message_to_edit));
        pickClass(post, 1);
        assertEquals("1º Ano B", text(post, R.id.post_message_to_edit));
        type(post, "Uniforme", "Usar o uniforme de educação física");
        send(post);
        // Only 102, the student of 1º Ano B, receives it: the cleared pick of Ana is not carried
        // into this send.
        assertEquals("[\"102\"]", server.find("mensagens", "sumario", "Uniforme").getJSONArray("_alunos").toString());
    }

    @Test
    public void pickerHidesClassesClosedToMessagesAndARefusedSendKeepsTheForm() throws Exception {
        // Class 12 is marked as not accepting messages before carlos logs in, so the picker loads
        // it that way.
        server.find("turmas", "id", "12").put("aceitaComunicacao", "N");
        PostActivity post = openPost();
        Intent[] request = new Intent[1];
        StudentClassesActivity classes = openClasses(post, request);
        // One of the two classes remains listed.
        assertEquals(1, list(classes, R.id.student_class_recycler_view).getAdapter().getItemCount());
        // Closing without a result leaves the compose page unchanged; pickClass then opens a fresh
        // picker whose row 0 is the remaining class, Infantil 3 A.
        classes.finish();
        pickClass(post, 0);

        // The server no longer lets carlos send.
        server.find("usuarios", "login", "carlos").put("turmas", new JSONArray());
        type(post, "Passeio", "Passeio ao museu");
        send(post);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The refusal is shown in a dialog with the server's message.
        assertEquals("Você não tem permissão para esta operação.", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // The form keeps its recipient and title after the refusal, and the server stored nothing
        // under "Passeio".
        assertEquals("Infantil 3 A" + "Passeio", text(post, R.id.post_message_to_edit) + text(post, R.id.post_message_title));
        assertNull(server.find("mensagens", "sumario", "Passeio"));
    }

    @Test
    public void pickerRowsShowTheLetterOnlyWithoutIconOnTheirOwnColour() throws Exception {
        // Only class 12 gets an image, so exactly one row should hide its first letter; the
        // assertions place it at row 1.
        server.find("turmas", "id", "12").put("imagemUrl", server.url() + "/arquivos/turma12.png");
        RecyclerView rv = list(openClasses(openPost(), new Intent[1]), R.id.student_class_recycler_view);
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.student_class_first_letter).getVisibility());
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.student_class_first_letter).getVisibility());
        for (int i = 0; i < 2; i++) {
            String name = ((TextView) row(rv, i).findViewById(R.id.student_class_title)).getText().toString();
            GradientDrawable placeholder = (GradientDrawable) ((ImageView) row(rv, i).findViewById(R.id.student_class_icon)).getDrawable();
            // Each row's placeholder is a GradientDrawable coloured by AppHelper.colorForText of
            // the class name; the name is the failure message.
            assertEquals(name, Color.parseColor(AppHelper.colorForText(name)), placeholder.getColor().getDefaultColor());
        }
    }

    @Test
    public void sentListPagesOnAndOpensAMessage() throws Exception {
        JSONArray messages = server.data.getJSONArray("mensagens");
        // Adds 25 messages from carlos to student 101, one per day with k as the two-digit day, so
        // the newest is k = 25.
        for (int k = 1; k <= 25; k++) {
            messages.put(new JSONObject().put("idMensagem", 5000 + k).put("_alunos", new JSONArray().put(101)).put("tipo", 5)
                    .put("sumario", "Aviso " + k).put("corpoMensagem", "Corpo " + k).put("data", String.format("2020-01-%02dT10:00:00", k))
                    .put("remetente", "Carlos Lima").put("_remetente", "carlos@escola.example"));
        }
        PostActivity post = openPost();
        ((TabLayout) post.findViewById(R.id.tab_layout_fragments)).getTabAt(1).select();
        final RecyclerView rv = list(post, R.id.messages_posted_recycler_view);
        // 27 messages of carlos: the newest 20 come first.
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals("Feira de ciências", ((TextView) row(rv, 0).findViewById(R.id.feed_list_item_summary)).getText().toString());

        // Scrolling far beyond the end reaches the last row, which makes the list fetch the next
        // page; the wait ends when all 27 are in.
        rv.scrollBy(0, 100000);
        await(() -> rv.getAdapter().getItemCount() == 27);
        // Keeps the last request to the sent-messages path, the one the scroll caused.
        String next = null;
        synchronized (server.requests) {
            for (String r : server.requests) if (r.startsWith("/api/mensagem/recuperar-enviadas ")) next = r;
        }
        // The body carries the date of the oldest row shown as the page cursor. The first page
        // held the two existing messages plus days 25 down to 8, which is 20 rows, so the cursor
        // is day 8 at 10:00.
        assertTrue(next, next.endsWith("{\"token\":\"tok-carlos-2\",\"tipo\":2,\"dataUltimaMensagem\":\"2020-01-08T10:00:00\"}"));

        // Position 26 is the oldest message, Aviso 1.
        rv.scrollToPosition(26);
        await(() -> rv.findViewHolderForAdapterPosition(26) != null);
        row(rv, 26).performClick();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, started(post, DetailActivity.class)).setup().get();
        String shown = screen(detail);
        // The newline after each text keeps "Aviso 1" from also matching "Aviso 10" through "Aviso
        // 19".
        assertTrue(shown, shown.contains("Aviso 1\n") && shown.contains("Corpo 1\n"));
        assertFalse(shown, shown.contains("Aviso 2\n"));
    }
}

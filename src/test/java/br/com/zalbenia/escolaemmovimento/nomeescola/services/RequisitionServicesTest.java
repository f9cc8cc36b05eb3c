/*
 * Drives support requisitions through AttendanceRemoteService: the channel tree, the list sync,
 * creating a requisition, comments, an attendant's status changes with a standard answer, and the
 * intent service that syncs and reports a status. sync(), comments() and status() wrap one remote
 * call each in a blocking Got. The sync is stateful: once the list has been synced, a later sync
 * returns nothing new, even after a requisition has been created. Some tests log in as both users,
 * which switches the stored logged user.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AttendanceRemoteService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.RequisitionIntentService;

import static org.junit.Assert.assertEquals;

/** Support requisitions: channels, list sync, creation, comments, status changes, standard answers. */
public class RequisitionServicesTest extends ServiceTest {

    private List<RequestView> sync(Profile p) throws Exception {
        Got<List<RequestView>> got = new Got<>();
        new AttendanceRemoteService(ctx).fetchRequisitions(p, got, got);
        return got.get();
    }

    /**
     * The RequestView carries only the requisition id, which is all fetchComments needs from it
     * here.
     */
    private List<RequestState> comments(Profile p, int id) throws Exception {
        RequestView view = new RequestView();
        view.setId(id);
        Got<List<RequestState>> got = new Got<>();
        new AttendanceRemoteService(ctx).fetchComments(p, view, got, got);
        return got.get();
    }

    /**
     * The state is null for a plain status change and carries a comment or a standard answer when
     * the requisition is closed. The result is a list whose first item is the requisition with its
     * new status.
     */
    private List<RequestView> status(Profile p, RequestView r, RequestState state, String status) throws Exception {
        Got<List<RequestView>> got = new Got<>();
        new AttendanceRemoteService(ctx).changeStatus(p, r, state, status, got, got);
        return got.get();
    }

    @Test
    public void requisitionIsCreatedInAChannelAndSyncedOnce() throws Exception {
        Profile p = maria();
        AttendanceRemoteService service = new AttendanceRemoteService(ctx);
        Got<List<RequestNode>> channels = new Got<>();
        service.fetchChannels(p, channels, channels);
        assertCount(2, channels.get());
        // The tree is group, then channel, then clients: the first group has a channel with two
        // clients.
        RequestNode admin = channels.get().get(0);
        assertEquals("Administrativo", admin.getName());
        assertEquals("Secretaria", admin.getChildren().get(0).getName());
        assertCount(2, admin.getChildren().get(0).getClients());

        List<RequestView> mine = sync(p);
        assertCount(2, mine);
        assertEquals("AGUARDANDO", mine.get(0).getStatus());
        assertEquals(601, mine.get(0).getId());

        RequestView request = new RequestView();
        request.setDescription("Preciso do histórico escolar.");
        // The new requisition is attached to the channel object; the server records that channel's
        // id, "401".
        request.setChannel(admin.getChildren().get(0));
        Got<List<RequestView>> created = new Got<>();
        service.createRequisition(p, request, created, created);
        assertEquals(603, created.get().get(0).getId());
        assertEquals("Preciso do histórico escolar.", created.get().get(0).getDescription());
        assertEquals("401", server.find("solicitacoes", "id", "603").getString("idCanal"));

        // The second sync returns nothing, neither the two listed before nor the one just created.
        assertCount(0, sync(p));
    }

    @Test
    public void refusedChannelListReachesTheErrorCallback() throws Exception {
        Profile p = maria();
        // Changing the token on the server makes the token held in p unknown there.
        server.find("usuarios", "login", "maria").put("token", "tok-outro");
        Got<List<RequestNode>> channels = new Got<>();
        new AttendanceRemoteService(ctx).fetchChannels(p, channels, channels);
        // code() fails unless the error callback received a CodedException, so a refusal delivered
        // as an empty success would not pass.
        assertEquals("999", channels.code());
    }

    @Test
    public void requesterCommentIsSeenByTheAttendant() throws Exception {
        Profile p = maria();
        // Requisition 602 starts with two comments.
        assertCount(2, comments(p, 602));
        RequestState state = new RequestState();
        state.setRequisitionId(602);
        state.setText("Que bom, obrigada!");
        Got<List<RequestState>> got = new Got<>();
        new AttendanceRemoteService(ctx).sendComment(p, state, got, got);
        assertEquals("Que bom, obrigada!", got.get().get(0).getText());

        // Logging in as the attendant makes that user the stored logged user; the requester's
        // comment is the third, with the requester as author.
        List<RequestState> seen = comments(carlos(), 602);
        assertCount(3, seen);
        assertEquals("Que bom, obrigada!", seen.get(2).getText());
        assertEquals("Maria Souza", seen.get(2).getAuthor().getName());
    }

    @Test
    public void attendantStartsAndClosesWithAStandardAnswer() throws Exception {
        Profile c = carlos();
        // The attendant's first sync lists 601 first; its standard answers are fetched for that
        // requisition.
        RequestView r = sync(c).get(0);
        assertEquals(601, r.getId());
        Got<List<RequestInfo>> answers = new Got<>();
        new AttendanceRemoteService(ctx).fetchStandardAnswers(c, r, answers, answers);
        assertCount(2, answers.get());

        assertEquals("EM_ATENDIMENTO", status(c, r, null, "EM_ATENDIMENTO").get(0).getStatus());
        RequestState state = new RequestState();
        state.setText("");
        // An empty text with a standard answer id closes the requisition using the prepared text,
        // rather than a typed one.
        state.setStandardAnswerId(answers.get().get(1).getId());
        assertEquals("CONCLUIDA", status(c, r, state, "CONCLUIDA").get(0).getStatus());

        // Logging in again as the requester shows that the standard answer became the last
        // comment.
        List<RequestState> all = comments(login("maria", "senha123"), 601);
        assertEquals("O documento está disponível na secretaria.", all.get(all.size() - 1).getText());
    }

    @Test
    public void intentServiceReportsTheSync() throws Exception {
        maria();
        final String[] status = {null};
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context x, Intent i) { status[0] = i.getStringExtra("RequisitionIntentService.STATUS_REQUEST"); }
        }, new IntentFilter("RequisitionIntentService.BROADCAST_ACTION"));
        // Started with an empty intent, so the service must use the stored login. handleIntent
        // runs it on the test thread.
        Robolectric.buildIntentService(RequisitionIntentService.class, new Intent()).create().handleIntent();
        await(() -> status[0] != null);
        assertEquals("0", status[0]);
        // Syncing leaves requisition 601 AGUARDANDO on the server.
        assertEquals("AGUARDANDO", server.find("solicitacoes", "id", "601").getString("status"));
    }
}

/*
 * Tests the JSON parsers on replies from the server replacement, reached over real HTTP. Each test
 * posts a JSON body to an endpoint, parses the reply and checks the resulting model fields.
 * outcome() reduces any parse to "ok", to "code message" for a CodedException, or to the simple
 * class name of any other exception. Some tests change the server's stored records through
 * server.find(...) between two requests, to see how a parser reacts to missing, expired or added
 * fields. The last test runs every listed parser with a valid, a missing and a stale token.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.ChannelParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.CommentParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.RequestParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.StandardAnswerParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.chat.Conversation;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Grade;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestState;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parsers on what the server replacement answers: fields on success, the server's code on error. */
public class ParsersTest extends ServerTest {
    /**
     * One functional type lets parsers with different return types sit in the same map and pass
     * through outcome() alike.
     */
    interface Parse { Object of(JSONObject o) throws Exception; }

    /**
     * Always sends a body with no content type set; the server replacement reads it as JSON.
     */
    JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        // Enabling output turns the request into a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // HttpURLConnection throws here for any status of 400 or more. So every error case below
        // must come back with a lower status and carry its code in the JSON body.
        try (InputStream in = c.getInputStream()) {
            // The \A delimiter makes the whole stream one token; an empty body would make next()
            // throw NoSuchElementException instead.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * `more` must be empty or start with a comma. For example, ",\"idEvento\":501" gives
     * {"token":"tok-maria-1","idEvento":501}.
     */
    JSONObject maria(String path, String more) throws Exception {
        return post(path, "{\"token\":\"tok-maria-1\"" + more + "}");
    }

    /** "ok", the coded error as "code message", or the exception's class name. */
    static String outcome(Parse p, JSONObject o) {
        // A parser's result is discarded; only whether and how it failed matters here.
        try {
            p.of(o);
            return "ok";
        } catch (CodedException e) {
            // Gives, for example, "2 Login ou senha inválidos" for a CodedException with code 2
            // and that message.
            return e.getCode() + " " + e.getMessage();
        } catch (Exception e) {
            // Any other failure is reduced to its class name, for example "JSONException" for a
            // reply missing required fields.
            return e.getClass().getSimpleName();
        }
    }

    @Test
    public void account() throws Exception {
        // A correct login reply becomes a logged-in profile carrying the token the other tests
        // send as maria.
        Profile user = UsuarioParser.usuarioFromJson(post("/api/login", "{\"login\":\"maria\",\"senha\":\"senha123\"}"));
        assertTrue(user.isLoggedIn());
        assertEquals("tok-maria-1", user.getToken());
        assertEquals("maria@familia.example", user.getEmail());
        assertEquals("Maria Souza", user.getName());
        // A wrong password reaches the parser as a reply, not an HTTP error, and comes out as the
        // server's code 2.
        assertEquals("2 Login ou senha inválidos", outcome(UsuarioParser::usuarioFromJson,
                post("/api/login", "{\"login\":\"maria\",\"senha\":\"errada\"}")));
        // An empty object has no status or data at all, so parsing fails with a plain
        // JSONException rather than a coded error.
        assertEquals("JSONException", outcome(UsuarioParser::usuarioFromJson, new JSONObject()));

        // Only the ending is checked: the reply text ends with the e-mail the new password went
        // to.
        assertTrue(UsuarioParser.textoFromJson(post("/api/AcessoMovel/SolicitarNovaSenha", "{\"loginOuEmail\":\"carlos\"}"))
                .endsWith("carlos@escola.example"));
        // Without loginOuEmail the server answers with code 2, which the parser turns into a
        // CodedException.
        assertEquals("2 Informe o login ou o e-mail", outcome(UsuarioParser::textoFromJson,
                post("/api/AcessoMovel/SolicitarNovaSenha", "{}")));

        OptionItem config = UsuarioParser.configFromJson(post("/api/usuario/BuscarParametroCadastroExterno", "{}"));
        assertTrue(config.isRegistrationEnabled());
        assertEquals("pt", config.getClientLanguage());
        assertTrue(config.getMessage().contains("secretaria"));
        // Permissions are read with maria's token and no other parameters.
        assertTrue(PermissoesParser.permissoesFromJson(maria("/api/conversa/recuperar-permissoes/v1", "")).isChatEnabled());
    }

    @Test
    public void menus() throws Exception {
        // The menu is built for maria's token; its tabs come back in the order checked below.
        List<MenuTab> menus = MenuParser.menusFromJson(maria("/api/menu/RecuperarMenusPorUsuario", ""));
        assertEquals(6, menus.size());
        assertEquals("PENDENCIAS", menus.get(1).getType());
        assertTrue(menus.get(1).getOpenInBrowser());          // abrirNavegadorMobile absent = open in browser
        MenuTab report = menus.get(5);
        assertEquals("OUTROS", report.getType());       // BOLETIM is no known tab
        assertFalse(report.getOpenInBrowser());
        // Link index 1 is the second child's report.
        assertEquals("https://portal.example/boletim?aluno=102", report.getLinks().get(1).getUrl());
        assertEquals("Boletim do Pedro", report.getLinks().get(1).getDescription());
    }

    @Test
    public void feedAndPendencies() throws Exception {
        // ",\"tipo\":0" is sent so the feed endpoint returns its full list for maria.
        List<AppVersion> feed = MensagemParser.mensagensFromFeed(maria("/api/mensagem/ultimas-noticias/v2", ",\"tipo\":0"));
        assertEquals(3, feed.size());
        // The feed's order matters: the party invitation is third and the news item second.
        AppVersion party = feed.get(2), news = feed.get(1);
        assertEquals("1001", party.getId());
        assertEquals("101", party.getStudentId());
        assertEquals(5, (int) party.getType());
        assertTrue(party.isApproved());                 // status APROVADA
        assertEquals("SN", party.getPossibleAnswers());
        assertTrue(party.getHasAttachment());
        // Attachments keep the server's order: a file first, then a link.
        assertEquals("LINK", party.getAttachments().get(1).getType());
        assertEquals("https://files.example/convite-festa.pdf", party.getAttachments().get(0).getPath());
        assertFalse(news.isApproved());
        assertTrue(feed.get(0).getAllUsers());            // todosUsuarios

        List<DailyRecord> pendencies = PendenciaParser.pendenciasFromJson(maria("/api/Agenda/Pendencias/v2", ""));
        assertEquals(2, pendencies.size());
        // A pendency's item is typed by what it refers to: a message here, an event in the next
        // entry.
        assertEquals("1001", ((AppVersion) pendencies.get(0).getItem()).getId());
        assertEquals("502", ((SchoolPeriod) pendencies.get(1).getItem()).getId());
        assertEquals("ENVIADA", pendencies.get(1).getStatus());
        // A live pendency expires after the moment it was created.
        assertTrue(pendencies.get(1).getExpiryDate().after(pendencies.get(1).getTimestamp()));

        // Backdating pendency 2's expiry to 2001 makes the next parse drop it, so the count goes
        // from 2 to 1.
        server.find("pendencias", "idPendencia", "2").put("dataExpiracaoPendencia", "2001-01-01T00:00:00");
        pendencies = PendenciaParser.pendenciasFromJson(maria("/api/Agenda/Pendencias/v2", ""));
        assertEquals(1, pendencies.size());             // expired ones are left out

        // One message without "tipo" makes the whole feed fail with JSONException, not only that
        // entry.
        server.find("mensagens", "idMensagem", "1002").remove("tipo");
        assertEquals("JSONException", outcome(MensagemParser::mensagensFromFeed,
                maria("/api/mensagem/ultimas-noticias/v2", ",\"tipo\":0")));
    }

    @Test
    public void agendaAndEventTypes() throws Exception {
        // The wide date range makes every stored event fall inside it.
        RecordLists agenda = AgendaParser.parseAgenda(maria("/api/Agenda/RecuperarAgenda",
                ",\"dataInicio\":\"2000-01-01T00:00:00\",\"dataFim\":\"2100-01-01T00:00:00\""));
        // Events maria created are split from those shared with her.
        assertEquals(1, agenda.getMyEvents().size());
        SchoolPeriod own = agenda.getMyEvents().get(0);
        assertEquals("503", own.getId());
        assertTrue(own.isOwnEvent());                  // isCriador
        assertTrue(own.isAllDay());                  // diaTodo
        assertEquals(3, agenda.getSharedEvents().size());
        SchoolPeriod trip = agenda.getSharedEvents().get(2);
        assertEquals("Passeio ao zoológico", trip.getTitle());
        assertEquals("Levar lanche e boné", trip.getDescription());
        assertEquals("Zoológico municipal", trip.getLocation());
        assertEquals("#43A047", trip.getColor());
        assertTrue(trip.isInvited());                 // isConvidado
        assertTrue(trip.getEndDate().after(trip.getStartDate()));
        assertEquals(1, trip.getAttachments().size());

        // Event details are fetched by id; event 501 has a place but no image yet.
        SchoolPeriod detail = EventParser.parseEventFromResponse(maria("/api/agenda/BuscarDetalhesEvento", ",\"idEvento\":501"));
        assertEquals("Auditório", detail.getLocation());
        assertFalse(detail.isOpenImage());              // no image
        // Adding an image URL on the server side shows that the next parse picks it up.
        server.find("eventos", "idEvento", "501").put("openImagemUrl", "https://files.example/reuniao.png");
        detail = EventParser.parseEventFromResponse(maria("/api/agenda/BuscarDetalhesEvento", ",\"idEvento\":501"));
        assertEquals("https://files.example/reuniao.png", detail.getImageUrl());

        // Event types come back in server order; the first has id "1".
        List<AccessToken> types = EventParser.parseEventTypes(maria("/api/Agenda/RecuperarTodosTiposDeEvento", ""));
        assertEquals(3, types.size());
        assertEquals("1", types.get(0).getId());
        assertEquals("#1E88E5", types.get(0).getColor());
        assertTrue(types.get(0).isLocationSupported());           // tipoEventoSuportaLocal
        assertFalse(types.get(0).isCreationAllowed());          // a parent may not create meetings
        assertTrue(types.get(2).isCreationAllowed());
    }

    @Test
    public void chat() throws Exception {
        // Conversations come back in the order asserted below, the first with id 301.
        List<Conversation> conversations = ConversationParser.parseConversations(maria("/api/conversa/recuperar-conversas/v1", ""));
        assertEquals(2, conversations.size());
        Conversation first = conversations.get(0);
        assertEquals(301, (int) first.getId());
        assertEquals(1, (int) first.getUnreadCount());      // unread count
        assertTrue(first.getActive());
        assertFalse(first.getUserCanDeactivate());                // only the creator may close it
        assertEquals("Professor Carlos", first.getDetails());

        // Messages of conversation 301, oldest first as asserted below.
        List<Grade> messages = MessageParser.parseMessages(maria("/api/conversa/recuperar-mensagens/v1", ",\"idConversa\":301"));
        assertEquals(2, messages.size());
        assertTrue(messages.get(0).getSentByUser());      // sent by maria
        Grade answer = messages.get(1);
        assertFalse(answer.getSentByUser());
        assertEquals(2, (int) answer.getId());
        assertEquals(301, (int) answer.getConversationId());
        assertEquals("Carlos Lima", answer.getSenderName());
    }

    @Test
    public void requisitions() throws Exception {
        // Requests come back in server order: 601 still waiting, then one with an attendant.
        List<RequestView> requests = RequestParser.parseRequests(maria("/api/atendimento/solicitacao/recuperar-solicitacoes/v1", ""));
        assertEquals(2, requests.size());
        RequestView waiting = requests.get(0), open = requests.get(1);
        assertEquals(601, waiting.getId());
        assertEquals("AGUARDANDO", waiting.getStatus());
        assertTrue(waiting.isUserRequester());               // usuarioSolicitante
        assertTrue(waiting.isCancelableByRequester());             // may be cancelled
        assertFalse(waiting.isUserAttendant());              // souAtendente
        assertEquals("Maria Souza", waiting.getRequester().getName());
        assertNull(waiting.getAttendant());
        assertEquals("Carlos Lima", open.getAttendant().getName());
        assertEquals("Ana Souza", waiting.getClient().getName());
        assertEquals(401, waiting.getChannel().getId());
        assertEquals("Secretaria", waiting.getChannel().getName());

        // Comments on request 602: a system entry first, then one by another user.
        List<RequestState> comments = CommentParser.parseComments(maria("/api/atendimento/solicitacao/recuperar-comentarios/v1", ",\"idSolicitacao\":602"));
        assertEquals(2, comments.size());
        assertEquals("SISTEMA", comments.get(0).getType());
        assertEquals("Carlos Lima", comments.get(1).getAuthor().getName());
        assertFalse(comments.get(1).isCreatedByUser());      // not written by maria

        // Channels are grouped: those sharing a category come back as one node with children, so
        // three channels give two entries.
        List<RequestNode> channels = ChannelParser.parseChannels(maria("/api/atendimento/canais/recuperar-canais/v1", ""));
        assertEquals(2, channels.size());               // 401 and 402 share a category
        // Which entry comes first is not assumed: the one with children is taken as the category.
        RequestNode category = channels.get(0).getChildren() != null ? channels.get(0) : channels.get(1);
        RequestNode single = channels.get(0) == category ? channels.get(1) : channels.get(0);
        assertEquals("Administrativo", category.getName());
        assertEquals(2, category.getChildren().size());
        assertEquals(403, single.getId());
        assertTrue(single.isAttachmentAllowed());                // permiteEnviarAnexo
        assertEquals(2, single.getClients().size());      // maria's two children
    }

    @Test
    public void errorStatusesBecomeTheServersCodedException() throws Exception {
        // Insertion order keeps the endpoints checked in the listed order; each key also names the
        // endpoint in a failed assert's message.
        Map<String, Parse> parsers = new LinkedHashMap<>();
        parsers.put("/api/Turma/RecuperarTurmasPorUsuario", TurmaParser::turmasFromResponse);
        parsers.put("/api/Turma/BuscaAlunosMinhasTurmas", AlunoParser::alunosFromResponse);
        parsers.put("/api/aluno/BuscaAlunosDoUsuario", StudentParser::parseStudents);
        parsers.put("/api/mensagem/recuperar-enviadas", MensagemListaParser::mensagensFromJson);
        parsers.put("/api/mensagem/ultimas-noticias/v2", MensagemParser::mensagensFromFeed);
        parsers.put("/api/Comunicacao/RecuperarAnexosMensagem", ArquivoParser::arquivosFromJson);
        parsers.put("/api/comunicacao/BuscarStatusMensagem", RespostaParser::respostaFromJson);
        parsers.put("/api/usuario/redefinir-senha/v1", BaseParser::getStatusOrThrow);
        parsers.put("/api/Agenda/Pendencias/v2", PendenciaParser::pendenciasFromJson);
        parsers.put("/api/Agenda/RecuperarAgenda", AgendaParser::parseAgenda);
        parsers.put("/api/agenda/BuscarDetalhesEvento", EventParser::parseEventFromResponse);
        parsers.put("/api/Agenda/RecuperarTodosTiposDeEvento", EventParser::parseEventTypes);
        parsers.put("/api/conversa/recuperar-permissoes/v1", PermissoesParser::permissoesFromJson);
        parsers.put("/api/conversa/recuperar-conversas/v1", ConversationParser::parseConversations);
        parsers.put("/api/conversa/recuperar-mensagens/v1", MessageParser::parseMessages);
        parsers.put("/api/atendimento/canais/recuperar-canais/v1", ChannelParser::parseChannels);
        parsers.put("/api/atendimento/solicitacao/recuperar-solicitacoes/v1", RequestParser::parseRequests);
        parsers.put("/api/atendimento/solicitacao/recuperar-comentarios/v1", CommentParser::parseComments);
        parsers.put("/api/atendimento/solicitacao/recuperar-respostas-padroes/v1", StandardAnswerParser::parseAnswers);
        // One body carries every parameter any listed endpoint reads, so the same body serves all
        // of them. The old and new passwords are equal.
        String ask = "\"tipo\":0,\"idTurma\":11,\"idMensagem\":1001,\"idEvento\":501,\"idConversa\":301,\"idSolicitacao\":602,"
                + "\"idCanal\":401,\"senhaAntiga\":\"prof4567\",\"senhaNova\":\"prof4567\"";
        // Each endpoint is called three times, first with carlos's token, then with no token, then
        // with a stale one.
        for (Map.Entry<String, Parse> p : parsers.entrySet()) {
            // With carlos's token, each endpoint is expected to parse cleanly.
            assertEquals(p.getKey(), "ok", outcome(p.getValue(), post(p.getKey(), "{\"token\":\"tok-carlos-2\"," + ask + "}")));
            // Without a token, each endpoint is expected to answer with code 555.
            assertEquals(p.getKey(), "555 Token não informado", outcome(p.getValue(), post(p.getKey(), "{" + ask + "}")));
            // A token the server does not know is expected to give code 999 on every endpoint.
            assertEquals(p.getKey(), "999 Sua sessão expirou, entre novamente",
                    outcome(p.getValue(), post(p.getKey(), "{\"token\":\"tok-velho\"," + ask + "}")));
        }
        // Maria's token is valid but not allowed for class 11, which gives code 1 rather than 555
        // or 999.
        assertEquals("1 Sem permissão para esta turma", outcome(AlunoParser::alunosFromResponse,
                maria("/api/Turma/BuscaAlunosMinhasTurmas", ",\"idTurma\":11")));
    }
}

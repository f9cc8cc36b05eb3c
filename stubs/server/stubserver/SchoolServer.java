/*
 * Serves the app's JSON API from one in-memory JSONObject. handle reads each request and serves
 * /arquivos/ files straight from disk; for every other path it passes the lowercased path and the
 * parsed body to dispatch while holding the server's lock. dispatch answers the few account calls
 * that need no session, then turns the body's token into a user object and routes to a handler
 * that reads or changes the top-level lists in data. The handlers share small helpers: s and strs
 * read values as text, all and find scan the lists, pub strips the private keys before anything is
 * sent, and ok or fail build the reply. Incremental syncs rely on tick, which hands out strictly
 * increasing milliseconds, so the stamps written by touch, seen and the list calls can be compared
 * as text.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the school app's HTTP API servers (api.service.example, api.school.example,
 * api.school-app.example, api.example), which cannot be had. It answers every path the app posts
 * to, whatever the host, matching paths case-insensitively. Every answer is
 * HTTP 200 JSON with "status" ("0" = success) and "mensagemRetorno"; the body "token" is checked
 * (absent: 555, unknown: 999). The data lives in memory in {@link #data}, loaded from
 * stubs/server/seed.json (or the system property escola.seed), and every answer is computed from
 * it and the request; what the app sends changes it.
 *
 * In a test: {@code SchoolServer s = SchoolServer.start(0); System.setProperty("escola.server", s.url()); ... s.stop();}
 * From a shell: {@code java -cp <test class path> stubserver.SchoolServer 8080 [seed.json]}.
 *
 * Data conventions: keys starting with "_" are the server's own and never sent; seed strings
 * "@N HH:mm" / "@NTHH:mm" are dates N days from today; "_alt" marks when an item last changed
 * (the sync timestamps compare against it; call {@link #touch} after changing an item by hand).
 */
public class SchoolServer implements HttpHandler {
    /**
     * A relative path, so it is resolved against the process's working directory, as the
     * /arquivos/ files in handle are.
     */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /**
     * Most items one page of sentMessages or feed returns; chatMessages uses the request's own
     * quantidade instead.
     */
    static final int PAGE = 20;
    /**
     * All three are fixed-width and zero-padded, so within one pattern String.compareTo orders
     * values by time; every cursor and "since" test in this class relies on that.
     */
    static final String T = "yyyy-MM-dd'T'HH:mm:ss", SP = "yyyy-MM-dd HH:mm:ss", ALT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /** All the server's data, as loaded from the seed and changed by the requests since. */
    public final JSONObject data;
    /** Every request that reached the server, as "path body". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer http;
    /**
     * Last value handed out by tick; it only grows and can run ahead of the wall clock.
     */
    private long clock;
    /**
     * Used only by newSecret to make generated passwords.
     */
    private final Random random = new Random();

    /**
     * Private: build instances through start, which also binds and starts the HTTP server.
     */
    private SchoolServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
    }

    /**
     * Port 0 lets the system pick a free port; read the chosen one back with port() or url().
     */
    public static SchoolServer start(int port) throws IOException {
        return start(port, System.getProperty("escola.seed", DEFAULT_SEED));
    }

    /**
     * The seed is read whole and its relative dates are expanded in place before the first request
     * is served, so every handler sees absolute dates. A malformed seed is rethrown as
     * IOException, so callers deal with one exception type.
     */
    public static SchoolServer start(int port, String seedFile) throws IOException {
        JSONObject seed;
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
            expandDates(seed);
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedFile, e);
        }
        // Binds to the loopback address only, and the single context "/" receives every path,
        // whatever host the app thinks it is talking to.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        SchoolServer server = new SchoolServer(http, seed);
        http.createContext("/", server);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * A delay of 0 stops at once without waiting for open exchanges; data stays in memory in this
     * object.
     */
    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        // Port and seed file are optional positional arguments; a port that is not a number fails
        // in Integer.parseInt before anything starts.
        SchoolServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("School server at " + server.url());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Every request is recorded before it is routed, file requests and failing ones included,
        // so a test can assert on what the app sent.
        requests.add(path + " " + body);
        if (path.startsWith("/arquivos/")) {   // the images and attachments the data names, as stored in stubs/server/arquivos
            java.nio.file.Path file = Paths.get("stubs/server", path);
            // A missing file and an empty file both give 404; a length of -1 tells the exchange
            // that no body follows.
            byte[] bytes = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            try (OutputStream os = exchange.getResponseBody()) { os.write(bytes); }
            return;
        }
        String out;
        // Every dispatch runs under this object's lock, so two requests never change data at the
        // same time; touch and tick lock the same monitor and are reentrant from here.
        synchronized (this) {
            try {
                // An empty body becomes an empty object, so every field reads as "" through s(); a
                // body that is not JSON throws and ends in the status -1 reply below.
                JSONObject in = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                // The path is lowercased and trailing slashes are dropped before routing, so
                // "/API/Login/" reaches the "/api/login" case.
                out = dispatch(path.toLowerCase(Locale.ROOT).replaceAll("/+$", ""), in).toString();
            } catch (Exception e) {
                // Any exception, including a list or object missing from the seed, becomes a
                // normal reply with status "-1" and the exception text; the app never sees an HTTP
                // error for an API call.
                out = "{\"status\":\"-1\",\"mensagemRetorno\":" + JSONObject.quote("Erro no servidor: " + e) + "}";
            }
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Always HTTP 200: success and failure are told apart only by the "status" field.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    JSONObject dispatch(String p, JSONObject in) throws JSONException {
        // Only these four paths work without a session; they are matched before the token check.
        switch (p) {
            case "/api/login": return login(in);
            case "/api/acessomovel/solicitarnovasenha": return newPassword(in);
            case "/api/usuario/buscarparametrocadastroexterno":
                // pub drops the config's "_" keys, such as "_menus", which register keeps for new
                // users only.
                return putAll(ok("Parâmetros do cadastro"), pub(data.getJSONObject("cadastro")));
            case "/api/usuario/cadastrarusuarioexterno": return register(in);
        }
        String token = s(in, "token");
        // The token is checked before the second switch, so an unknown path sent without a token
        // gives 555 rather than -1.
        if (token.isEmpty()) return fail("555", "Token não informado");
        JSONObject u = find("usuarios", "token", token);
        if (u == null) return fail("999", "Sua sessão expirou, entre novamente");
        switch (p) {
            case "/api/usuario/redefinir-senha/v1": return changePassword(u, in);
            case "/api/push/atualizardados":
                // Both values are stored as text, exactly as sent, on the user object.
                u.put("pushDeviceID", s(in, "pushDeviceID")).put("receberPush", s(in, "receberPush"));
                return ok("Dados de push atualizados");
            case "/api/turma/recuperarturmasporusuario": return classes(u);
            case "/api/turma/buscaalunosminhasturmas": return classStudents(u, in);
            case "/api/mensagem/enviar/v1": return sendMessage(u, in);
            case "/api/mensagem/recuperar-enviadas": return sentMessages(u, in);
            case "/api/mensagem/ultimas-noticias/v2": return feed(u, in);
            case "/api/comunicacao/recuperaranexosmensagem": return attachments(in);
            case "/api/comunicacao/buscarstatusmensagem": return itemStatus(u, in, false);
            case "/api/agenda/buscarstatusevento": return itemStatus(u, in, true);
            case "/api/comunicacao/atualizarstatusmensagem": return answer(u, in, false);
            case "/api/agenda/atualizarstatusevento": return answer(u, in, true);
            case "/api/agenda/pendencias/v2": return pendencies(u, in);
            case "/api/agenda/adicionarevento": return addEvent(u, in);
            case "/api/agenda/editarevento": return changeEvent(u, in, false);
            case "/api/agenda/excluirevento": return changeEvent(u, in, true);
            case "/api/conversa/recuperar-permissoes/v1":
                // A user without "permissoes" gets a plain success with no permission fields,
                // because putAll skips a null source.
                return putAll(ok("Permissões"), u.optJSONObject("permissoes"));
            case "/api/agenda/recuperaragenda": return agenda(u, in);
            case "/api/atendimento/canais/recuperar-canais/v1": return channels(u);
            case "/api/atendimento/solicitacao/recuperar-solicitacoes/v1":
                return requisitionList(u, null, s(in, "timestamp"));
            case "/api/atendimento/solicitacao/recuperar-comentarios/v1": return comments(u, in, null);
            case "/api/atendimento/solicitacao/comentar/v1": return comment(u, in);
            case "/api/atendimento/solicitacao/criar-solicitacao/v1": return createRequisition(u, in);
            case "/api/atendimento/solicitacao/alterar-status/v1": return changeStatus(u, in);
            case "/api/atendimento/solicitacao/recuperar-respostas-padroes/v1": return standardAnswers(in);
            case "/api/conversa/recuperar-mensagens/v1": return chatMessages(u, in);
            case "/api/conversa/enviar-mensagem/v1": return sendChat(u, in);
            case "/api/agenda/recuperartodostiposdeevento": return eventTypes(u);
            case "/api/agenda/buscardetalhesevento": return eventDetails(u, in);
            case "/api/aluno/buscaalunosdousuario": return students(u);
            case "/api/conversa/recuperar-conversas/v1": return conversations(u, in);
            case "/api/menu/recuperarmenusporusuario":
                return ok("Menus").put("menus", u.optJSONArray("menus") == null ? new JSONArray() : u.getJSONArray("menus"));
            // Unknown paths still get HTTP 200, with status "-1" and the path in the message.
            default: return fail("-1", "Endereço desconhecido: " + p);
        }
    }

    // ---- account ----

    JSONObject login(JSONObject in) throws JSONException {
        // The login field matches either the user's login or e-mail, ignoring case; the password
        // must match exactly.
        String login = s(in, "login"), password = s(in, "senha");
        if (login.isEmpty() || password.isEmpty()) return fail("2", "Informe o login e a senha");
        JSONObject u = userByLogin(login);
        // An unknown user and a wrong password give the same message, so the reply does not tell
        // which one failed.
        if (u == null || !s(u, "senha").equals(password)) return fail("2", "Login ou senha inválidos");
        // A token is issued only when the user has none, so later logins, from any device, reuse
        // the same token and earlier sessions stay valid.
        if (s(u, "token").isEmpty()) u.put("token", UUID.randomUUID().toString());
        u.put("ultimoAcesso", now()).put("idDispositivo", s(in, "idDispositivo")).put("versaoApp", s(in, "versaoApp"));
        // The id is taken with opt, so it keeps the type it has in the seed, number or text.
        return ok("Login realizado").put("token", s(u, "token")).put("nome", s(u, "nome")).put("email", s(u, "email")).put("id", u.opt("id"));
    }

    JSONObject newPassword(JSONObject in) throws JSONException {
        String login = s(in, "loginOuEmail");
        if (login.isEmpty()) return fail("2", "Informe o login ou o e-mail");
        JSONObject u = userByLogin(login);
        if (u == null) return fail("2", "Usuário não encontrado");
        // The new password is only stored in data; a test can read it from the user in
        // data.usuarios. The old password stops working at once.
        u.put("senha", newSecret());
        return ok("Uma nova senha foi enviada para " + s(u, "email"));
    }

    JSONObject register(JSONObject in) throws JSONException {
        JSONObject config = data.getJSONObject("cadastro");
        // The config flag is read with flag(), so "N", "FALSE", "0" or a missing value all turn
        // registration off.
        if (!flag(s(config, "cadastroExternoHabilitado"))) return fail("6", s(config, "mensagemCadastroDesabilitado"));
        String name = s(in, "nome"), email = s(in, "email");
        if (name.isEmpty() || email.isEmpty()) return fail("2", "Informe o nome e o e-mail");
        // userByLogin checks both login and e-mail, so the new e-mail is refused if it equals any
        // user's login as well.
        if (userByLogin(email) != null) return fail("6", "Este e-mail já está cadastrado");
        // The e-mail doubles as login, the token starts empty so the first login issues one, and
        // the menus are copied through toString so later changes to one user's menus leave the
        // config and other users untouched. Profile EXTERNO can create events only of types that
        // list it in "_perfis".
        JSONObject u = new JSONObject().put("id", nextId("usuarios", "id")).put("nome", name).put("email", email).put("login", email)
                .put("senha", newSecret()).put("token", "").put("perfil", "EXTERNO").put("foto", "")
                .put("telefoneFixo", s(in, "telefoneFixo")).put("telefoneCelular", s(in, "telefoneCelular"))
                .put("observacoes", s(in, "observacoes")).put("alunos", new JSONArray()).put("turmas", new JSONArray())
                .put("permissoes", new JSONObject().put("permitidoConversa", "N"))
                .put("menus", config.optJSONArray("_menus") == null ? new JSONArray() : new JSONArray(config.getJSONArray("_menus").toString()));
        list("usuarios").put(u);
        return ok("Cadastro realizado. A senha de acesso foi enviada para " + email);
    }

    JSONObject changePassword(JSONObject u, JSONObject in) throws JSONException {
        // A missing "senhaAntiga" reads as "", so it matches only a user whose stored password is
        // empty.
        if (!s(u, "senha").equals(s(in, "senhaAntiga"))) return fail("2", "A senha atual não confere");
        // Checked after the old password, so a wrong old password is reported first; an absent
        // "senhaNova" has length 0 and fails here.
        if (s(in, "senhaNova").length() < 6) return fail("2", "A nova senha deve ter ao menos 6 caracteres");
        u.put("senha", s(in, "senhaNova"));
        return ok("Senha alterada");
    }

    // ---- classes, students, messages ----

    JSONObject classes(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        // Class ids are compared as text, so a class with numeric id 7 matches the user's entry
        // "7".
        for (JSONObject t : all("turmas")) if (strs(u.optJSONArray("turmas")).contains(s(t, "id"))) out.put(pub(t));
        return ok("Turmas").put("turmas", out);
    }

    JSONObject classStudents(JSONObject u, JSONObject in) throws JSONException {
        String classId = s(in, "idTurma");
        // Only classes listed on the user may be read; the reply does not say whether the class
        // exists.
        if (!strs(u.optJSONArray("turmas")).contains(classId)) return fail("1", "Sem permissão para esta turma");
        JSONArray out = new JSONArray();
        for (JSONObject a : all("alunos")) {
            if (!s(a, "idTurma").equals(classId)) continue;
            JSONObject o = new JSONObject().put("id", a.opt("id")).put("nome", s(a, "nome")).put("idTurma", a.opt("idTurma"))
                    .put("sexo", s(a, "sexo")).put("urlPublica", s(a, "foto")).put("registroAcademico", s(a, "registroAcademico"));
            // Messages are walked newest first, and the loop stops at the first one sent to this
            // student, so the last-activity fields describe the most recent message; a student
            // with none gets neither field.
            for (JSONObject m : sorted(all("mensagens"), "data", true))
                if (strs(m.optJSONArray("_alunos")).contains(s(a, "id"))) {
                    o.put("dataUltimaAtividade", s(m, "data")).put("msgUltimaAtividade", s(m, "sumario"));
                    break;
                }
            out.put(o);
        }
        return ok("Alunos").put("alunos", out);
    }

    JSONObject students(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray().put(new JSONObject().put("idAluno", "0").put("nomeAluno", "Todos").put("sexo", "").put("possuiChat", "N"));
        for (JSONObject a : all("alunos"))
            if (strs(u.optJSONArray("alunos")).contains(s(a, "id")))
                out.put(new JSONObject().put("idAluno", s(a, "id")).put("nomeAluno", s(a, "nome")).put("sexo", s(a, "sexo")).put("possuiChat", s(a, "possuiChat")));
        return ok("Alunos").put("alunos", out);
    }

    JSONObject sendMessage(JSONObject u, JSONObject in) throws JSONException {
        // Only users linked to at least one class may send; parents, who have students but no
        // classes, are refused.
        if (strs(u.optJSONArray("turmas")).isEmpty()) return fail("1", "Usuário sem permissão para enviar mensagens");
        if (s(in, "sumario").isEmpty() || s(in, "corpo").isEmpty()) return fail("2", "Informe o título e o texto");
        JSONArray to = in.optJSONArray("destinatarios");
        Set<String> targets = new HashSet<>();
        // A TURMA recipient matches students by class id, any other type by registroAcademico; the
        // set keeps a student reached twice, as by class and by record, only once.
        for (int i = 0; to != null && i < to.length(); i++) {
            JSONObject d = to.getJSONObject(i);
            boolean isClass = "TURMA".equals(s(d, "tipoDestinatario"));
            for (JSONObject a : all("alunos"))
                if (s(a, isClass ? "idTurma" : "registroAcademico").equals(s(d, "identificador"))) targets.add(s(a, "id"));
        }
        if (targets.isEmpty()) return fail("2", "Nenhum destinatário válido");
        // "SEM_RESPOSTA" is stored as an empty answer type, which is what skips the pendencies
        // below.
        String answerType = "SEM_RESPOSTA".equals(s(in, "tipoResposta")) ? "" : s(in, "tipoResposta");
        int id = nextId("mensagens", "idMensagem");
        // Every message sent through the API gets tipo 5; the raw recipient list is kept under
        // "_destinatarios" and never returned.
        list("mensagens").put(new JSONObject().put("idMensagem", id).put("_alunos", new JSONArray(targets)).put("tipo", 5)
                .put("tipoMensagem", s(in, "tipoMensagem")).put("sumario", s(in, "sumario")).put("corpoMensagem", s(in, "corpo"))
                .put("data", now()).put("remetente", s(u, "nome")).put("_remetente", s(u, "email"))
                .put("possiveisRespostas", answerType).put("_destinatarios", to));
        int days = in.optInt("diasEsperandoResposta");
        // Each user whose own students overlap the targets gets one pendency; class membership
        // does not count here. nextId is called after each put, so ids keep increasing inside the
        // loop.
        if (!answerType.isEmpty())   // a message that asks for an answer is a pendency of each family reached
            for (JSONObject parent : all("usuarios"))
                if (!Collections.disjoint(strs(parent.optJSONArray("alunos")), targets))
                    list("pendencias").put(new JSONObject().put("idPendencia", nextId("pendencias", "idPendencia"))
                            .put("_usuario", s(parent, "email")).put("idMensagem", id).put("timestamp", now())
                            .put("dataExpiracaoPendencia", days > 0 ? fmt(T, System.currentTimeMillis() + days * 86400000L) : ""));
        return ok("Mensagem enviada para " + targets.size() + " aluno(s)");
    }

    JSONObject sentMessages(JSONObject u, JSONObject in) throws JSONException {
        // tipo 2 asks for the page older than dataUltimaMensagem; any other tipo starts again from
        // the newest message.
        String cursor = in.optInt("tipo") == 2 ? s(in, "dataUltimaMensagem") : "";
        JSONArray out = new JSONArray();
        for (JSONObject m : sorted(all("mensagens"), "data", true)) {
            // Only messages this user sent, matched by e-mail, count; with a cursor only those
            // strictly older than it are kept.
            if (!s(m, "_remetente").equals(s(u, "email")) || (!cursor.isEmpty() && s(m, "data").compareTo(cursor) >= 0)) continue;
            if (out.length() >= PAGE) break;
            out.put(new JSONObject().put("idMensagem", m.opt("idMensagem")).put("sumario", s(m, "sumario")).put("corpo", s(m, "corpoMensagem"))
                    .put("data", s(m, "data")).put("descricaoStatus", "Enviada").put("urlFoto", s(u, "foto"))
                    .put("nomeRemetente", s(m, "remetente")).put("idTipoMensagem", m.optInt("tipo")));
        }
        return ok("Mensagens enviadas").put("mensagens", out);
    }

    JSONObject feed(JSONObject u, JSONObject in) throws JSONException {
        int kind = in.optInt("tipo");
        String cursor = s(in, "dataHora"), student = s(in, "idAluno");
        Set<String> types = strs(in.optJSONArray("filtrosIdsTiposAtividades"));
        JSONArray out = new JSONArray();
        for (JSONObject m : sorted(all("mensagens"), "data", true)) {
            // via is null when the user cannot see the message, "" when it is for everyone,
            // otherwise the student through whom it reached them.
            String via = reach(m, u);
            // An idAluno of "" or "0" means all students. A message for everyone passes any
            // student filter: with idAluno "12", a message reached via "15" is skipped but one
            // reached via "" is kept.
            if (via == null || (!student.isEmpty() && !student.equals("0") && !via.isEmpty() && !student.equals(via))) continue;
            if (!types.isEmpty() && !types.contains(s(m, "tipo"))) continue;
            // Newer-than syncs compare the change date, falling back to the send date, so an
            // edited older message is sent again.
            String changed = s(m, "dataAlteracao").isEmpty() ? s(m, "data") : s(m, "dataAlteracao");
            // tipo 1 returns everything changed strictly after the cursor with no page limit; tipo
            // 2 returns one page strictly older than the cursor by send date; any other tipo
            // returns the newest page.
            if (kind == 1 && !cursor.isEmpty() && changed.compareTo(cursor) <= 0) continue;
            if (kind == 2 && !cursor.isEmpty() && s(m, "data").compareTo(cursor) >= 0) continue;
            if (kind != 1 && out.length() >= PAGE) break;
            out.put(messageOut(m, u));
        }
        return ok("Notícias").put("feed", out);
    }

    JSONObject attachments(JSONObject in) throws JSONException {
        String id = s(in, "idMensagem");
        JSONObject item = find("mensagens", "idMensagem", id);
        // Messages are searched first, so when a message and an event share an id the message's
        // files are returned.
        if (item == null) item = find("eventos", "idEvento", id);
        if (item == null) return fail("2", "Mensagem não encontrada");
        return ok("Anexos").put("arquivos", item.optJSONArray("arquivos") == null ? new JSONArray() : item.getJSONArray("arquivos"));
    }

    JSONObject itemStatus(JSONObject u, JSONObject in, boolean event) throws JSONException {
        JSONObject item = event ? find("eventos", "idEvento", s(in, "idEvento")) : find("mensagens", "idMensagem", s(in, "idMensagem"));
        if (item == null) return fail("2", event ? "Evento não encontrado" : "Mensagem não encontrada");
        String answer = answerOf(item, u);
        // An unanswered item gives success without a "resposta" key.
        return answer.isEmpty() ? ok("Sem resposta") : ok("Resposta").put("resposta", answer);
    }

    JSONObject answer(JSONObject u, JSONObject in, boolean event) throws JSONException {
        String key = event ? "idEvento" : "idMensagem", id = s(in, key), answer = s(in, "resposta");
        JSONObject item = find(event ? "eventos" : "mensagens", key, id);
        if (item == null) return fail("2", event ? "Evento não encontrado" : "Mensagem não encontrada");
        if (answer.isEmpty()) return fail("2", "Informe a resposta");
        if (item.optJSONObject("_respostas") == null) item.put("_respostas", new JSONObject());
        // Answers are kept per user e-mail, so a second answer replaces the first.
        item.getJSONObject("_respostas").put(s(u, "email"), answer);
        for (JSONObject p : all("pendencias"))
            if (s(p, "_usuario").equals(s(u, "email")) && s(p, key).equals(id)) p.put("timestamp", now());
        return ok("Resposta registrada");
    }

    JSONObject pendencies(JSONObject u, JSONObject in) throws JSONException {
        String since = s(in, "timestamp");
        JSONArray out = new JSONArray();
        for (JSONObject p : all("pendencias")) {
            // An empty "since" sorts before every timestamp, so a call without one returns all of
            // the user's pendencies; otherwise those stamped at or after it.
            if (!s(p, "_usuario").equals(s(u, "email")) || s(p, "timestamp").compareTo(since) < 0) continue;
            boolean isMessage = !s(p, "idMensagem").isEmpty();
            JSONObject item = isMessage ? find("mensagens", "idMensagem", s(p, "idMensagem")) : find("eventos", "idEvento", s(p, "idEvento"));
            // Pendencies whose message or event no longer exists in data are left out.
            if (item == null) continue;
            JSONObject o = pub(p);
            // A stored status such as EXCLUIDA, set when an event is deleted, wins; otherwise the
            // status is worked out from whether this user has answered.
            if (s(o, "statusPendencia").isEmpty()) o.put("statusPendencia", answerOf(item, u).isEmpty() ? "ENVIADA" : "FINALIZADA");
            // Message pendencies carry the message under "mensagem", event ones the event under
            // "convite".
            out.put(o.put(isMessage ? "mensagem" : "convite", isMessage ? messageOut(item, u) : eventOut(item, u)));
        }
        return ok("Pendências").put("pendencias", out);
    }

    /** The student through whom u sees message m, "" when it is for everyone, null when u does not see it. */
    String reach(JSONObject m, JSONObject u) {
        Set<String> mine = studentsOf(u);
        // Students are tried in the order of the message's "_alunos", so the first one the user
        // follows is the one reported.
        for (String a : strs(m.optJSONArray("_alunos"))) if (mine.contains(a)) return a;
        return flag(s(m, "todosUsuarios")) ? "" : null;
    }

    JSONObject messageOut(JSONObject m, JSONObject u) throws JSONException {
        JSONObject o = pub(m);
        String via = reach(m, u);
        // idAluno is added only when the message reached the user through a student.
        if (via != null && !via.isEmpty()) o.put("idAluno", via);
        JSONArray files = m.optJSONArray("arquivos");
        o.put("temAnexo", yn(files != null && files.length() > 0));
        // Every message sent out has a dataAlteracao, falling back to its send date, which is what
        // the feed's tipo 1 cursor compares against.
        if (s(o, "dataAlteracao").isEmpty()) o.put("dataAlteracao", s(m, "data"));
        return o;
    }

    // ---- calendar ----

    JSONObject agenda(JSONObject u, JSONObject in) throws JSONException {
        // Only the date part of each bound is used, and both are inclusive; an empty bound is
        // open.
        String from = day(s(in, "dataInicio")), to = day(s(in, "dataFim"));
        Set<String> types = strs(in.optJSONArray("idsTipoEvento"));
        JSONArray mine = new JSONArray(), shared = new JSONArray();
        for (JSONObject e : sorted(all("eventos"), "dataInicial", false)) {
            // Deleted events (any status other than "0"), events the user does not see and events
            // of unrequested types are dropped.
            if (!"0".equals(status(e)) || !sees(e, u) || (!types.isEmpty() && !types.contains(s(e, "idTipoEvento")))) continue;
            // An event is kept when it overlaps the range: it starts on or before the last day and
            // ends on or after the first. With days 05 to 10, an event from 03 to 06 is kept and
            // one ending on 04 is not.
            if ((!to.isEmpty() && day(s(e, "dataInicial")).compareTo(to) > 0) || (!from.isEmpty() && day(end(e)).compareTo(from) < 0)) continue;
            // The user's own events go to meusEventos; an event tied to one student, or any event
            // for a user who follows no students, is listed once under the shared agendas; a
            // general event is repeated once per followed student, in sorted id order, each copy
            // carrying that student's idAluno.
            if (isCreator(e, u) || !s(e, "idAluno").isEmpty() || studentsOf(u).isEmpty()) (isCreator(e, u) ? mine : shared).put(eventOut(e, u));
            else for (String a : new java.util.TreeSet<>(studentsOf(u))) shared.put(eventOut(e, u).put("idAluno", a)); // a shared agenda is a student's: once per student
        }
        return ok("Agenda").put("meusEventos", mine).put("eventosAgendasCompartilhadasComigo", shared);
    }

    JSONObject eventTypes(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        // The creation flag depends on the type's "_perfis" containing the user's profile.
        for (JSONObject t : all("tiposEvento")) out.put(pub(t).put("usuarioTemPermissaoCriarEvento", yn(canCreate(t, u))));
        return ok("Tipos de evento").put("tiposEvento", out);
    }

    JSONObject eventDetails(JSONObject u, JSONObject in) throws JSONException {
        JSONObject e = find("eventos", "idEvento", s(in, "idEvento"));
        // An event the user may not see gets the same reply as a missing one; a deleted event is
        // still returned, with statusEvento "1".
        if (e == null || !sees(e, u)) return fail("2", "Evento não encontrado");
        return ok("Evento").put("evento", eventOut(e, u));
    }

    JSONObject addEvent(JSONObject u, JSONObject in) throws JSONException {
        JSONObject type = find("tiposEvento", "idTipo", s(in, "idTipoEvento"));
        if (type == null) return fail("2", "Tipo de evento inválido");
        // Permission is checked on the requested type before any field is read.
        if (!canCreate(type, u)) return fail("1", "Sem permissão para criar eventos deste tipo");
        // The new event has no idAluno and no "_todos", so sees() lets only its creator see it.
        JSONObject e = new JSONObject().put("idEvento", nextId("eventos", "idEvento")).put("statusEvento", "0").put("_criador", s(u, "email"));
        // Nothing is added to data until validation passes, so a refused event does not use up an
        // id.
        String error = fillEvent(e, in);
        if (error != null) return fail("2", error);
        list("eventos").put(e);
        return eventAnswer(e, u, "Evento criado");
    }

    JSONObject changeEvent(JSONObject u, JSONObject in, boolean delete) throws JSONException {
        JSONObject e = find("eventos", "idEvento", s(in, "idEvento"));
        // Deleted events count as missing, so an event can be deleted only once.
        if (e == null || !"0".equals(status(e))) return fail("2", "Evento não encontrado");
        if (!isCreator(e, u)) return fail("1", "Só quem criou o evento pode alterá-lo");
        if (delete) {
            // Deletion only changes the status to "1"; the event stays in data and is filtered out
            // by agenda.
            e.put("statusEvento", "1").put("timestamp", now());
            for (JSONObject p : all("pendencias"))
                if (s(p, "idEvento").equals(s(e, "idEvento"))) p.put("statusPendencia", "EXCLUIDA").put("timestamp", now());
            return eventAnswer(e, u, "Evento excluído");
        }
        // The edit is applied to a copy made through toString, so a validation error leaves the
        // stored event untouched; only a valid result is copied back by putAll, which never
        // removes keys.
        JSONObject changed = new JSONObject(e.toString());
        String error = fillEvent(changed, in);
        if (error != null) return fail("2", error);
        putAll(e, changed);
        return eventAnswer(e, u, "Evento alterado");
    }

    /** Copies the fields the app sends to add or edit an event into e; returns an error text or null. */
    String fillEvent(JSONObject e, JSONObject in) throws JSONException {
        // A key sent with an empty value overwrites the stored one, so "titulo": "" clears the
        // title and fails below.
        for (String k : new String[]{"titulo", "descricao", "local", "idTipoEvento", "diaTodo"}) if (in.has(k)) e.put(k, s(in, k));
        // Dates are normalised by date(); an absent or empty date keeps the stored value.
        for (String k : new String[]{"dataInicial", "dataFinal"}) if (!s(in, k).isEmpty()) e.put(k, date(s(in, k)));
        if (s(e, "titulo").isEmpty()) return "Informe o título do evento";
        if (s(e, "dataInicial").isEmpty()) return "Informe a data do evento";
        // With no dataFinal, end() returns the start, so a one-moment event passes.
        if (end(e).compareTo(s(e, "dataInicial")) < 0) return "A data final é anterior à inicial";
        JSONObject type = find("tiposEvento", "idTipo", s(e, "idTipoEvento"));
        if (type == null) return "Tipo de evento inválido";
        // The colour is copied from the type on every save, so changing the type changes the
        // colour.
        e.put("corEvento", s(type, "cor")).put("timestamp", now());
        return null;
    }

    JSONObject eventAnswer(JSONObject e, JSONObject u, String message) throws JSONException {
        JSONObject o = eventOut(e, u);
        // The same event object is returned under both keys.
        return ok(message).put("meusEventos", new JSONArray().put(o)).put("eventos", new JSONArray().put(o));
    }

    JSONObject eventOut(JSONObject e, JSONObject u) throws JSONException {
        JSONObject o = pub(e);
        boolean mine = isCreator(e, u);
        // Only the creator may edit; a non-creator counts as invited when "_convite" is set.
        // dataFinal is always filled, with the start when the event has none.
        o.put("statusEvento", status(e)).put("isCriador", yn(mine)).put("isEditavel", yn(mine))
                .put("isConvidado", yn(!mine && flag(s(e, "_convite")))).put("dataFinal", end(e));
        if (s(o, "corEvento").isEmpty()) {
            JSONObject type = find("tiposEvento", "idTipo", s(e, "idTipoEvento"));
            // Events without a stored colour take their type's colour, or grey when the type no
            // longer exists.
            o.put("corEvento", type == null ? "#9E9E9E" : s(type, "cor"));
        }
        String answer = answerOf(e, u);
        if (!answer.isEmpty()) o.put("resposta", answer);
        return o;
    }

    boolean sees(JSONObject e, JSONObject u) {
        // An event with an empty idAluno is seen only by its creator or through "_todos".
        return isCreator(e, u) || flag(s(e, "_todos")) || studentsOf(u).contains(s(e, "idAluno"));
    }

    boolean isCreator(JSONObject e, JSONObject u) {
        return s(e, "_criador").equals(s(u, "email"));
    }

    boolean canCreate(JSONObject type, JSONObject u) {
        return strs(type.optJSONArray("_perfis")).contains(s(u, "perfil"));
    }

    /**
     * A missing status counts as "0", the active state.
     */
    static String status(JSONObject e) {
        return s(e, "statusEvento").isEmpty() ? "0" : s(e, "statusEvento");
    }

    static String end(JSONObject e) {
        return s(e, "dataFinal").isEmpty() ? s(e, "dataInicial") : s(e, "dataFinal");
    }

    /** Accepts yyyy-MM-dd, yyyy-MM-dd HH:mm[:ss] and yyyy-MM-dd'T'HH:mm[:ss]; gives yyyy-MM-dd'T'HH:mm:ss. */
    static String date(String v) {
        v = v.trim().replace(' ', 'T');
        // The result depends only on length after trimming and turning the space into 'T': 10
        // characters (yyyy-MM-dd) get "T00:00:00", 16 (yyyy-MM-dd HH:mm) get ":00", and any other
        // length is returned as it is.
        return v.length() == 10 ? v + "T00:00:00" : v.length() == 16 ? v + ":00" : v;
    }

    static String day(String v) {
        // The first 10 characters, the yyyy-MM-dd part; shorter text, including "", is returned as
        // it is.
        return v.length() >= 10 ? v.substring(0, 10) : v;
    }

    // ---- chat ----

    JSONObject conversations(JSONObject u, JSONObject in) throws JSONException {
        String since = s(in, "timestamp");
        JSONArray out = new JSONArray();
        for (JSONObject c : all("conversas")) {
            // Non-members are always skipped; with a non-empty "since", conversations whose "_alt"
            // is not strictly later are skipped too. A conversation never touched has an empty
            // "_alt" and is returned only when no "since" is sent.
            if (!strs(c.optJSONArray("_membros")).contains(s(u, "email")) || s(c, "_alt").compareTo(since) <= 0 && !since.isEmpty()) continue;
            JSONObject unread = c.optJSONObject("_naoLidas");
            out.put(pub(c).put("totalMensagensNaoLidas", unread == null ? 0 : unread.optInt(s(u, "email")))
                    .put("usuarioPodeInativar", yn(s(c, "idCriador").equals(s(u, "id"))))
                    .put("usuarioPodeAprovarMensagens", "N").put("totalMensagensAguardandoAprovacao", 0));
        }
        // The stamp is taken after the scan, and tick only grows, so any later change gets a later
        // "_alt" and is returned by the next call that passes this timestamp back.
        return ok("Conversas").put("conversas", out).put("timestamp", stamp());
    }

    JSONObject conversation(JSONObject u, JSONObject in) {
        JSONObject c = find("conversas", "id", s(in, "idConversa"));
        // Inactive conversations count as unavailable, so reading and sending both fail with 5.
        return c != null && strs(c.optJSONArray("_membros")).contains(s(u, "email")) && flag(s(c, "ativo")) ? c : null;
    }

    JSONObject chatMessages(JSONObject u, JSONObject in) throws JSONException {
        JSONObject c = conversation(u, in);
        if (c == null) return fail("5", "Conversa não disponível");
        int kind = in.optInt("tipoPaginacao"), size = in.optInt("quantidade", 15);
        String cursor = s(in, "timestamp");
        List<JSONObject> page = new ArrayList<>();
        // Messages are walked oldest first. tipoPaginacao 1 keeps those strictly newer than the
        // cursor, 2 those strictly older; an empty cursor keeps all.
        for (JSONObject m : sorted(all("mensagensChat"), "data", false)) {
            if (!s(m, "idConversa").equals(s(c, "id"))) continue;
            if (!cursor.isEmpty() && (kind == 1 && s(m, "data").compareTo(cursor) <= 0 || kind == 2 && s(m, "data").compareTo(cursor) >= 0)) continue;
            page.add(m);
        }
        // Except for tipo 1, only the newest quantidade (default 15) are kept, still oldest first:
        // of 40 older messages, the last 15 are returned.
        if (kind != 1 && page.size() > size) page = page.subList(page.size() - size, page.size());
        JSONArray out = new JSONArray();
        for (JSONObject m : page) out.put(chatOut(m, u));
        JSONObject unread = c.optJSONObject("_naoLidas");
        // Reading clears this user's unread count and touches the conversation, so the next
        // incremental conversations call returns the zero; it is touched only when the count was
        // above zero.
        if (unread != null && unread.optInt(s(u, "email")) > 0) touch(c).getJSONObject("_naoLidas").put(s(u, "email"), 0);
        return ok("Mensagens").put("mensagens", out);
    }

    JSONObject sendChat(JSONObject u, JSONObject in) throws JSONException {
        JSONObject c = conversation(u, in);
        if (c == null) return fail("5", "Conversa não disponível");
        if (s(in, "mensagem").trim().isEmpty()) return fail("2", "Digite a mensagem");
        // One tick serves both date fields, so they are always equal.
        String when = now();
        JSONObject m = new JSONObject().put("idMensagem", nextId("mensagensChat", "idMensagem")).put("idConversa", c.opt("id"))
                .put("corpo", s(in, "mensagem")).put("data", when).put("dataEnvio", when).put("_remetente", s(u, "email"))
                .put("status", 1).put("statusMensagemString", "Enviada");
        list("mensagensChat").put(m);
        if (c.optJSONObject("_naoLidas") == null) c.put("_naoLidas", new JSONObject());
        JSONObject unread = c.getJSONObject("_naoLidas");
        for (String member : strs(c.optJSONArray("_membros")))
            if (!member.equals(s(u, "email"))) unread.put(member, unread.optInt(member) + 1);
        touch(c).put("dataUltimaAtividade", when).put("dadosComplementares", s(in, "mensagem")); // the list's last-message line
        return ok("Mensagem enviada").put("mensagens", new JSONArray().put(chatOut(m, u)));
    }

    JSONObject chatOut(JSONObject m, JSONObject u) throws JSONException {
        // An unknown sender gives id 0 and empty name and photo, since s(null, ...) reads as "".
        JSONObject from = find("usuarios", "email", s(m, "_remetente"));
        return pub(m).put("enviadaPeloUsuarioAutenticado", yn(s(m, "_remetente").equals(s(u, "email"))))
                .put("idUsuarioRemetente", from == null ? 0 : from.optInt("id")).put("nomeRemetente", s(from, "nome"))
                .put("openUrlFoto", s(from, "foto")).put("mensagemSistema", yn(flag(s(m, "mensagemSistema"))));
    }

    // ---- requisitions ----

    JSONObject channels(JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject ch : all("canais")) {
            JSONArray clients = new JSONArray();
            // Every channel lists the same clients: all the user's own students, looked up again
            // for each channel.
            for (String id : strs(u.optJSONArray("alunos"))) clients.put(studentDetail(id));
            out.put(pub(ch).put("clientes", clients));
        }
        return ok("Canais").put("canais", out);
    }

    JSONObject studentDetail(String id) throws JSONException {
        JSONObject a = find("alunos", "id", id);
        if (a == null) return null;
        JSONObject t = find("turmas", "id", s(a, "idTurma"));
        // org.json's put with a null value removes the key, so a student whose class is missing is
        // sent without a "turma" key rather than with null.
        return new JSONObject().put("id", a.opt("id")).put("nome", s(a, "nome")).put("openUrlFoto", s(a, "foto")).put("sexo", s(a, "sexo"))
                .put("turma", t == null ? null : new JSONObject().put("id", t.opt("id")).put("nome", s(t, "nome"))
                        .put("unidade", s(t, "unidade")).put("turno", s(t, "turno")).put("serie", s(t, "serie")));
    }

    boolean isAttendant(JSONObject r, JSONObject u) {
        JSONObject ch = find("canais", "id", s(r, "idCanal"));
        // Attendants are listed by e-mail on the channel, not on the requisition.
        return ch != null && strs(ch.optJSONArray("_atendentes")).contains(s(u, "email"));
    }

    boolean isRequester(JSONObject r, JSONObject u) {
        return s(r, "_solicitante").equals(s(u, "email"));
    }

    static boolean open(JSONObject r) {
        return "AGUARDANDO".equals(s(r, "status")) || "EM_ATENDIMENTO".equals(s(r, "status"));
    }

    JSONObject requisition(JSONObject u, JSONObject in) {
        JSONObject r = find("solicitacoes", "id", s(in, "idSolicitacao"));
        // A requisition the user may not see gets the same null as a missing one, and so the same
        // error from every caller.
        return r != null && (isRequester(r, u) || isAttendant(r, u)) ? r : null;
    }

    /** The user's requisitions changed after since ("" = all), with first (if any) at the head. */
    JSONObject requisitionList(JSONObject u, JSONObject first, String since) throws JSONException {
        JSONArray out = new JSONArray();
        if (first != null) out.put(requisitionOut(first, u));
        // The head item is skipped here by identity, so it appears only once. The rest come newest
        // first by dataUltimaAlteracao, and with a "since" only those whose "_alt" is strictly
        // later.
        for (JSONObject r : sorted(all("solicitacoes"), "dataUltimaAlteracao", true))
            if (r != first && (isRequester(r, u) || isAttendant(r, u)) && (since.isEmpty() || s(r, "_alt").compareTo(since) > 0))
                out.put(requisitionOut(r, u));
        return ok("Solicitações").put("solicitacoes", out).put("timestamp", stamp());
    }

    JSONObject requisitionOut(JSONObject r, JSONObject u) throws JSONException {
        JSONObject ch = find("canais", "id", s(r, "idCanal"));
        boolean mine = isRequester(r, u), answers = false;
        // Looks for any standard answer attached to the requisition's channel.
        for (JSONObject a : all("respostasPadroes")) answers |= s(a, "idCanal").equals(s(r, "idCanal"));
        // Missing people, client or channel remove their keys, because put with null removes a key
        // in org.json.
        return pub(r).put("solicitante", person(s(r, "_solicitante"))).put("atendente", person(s(r, "_atendente")))
                .put("cliente", s(r, "idCliente").isEmpty() ? null : studentDetail(s(r, "idCliente"))).put("canal", ch == null ? null : pub(ch))
                .put("usuarioSolicitante", yn(mine)).put("souAtendente", yn(s(r, "_atendente").equals(s(u, "email"))))
                .put("usuarioPodeAtender", yn(isAttendant(r, u) && open(r)))
                .put("podeSerCanceladaPeloSolicitante", yn(mine && "AGUARDANDO".equals(s(r, "status"))))
                .put("permiteComentariosPeloSolicitante", yn(mine && open(r))).put("existemRespostasPadroes", yn(answers))
                .put("usarSomenteRespostasPadroes", yn(ch != null && flag(s(ch, "usarSomenteRespostasPadroes"))))
                .put("arquivado", yn(flag(s(r, "arquivado"))))
                .put("naoVisualizado", yn(s(r.optJSONObject("_vistos"), s(u, "email")).compareTo(s(r, "_alt")) <= 0));
    }

    /** u has seen r as it is now: it is "naoVisualizado" for u again once it changes. */
    void seen(JSONObject r, JSONObject u) throws JSONException {
        if (r.optJSONObject("_vistos") == null) r.put("_vistos", new JSONObject());
        // stamp() comes from tick, so it is later than any "_alt" written before, including one
        // written in the same request.
        r.getJSONObject("_vistos").put(s(u, "email"), stamp());
    }

    JSONObject person(String email) throws JSONException {
        JSONObject u = email.isEmpty() ? null : find("usuarios", "email", email);
        return u == null ? null : new JSONObject().put("id", u.opt("id")).put("nome", s(u, "nome")).put("openFotoUsuario", s(u, "foto"));
    }

    JSONObject comments(JSONObject u, JSONObject in, JSONObject first) throws JSONException {
        JSONObject r = requisition(u, in);
        if (r == null) return fail("5", "Solicitação não encontrada");
        // Listing the comments marks the requisition as seen for this user.
        seen(r, u);
        // When a comment was just added, the "since" is dropped and the full list is returned,
        // with the new comment first.
        String since = first == null ? s(in, "timestamp") : "";
        JSONArray out = new JSONArray();
        if (first != null) out.put(commentOut(first, u));
        // Comments come oldest first by creation date; with a "since", only those whose "_alt" is
        // strictly later.
        for (JSONObject c : sorted(all("comentarios"), "dataCriacao", false))
            if (c != first && s(c, "idSolicitacao").equals(s(r, "id")) && (since.isEmpty() || s(c, "_alt").compareTo(since) > 0))
                out.put(commentOut(c, u));
        return ok("Comentários").put("comentarios", out).put("timestamp", stamp());
    }

    JSONObject commentOut(JSONObject c, JSONObject u) throws JSONException {
        return pub(c).put("usuario", person(s(c, "_usuario"))).put("usuarioCriouComentario", yn(s(c, "_usuario").equals(s(u, "email"))));
    }

    /** Adds a comment (standard answer id > 0 or text) to r; returns it, or null when there is no text. */
    JSONObject addComment(JSONObject r, JSONObject u, JSONObject in, String kind) throws JSONException {
        String text = s(in, "texto");
        // A positive idMensagemPadrao replaces the sent text with that answer's text; an unknown
        // id leaves the sent text in place.
        JSONObject standard = in.optInt("idMensagemPadrao") > 0 ? find("respostasPadroes", "id", s(in, "idMensagemPadrao")) : null;
        if (standard != null) text = s(standard, "resposta");
        if (text.trim().isEmpty()) return null;
        // The creation date and "_alt" come from two separate ticks, so they are never the same
        // millisecond.
        JSONObject c = touch(new JSONObject().put("id", nextId("comentarios", "id")).put("idSolicitacao", r.opt("id"))
                .put("tipo", kind).put("texto", text).put("dataCriacao", fmt(SP, tick())).put("urlAnexo", "").put("_usuario", s(u, "email")));
        list("comentarios").put(c);
        // Touching the requisition and moving its dataUltimaAlteracao makes it sort first and show
        // up in the next incremental requisition list.
        touch(r).put("dataUltimaAlteracao", s(c, "dataCriacao"));
        return c;
    }

    JSONObject comment(JSONObject u, JSONObject in) throws JSONException {
        JSONObject r = requisition(u, in);
        if (r == null) return fail("5", "Solicitação não encontrada");
        // requisition() has already checked that the user is requester or attendant; closed
        // requisitions take no comments.
        if (!open(r) || !(isRequester(r, u) || isAttendant(r, u))) return fail("1", "A solicitação não aceita comentários");
        JSONObject c = addComment(r, u, in, "USUARIO");
        if (c == null) return fail("2", "Digite o comentário");
        return comments(u, in, c);
    }

    JSONObject createRequisition(JSONObject u, JSONObject in) throws JSONException {
        if (s(in, "descricao").trim().isEmpty()) return fail("2", "Descreva a solicitação");
        if (find("canais", "id", s(in, "idCanal")) == null) return fail("2", "Canal de atendimento inválido");
        String client = s(in, "idCliente");
        // A client is optional, but when given it must be one of the user's own students.
        if (!client.isEmpty() && !strs(u.optJSONArray("alunos")).contains(client)) return fail("1", "Aluno não vinculado ao usuário");
        String when = fmt(SP, tick());
        JSONObject r = touch(new JSONObject().put("id", nextId("solicitacoes", "id")).put("descricao", s(in, "descricao"))
                .put("status", "AGUARDANDO").put("dataCriacao", when).put("dataUltimaAlteracao", when).put("idCanal", in.opt("idCanal"))
                .put("idCliente", client).put("idEquipe", s(in, "idEquipe")).put("urlAnexo", "").put("_solicitante", s(u, "email")));
        list("solicitacoes").put(r);
        // Marking it seen right away keeps the creator's own new requisition from showing as
        // unseen.
        seen(r, u);
        return requisitionList(u, r, "");
    }

    JSONObject changeStatus(JSONObject u, JSONObject in) throws JSONException {
        JSONObject r = requisition(u, in);
        if (r == null) return fail("5", "Solicitação não encontrada");
        String status = s(in, "status");
        boolean allowed;
        // Allowed moves: the requester cancels only while AGUARDANDO; an attendant takes it from
        // AGUARDANDO to EM_ATENDIMENTO, or concludes it from either open status.
        switch (status) {
            case "CANCELADA": allowed = isRequester(r, u) && "AGUARDANDO".equals(s(r, "status")); break;
            case "EM_ATENDIMENTO": allowed = isAttendant(r, u) && "AGUARDANDO".equals(s(r, "status")); break;
            case "CONCLUIDA": allowed = isAttendant(r, u) && open(r); break;
            default: return fail("2", "Status inválido: " + status);
        }
        if (!allowed) return fail("1", "Sem permissão para mudar a solicitação para " + status);
        r.put("status", status);
        // Taking a requisition records the attendant, which is what souAtendente in requisitionOut
        // compares against.
        if ("EM_ATENDIMENTO".equals(status)) r.put("_atendente", s(u, "email"));
        // Every change adds a SISTEMA comment; the user's own comment follows only when the
        // request carries text or a standard answer.
        addComment(r, u, new JSONObject().put("texto", s(u, "nome") + " mudou o status para " + status), "SISTEMA");
        addComment(r, u, in, "USUARIO");
        // Seen is stamped after both comments, so the user's own change does not mark the
        // requisition unseen for them.
        seen(r, u);
        return requisitionList(u, r, "");
    }

    JSONObject standardAnswers(JSONObject in) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : all("respostasPadroes"))
            if (s(in, "idCanal").isEmpty() || s(a, "idCanal").equals(s(in, "idCanal")))
                out.put(new JSONObject().put("id", a.opt("id")).put("resposta", s(a, "resposta")));
        return ok("Respostas padrões").put("respostasPadroes", out);
    }

    // ---- helpers ----

    /** The student ids a user follows: their own children and the students of their classes. */
    public Set<String> studentsOf(JSONObject u) {
        // strs returns a new set, so adding the class students does not change the user's data.
        Set<String> out = strs(u.optJSONArray("alunos"));
        Set<String> classes = strs(u.optJSONArray("turmas"));
        for (JSONObject a : all("alunos")) if (classes.contains(s(a, "idTurma"))) out.add(s(a, "id"));
        return out;
    }

    String answerOf(JSONObject item, JSONObject u) {
        // "" means no answer, since s() reads a missing map or key as "".
        return s(item.optJSONObject("_respostas"), s(u, "email"));
    }

    JSONObject userByLogin(String login) {
        for (JSONObject u : all("usuarios"))
            if (s(u, "login").equalsIgnoreCase(login) || s(u, "email").equalsIgnoreCase(login)) return u;
        return null;
    }

    /** The items of a top-level list of {@link #data}. */
    public List<JSONObject> all(String name) {
        // The list is new but holds the stored objects themselves, so changing an item changes
        // data; sorting the list does not reorder data. Non-object entries are skipped, and a
        // missing list gives an empty one.
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.optJSONArray(name);
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    /** The first item of a top-level list whose key has the given value (compared as text). */
    public JSONObject find(String name, String key, String value) {
        // Values are compared as text through s(), so a stored number 7 matches the string "7".
        for (JSONObject o : all(name)) if (s(o, key).equals(value)) return o;
        return null;
    }

    JSONArray list(String name) throws JSONException {
        // Creates the list when the seed lacks it, so later puts land in data.
        if (data.optJSONArray(name) == null) data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    int nextId(String name, String key) {
        long max = 0;
        // Non-numeric ids read as 0, so an empty list or one without numeric ids starts at 1.
        for (JSONObject o : all(name)) max = Math.max(max, o.optLong(key));
        return (int) max + 1;
    }

    static List<JSONObject> sorted(List<JSONObject> items, final String key, boolean newestFirst) {
        // Lexical order of the text values, which is time order for the fixed-width date formats.
        // The sort is stable and the reverse flips ties too; the given list is sorted in place and
        // returned.
        Collections.sort(items, (a, b) -> s(a, key).compareTo(s(b, key)));
        if (newestFirst) Collections.reverse(items);
        return items;
    }

    /** Marks o as changed now, so the next incremental sync returns it. */
    public synchronized JSONObject touch(JSONObject o) throws JSONException {
        // Uses stamp(), the millisecond format, which the "since" comparisons of the incremental
        // list calls test against.
        return o.put("_alt", stamp());
    }

    /** Strictly increasing milliseconds, so two changes never share a sync timestamp. */
    synchronized long tick() {
        // Two calls in the same millisecond t give t and t + 1, so stamps never repeat even in a
        // tight loop.
        clock = Math.max(System.currentTimeMillis(), clock + 1);
        return clock;
    }

    String now() {
        // Seconds only, so two distinct ticks within one second give the same text; only stamp()
        // keeps millisecond order.
        return fmt(T, tick());
    }

    String stamp() {
        return fmt(ALT, tick());
    }

    static String fmt(String pattern, long millis) {
        // A new SimpleDateFormat per call, in the JVM's default time zone.
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(millis));
    }

    String newSecret() {
        // Always six digits, from 100000 to 999999.
        return Integer.toString(100000 + random.nextInt(900000));
    }

    /** The value as text; absent, JSON null and "null" give "". */
    static String s(JSONObject o, String key) {
        Object v = o == null ? null : o.opt(key);
        // A missing object also reads as "", which lets callers pass optJSONObject results
        // straight in. A number 7 gives "7".
        return v == null || v == JSONObject.NULL || "null".equals(v) ? "" : String.valueOf(v);
    }

    static Set<String> strs(JSONArray a) {
        Set<String> out = new HashSet<>();
        // A null array gives an empty set; duplicates collapse.
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    /** The app's flag rule: empty, N, FALSE and 0 are false. */
    static boolean flag(String v) {
        // Case is ignored for N and FALSE: "n" and "false" are false, while "S", "1" or any other
        // text is true.
        return !v.isEmpty() && !v.equalsIgnoreCase("N") && !v.equalsIgnoreCase("FALSE") && !v.equals("0");
    }

    static String yn(boolean b) {
        return b ? "S" : "N";
    }

    static JSONObject ok(String message) throws JSONException {
        // The status is text, not a number, as the app compares it.
        return new JSONObject().put("status", "0").put("mensagemRetorno", message);
    }

    static JSONObject fail(String code, String message) throws JSONException {
        return new JSONObject().put("status", code).put("mensagemRetorno", message);
    }

    /** A shallow copy of o without the server's own "_" keys. */
    static JSONObject pub(JSONObject o) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> i = o.keys(); i.hasNext(); ) {
            String k = i.next();
            // Only top-level "_" keys are dropped; nested objects are shared, not copied, and
            // their own "_" keys are kept.
            if (!k.startsWith("_")) out.put(k, o.get(k));
        }
        return out;
    }

    static JSONObject putAll(JSONObject to, JSONObject from) throws JSONException {
        // A null source leaves the target as it is; existing keys are overwritten and none are
        // removed.
        for (Iterator<String> i = from == null ? Collections.<String>emptyIterator() : from.keys(); i.hasNext(); ) {
            String k = i.next();
            to.put(k, from.get(k));
        }
        return to;
    }

    /**
     * A whole string of "@", an optional sign, a day count, 'T' or a space, and HH:mm.
     */
    private static final Pattern REL = Pattern.compile("@([+-]?\\d+)([T ])(\\d\\d:\\d\\d)");

    /** Turns the seed's "@N HH:mm" / "@NTHH:mm" strings into dates N days from today. */
    static void expandDates(Object node) throws JSONException {
        if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) {
                // Only strings that match the whole pattern are replaced; anything else is walked
                // into, so dates nested at any depth are expanded in place.
                Matcher m = a.get(i) instanceof String ? REL.matcher((String) a.get(i)) : null;
                if (m != null && m.matches()) a.put(i, relative(m)); else expandDates(a.get(i));
            }
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Iterator<String> i = o.keys(); i.hasNext(); ) {
                String k = i.next();
                Matcher m = o.get(k) instanceof String ? REL.matcher((String) o.get(k)) : null;
                if (m != null && m.matches()) o.put(k, relative(m)); else expandDates(o.get(k));
            }
        }
    }

    static String relative(Matcher m) {
        Calendar c = Calendar.getInstance();
        // The day count is added to today in the default time zone; the plus sign is stripped
        // before parsing.
        c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
        // The separator is kept as written and seconds are set to ":00": "@-2 08:30" becomes the
        // date two days back, then " 08:30:00".
        return fmt("yyyy-MM-dd", c.getTimeInMillis()) + m.group(2) + m.group(3) + ":00";
    }
}

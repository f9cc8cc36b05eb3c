/*
 * Checks that RequestQueueManager forwards a JsonRequest to the server only when its body carries
 * a non-empty token or its path is one of the login, password, registration-parameter and
 * external-registration calls. A plain Volley JsonObjectRequest is sent without that check. Each
 * request records its path in answered on either callback, so a dropped request leaves no entry,
 * and the server from ServerTest logs what actually arrived.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.storage;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class RequestQueueManagerTest extends ServerTest {
    private final List<String> answered = Collections.synchronizedList(new ArrayList<String>());

    private void send(String host, String path, String body, boolean plain) throws Exception {
        String url = "https://" + host + path;
        Request<JSONObject> request = plain
                ? new JsonObjectRequest(Request.Method.POST, url, new JSONObject(body), r -> answered.add(path), e -> answered.add(path))
                : new JsonRequest(Request.Method.POST, url, new JSONObject(body), r -> answered.add(path), e -> answered.add(path));
        RequestQueueManager.getInstance(RuntimeEnvironment.getApplication()).addRequest(request, null);
    }

    @Test
    public void requestsWithoutTokenAreDroppedExceptTheLoginSideOnes() throws Exception {
        send("api.service.example", "/api/login", "{\"login\":\"maria\",\"senha\":\"senha123\"}", false);
        send("api.service.example", "/api/AcessoMovel/SolicitarNovaSenha", "{\"loginOuEmail\":\"maria\"}", false);
        send("api.service.example", "/api/usuario/BuscarParametroCadastroExterno", "{}", false);
        send("api.service.example", "/api/usuario/CadastrarUsuarioExterno", "{\"nome\":\"Rita\",\"email\":\"rita@familia.example\"}", false);
        send("api.example", "/api/menu/RecuperarMenusPorUsuario", "{}", false);
        // An empty token counts as none, so this request is dropped like the one above, which has
        // no token field at all.
        send("api.example", "/api/aluno/BuscaAlunosDoUsuario", "{\"token\":\"\"}", false);
        send("api.example", "/api/conversa/recuperar-conversas/v1", "{\"token\":\"tok-maria-1\"}", false);
        send("api.service.example", "/api/mensagem/recuperar-enviadas", "{\"tipo\":0}", true);   // not a JsonRequest: not gated

        List<String> through = Arrays.asList("/api/login", "/api/AcessoMovel/SolicitarNovaSenha",
                "/api/usuario/BuscarParametroCadastroExterno", "/api/usuario/CadastrarUsuarioExterno",
                "/api/conversa/recuperar-conversas/v1", "/api/mensagem/recuperar-enviadas");
        await(() -> answered.size() >= through.size());
        // The pause gives any wrongly passed request time to reach the server before the counts
        // are taken; without it the checks could pass too early.
        Thread.sleep(500);
        await(() -> true);   // delivers anything still on its way
        List<String> seen = new ArrayList<>();
        // Keeps each logged line's text up to the first space, which is then compared with the
        // paths that were sent.
        for (String line : server.requests) seen.add(line.substring(0, line.indexOf(' ')));
        assertEquals(new HashSet<>(through), new HashSet<>(seen));
        // The size check catches a request that arrived twice, which set equality alone would
        // miss.
        assertEquals(through.size(), seen.size());
        assertEquals(through.size(), answered.size());
    }
}

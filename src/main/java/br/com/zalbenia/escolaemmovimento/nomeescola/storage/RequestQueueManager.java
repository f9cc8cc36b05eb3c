/*
 * Keeps one Volley request queue for the process and funnels every request through
 * addRequestWithTimeout, which tags the request, sets a single-attempt timeout policy and decides
 * whether it is queued. Requests to the login, new password and external sign-up endpoints always
 * go out. Other JsonRequest instances are queued only when their body carries a non-empty token,
 * and other request types are queued unchecked. The tags set here are what cancelRequests later
 * matches.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.storage;

import android.content.Context;
import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RequestQueueManager {

    /**
     * Tag given to requests queued with an empty or null tag; cancelRequests needs this same
     * string to cancel them.
     */
    private final String defaultTag = "REQUEST_DEFAULT_TAG";

    private static RequestQueueManager instance;
    private RequestQueue requestQueue;

    /**
     * Default timeout used by addRequest: 30 seconds in milliseconds.
     */
    int timeoutMs;

    private RequestQueueManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack() {
            // When escola.server is set (e.g. "http://127.0.0.1:8080"), it replaces each request's scheme, host and port.
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                String server = System.getProperty("escola.server");
                return super.createConnection(server == null ? url : new URL(new URL(server), url.getFile()));
            }
        });
        timeoutMs = (int) TimeUnit.SECONDS.toMillis(30);
    }

    /**
     * Synchronized lazy creation, so the queue is built once from the application context.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context.getApplicationContext());
        }

        return instance;
    }

    public <T>void addRequest(Request<T> request, String tag) {
        addRequestWithTimeout(request, tag, timeoutMs);
    }

    public <T>void addRequestWithTimeout(Request<T> request, String tag, int timeout) {
        if (TextUtils.isEmpty(tag)) {
            request.setTag(defaultTag);
        } else {
            request.setTag(tag);
        }

        // Zero retries, so each request gets one attempt that fails once the timeout passes.
        request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Login, password and external sign-up calls go out without a token
        boolean isLogin = request.getUrl().contains("/api/login");
        boolean isNewPasswordCall = false;
        if (!isLogin){
            isNewPasswordCall =  request.getUrl().contains("/api/AcessoMovel/SolicitarNovaSenha");
        }
        boolean isExternalSignUpCall = (request.getUrl().contains("/api/usuario/BuscarParametroCadastroExterno") || request.getUrl().contains("/api/usuario/CadastrarUsuarioExterno")) ;
        if (isLogin || isNewPasswordCall || isExternalSignUpCall){
            requestQueue.add(request);
        } else if (request instanceof JsonRequest){
            ((JsonRequest) request).setPriority(Request.Priority.NORMAL);
            // A JsonRequest whose body has no token, or whose token read throws, is never added to
            // the queue, so no response reaches its listeners.
            JSONObject payload = ((JsonRequest)request).getRequestBody();
            try {
                String token = BaseParser.getOptString(payload, "token");
                if (!TextUtils.isEmpty(token)) {
                    requestQueue.add(request);
                }
            } catch (Exception ignored) {}
        } else{
            requestQueue.add(request);
        }
    }

    public <T>void addRequestWithPriority(Request<T> request, String tag, Request.Priority priority) {
        if (request instanceof JsonRequest){
            ((JsonRequest) request).setPriority(priority);
        }
        // Goes through addRequest, so the default timeout and the token rules apply as for any
        // request.
        addRequest(request, tag);
    }

    public void cancelRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }
}

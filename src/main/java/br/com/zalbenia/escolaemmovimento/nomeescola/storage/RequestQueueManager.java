package br.com.zalbenia.escolaemmovimento.nomeescola.storage;

import android.content.Context;
import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.a.a.a.k;
import com.a.a.d;
import com.a.a.l;
import com.a.a.m;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Process-wide singleton built on the application context, so holding it does not keep an Activity
 * alive.
 */
public class RequestQueueManager {

    private final String defaultTag = "REQUEST_DEFAULT_TAG";

    private static RequestQueueManager instance;
    private m requestQueue;

    int timeoutMs;

    private RequestQueueManager(Context context) {
        requestQueue = k.a(context.getApplicationContext());
        // 30 seconds, that is 30000 ms, used for requests added without an explicit timeout.
        timeoutMs = (int) TimeUnit.SECONDS.toMillis(30);
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context.getApplicationContext());
        }

        return instance;
    }

    public <T>void addRequest(l<T> request, String tag) {
        addRequestWithTimeout(request, tag, timeoutMs);
    }

    public <T>void addRequestWithTimeout(l<T> request, String tag, int timeout) {
        // A null or empty tag is replaced by defaultTag.
        if (TextUtils.isEmpty(tag)) {
            request.a((Object) defaultTag);
        } else {
            request.a((Object) tag);
        }

        request.a(new d(timeout, 0, 1.0F));

        // Login, password and external sign-up calls go out without a token
        boolean isLogin = request.f().contains("/api/login");
        boolean isLoginCall = false;
        if (!isLogin){
            isLoginCall =  request.f().contains("/api/AcessoMovel/SolicitarNovaSenha");
        }
        boolean isRequestParamCall = (request.f().contains("/api/usuario/BuscarParametroCadastroExterno") || request.f().contains("/api/usuario/CadastrarUsuarioExterno")) ;
        if (isLogin || isLoginCall || isRequestParamCall){
            requestQueue.a(request);
        } else if (request instanceof JsonRequest){
            ((JsonRequest) request).setPriority(l.a_2.NORMAL);
            // Outside the listed paths, a JsonRequest is queued only when its body has a non-empty
            // "token". Otherwise, or when reading the body throws, it is dropped without any
            // error.
            JSONObject payload = ((JsonRequest)request).getJsonBody();
            try {
                String id = BaseParser.getOptString(payload, "token");
                if (!TextUtils.isEmpty(id)) {
                    requestQueue.a(request);
                }
            } catch (Exception ignored) {}
        } else{
            requestQueue.a(request);
        }
    }

    public <T>void addRequestWithPriority(l<T> request, String tag, l.a_2 priority) {
        if (request instanceof JsonRequest){
            ((JsonRequest) request).setPriority(priority);
        }
        addRequest(request, tag);
    }

    public void cancelRequests(Object tag) {
        requestQueue.a(tag);
    }
}

package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import com.a.a.a.h;
import com.a.a.l;
import com.a.a.n;

import org.json.JSONObject;

/**
 * JSON request whose priority can be changed after construction.
 */
public class JsonRequest extends h {
    private JSONObject requestBody;
    private n.b<JSONObject> listener;
    /**
     * Used unless setPriority is called.
     */
    private l.a_2 priority = l.a_2.NORMAL;

    public JsonRequest(int method, String url, JSONObject jsonRequest, n.b<JSONObject> listener, n.a_2 errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.requestBody = jsonRequest;
        this.listener = listener;
    }

    public JSONObject getRequestBody() {
        return requestBody;
    }

    public void setPriority(l.a_2 priority)
    {
        this.priority = priority;
    }

    /**
     * Returns the value from setPriority, or NORMAL if it was never called.
     */
    @Override
    public l.a_2 b() {
        return priority;
    }
}

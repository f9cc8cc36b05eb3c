/*
 * Volley JSON object request that keeps the body it was built with for later reading and lets the
 * caller set a priority, which the request queue uses to order dispatch.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils.components;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONObject;

public class JsonRequest extends JsonObjectRequest {
    private JSONObject requestBody;
    private Response.Listener<JSONObject> listener;
    /**
     * Stays NORMAL until setPriority is called; set it before the request is queued so that it
     * affects ordering.
     */
    private Request.Priority priority = Request.Priority.NORMAL;

    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.requestBody = jsonRequest;
        this.listener = listener;
    }

    public JSONObject getRequestBody() {
        return requestBody;
    }

    public void setPriority(Request.Priority priority)
    {
        this.priority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }
}

/*
 * Makes the session server calls: login, external sign-up, password reset, password recovery,
 * fetching the sign-up parameters, and updating push settings. Most calls build a JSON body with
 * UsuarioJson, post it as a tagged JsonRequest through RequestQueueManager, and map the reply
 * through a parser to the caller's listener or error callback. Login stores the raw reply under
 * USER_DATA_PREFS. getLoggedUser and updatePushSettings get the user from AppDataManager.loadUser.
 * Login and password recovery call cancelRequests before adding their request. The push update
 * shares the REQUEST_LOGIN tag, so that clearing covers it too.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.content.Context;
import android.util.Log;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.UsuarioJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.RequestQueueManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.BaseParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.UsuarioParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SessionService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.PreferenceStore;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.JsonRequest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginServiceImpl implements SessionService {

    private Context context;

    public LoginServiceImpl(final Context context) {
        this.context = context;
    }

    @Override
    public Profile getLoggedUser() {
        // Returns whatever AppDataManager.loadUser yields and makes no network call.
        return AppDataManager.getInstance(context).loadUser();
    }

    /**
     * Posts the profile to the external sign-up endpoint. On success the listener gets the message
     * from BaseParser.getMessageOrThrow; a JSON error or a CodedException from that parser goes to
     * errorCallback.
     */
    @Override
    public void registerExternalUser(Profile profile, final Response.Listener<String> listener, final ErrorCallback errorCallback) {
        JSONObject postData = null;

        try {
            // A body that cannot be built ends the call here: the error is reported and the return
            // skips queuing.
            postData = UsuarioJson.buildUserProfile(profile);
        } catch (JSONException e) {
            errorCallback.onError(e);
            return;
        }

        final JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST, "https://api.service.example/api/usuario/CadastrarUsuarioExterno", postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String mensagem = BaseParser.getMessageOrThrow(response);
                            listener.onResponse(mensagem);
                        } catch (JSONException e) {
                            errorCallback.onError(e);
                        } catch (CodedException e) {
                            errorCallback.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The Volley error is passed on as it is, not wrapped.
                        errorCallback.onError(error);
                    }
                });

        // Tagged with its endpoint path, which cancelRequests clears. Unlike login, nothing is
        // cancelled before it is added.
        RequestQueueManager.getInstance(context).addRequest(jsonRequest, "/api/usuario/CadastrarUsuarioExterno");
    }

    /**
     * Sends the credentials built by buildUserRegistration. On success the reply is parsed into a
     * Profile and handed to the listener, and then the raw reply JSON is stored under
     * USER_DATA_PREFS and USER_DATA_LIST_KEY.
     */
    @Override
    public void login(Profile credentials, final Response.Listener<Profile> listener, final ErrorCallback errorListener) {

        JSONObject authentication = null;

        try {
            authentication = UsuarioJson.buildUserRegistration(credentials);
        } catch (JSONException e) {
            errorListener.onError(e);
        }

        final JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST, "https://api.service.example/api/login", authentication ,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // The listener runs before the reply is stored, so preferences read
                            // inside it do not yet hold this login's data. Because the catch is
                            // for Exception, anything the listener or the store throws also goes
                            // to errorListener.
                            Profile logged = UsuarioParser.usuarioFromJson(response);
                            listener.onResponse(logged);
                            AppDataManager.getInstance(context).putString(PreferenceKeys.USER_DATA_PREFS, PreferenceKeys.USER_DATA_LIST_KEY, response.toString());
                        } catch (Exception e) {
                            errorListener.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onError(error);
                    }
                }
        );

        // Clears pending login, password recovery, sign-up and parameter requests first, so the
        // new login attempt replaces any earlier one still waiting.
        cancelRequests();
        // HIGH priority lets Volley take this request ahead of normal-priority requests waiting in
        // the queue.
        RequestQueueManager.getInstance(context).addRequestWithPriority(jsonRequest, "REQUEST_LOGIN", Request.Priority.HIGH);
    }

    /**
     * Posts the profile and new password built by buildPasswordChange. The listener gets the
     * status string from BaseParser.getStatusOrThrow rather than a message.
     */
    @Override
    public void resetPassword(Profile profile, String password, final Response.Listener<String> listener, final ErrorCallback errorCallback) {

        JSONObject postData = null;

        try {
            postData = UsuarioJson.buildPasswordChange(profile, password);
        } catch (JSONException e) {
            errorCallback.onError(e);
            return;
        }

        final JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST, "https://api.service.example/api/usuario/redefinir-senha/v1", postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = BaseParser.getStatusOrThrow(response);
                            listener.onResponse(status);
                        } catch (JSONException e) {
                            errorCallback.onError(e);
                        } catch (CodedException e) {
                            errorCallback.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorCallback.onError(error);
                    }
                });

        // This tag is not among those cancelRequests clears.
        RequestQueueManager.getInstance(context).addRequest(jsonRequest, "/api/usuario/redefinir-senha/v1");

    }

    /**
     * Fetches the external sign-up parameters by posting an empty JSON object as the body.
     */
    @Override
    public void loadExternalRegistrationParams(final Response.Listener<OptionItem> listener, final ErrorCallback callBackError) {

        JSONObject postData = new JSONObject();

        final JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST,
                "https://api.service.example/api/usuario/BuscarParametroCadastroExterno",
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole response is saved as the registration config before parsing. It is
                        // stored even when configFromJson then fails.
                        AppDataManager.getInstance(context).saveRegistrationConfig(response.toString());
                        try {
                            // The listener gets the OptionItem parsed by configFromJson, while the
                            // copy saved above is the full unparsed reply.
                            OptionItem item = UsuarioParser.configFromJson(response);
                            listener.onResponse(item);
                        } catch (JSONException e) {
                            callBackError.onError(e);
                        } catch (CodedException e) {
                            callBackError.onError(e);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        callBackError.onError(error);
                    }
                });

        RequestQueueManager.getInstance(context).addRequest(jsonRequest, "/api/usuario/BuscarParametroCadastroExterno");
    }

    /**
     * Sends the push setting without reporting back: both success and failure are only logged.
     */
    @Override
    public void updatePushSettings(Boolean pushStatus) {

        Profile profile = AppDataManager.getInstance(context).loadUser();
        PreferenceStore preferences = new PreferenceStore(context, PreferenceKeys.USER_DATA_PREFS);

        JSONObject jsonObject = new JSONObject();
        try {
            // profile comes from loadUser(). The token is read from its token field, the same
            // field fetchStudentClasses uses to build its token.
            jsonObject.put("token", profile.getToken());
            // If no device id is stored, the default text "<null>" is sent as pushDeviceID.
            jsonObject.put("pushDeviceID", preferences.getString(PreferenceKeys.GCM_REGISTER_ID_KEY, "<null>"));
            // true maps to "S" and false to "N" in the receberPush field.
            if(pushStatus)
                jsonObject.put("receberPush", "S");
            else
                jsonObject.put("receberPush", "N");
        } catch (JSONException e) {
            // A JSON failure is only printed. The request is still sent with whatever fields were
            // added before it.
            e.printStackTrace();
        }

        JsonRequest request = new JsonRequest(
                Request.Method.POST,
                "https://api.service.example/api/Push/AtualizarDados",
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {

                        Log.d("Push", "Status Push Atualizado.");

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        Log.d("Push", "Erro ao Atualizar.");
                    }
                });

        // IMMEDIATE priority, under the REQUEST_LOGIN tag. A later login or password recovery call
        // runs cancelRequests, which also cancels this update if it is still pending.
        RequestQueueManager.getInstance(context).addRequestWithPriority(request, "REQUEST_LOGIN", Request.Priority.IMMEDIATE);

    }

    /**
     * Asks the server to issue a new password for loginText. The listener gets the text from
     * UsuarioParser.textoFromJson; any exception from parsing or from the listener goes to
     * callBackError.
     */
    @Override
    public void requestNewPassword(final String loginText, final Response.Listener<String> listener, final ErrorCallback callBackError) {

        JSONObject postData = null;

        try {
            postData = UsuarioJson.buildLoginLookup(loginText);
        } catch (JSONException e) {
            callBackError.onError(e);
        }

        final JsonRequest jsonRequest = new JsonRequest(
                Request.Method.POST,
                "https://api.service.example/api/AcessoMovel/SolicitarNovaSenha",
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String mensagem = UsuarioParser.textoFromJson(response);
                            listener.onResponse(mensagem);
                        } catch (JSONException e) {
                            callBackError.onError(e);
                        } catch (Exception e) {
                            callBackError.onError(e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callBackError.onError(error);
                    }
                });

        // Same cancel-then-add order as login, so a second recovery request replaces a pending
        // first one and also cancels a pending login.
        cancelRequests();
        RequestQueueManager.getInstance(context).addRequestWithPriority(jsonRequest, "REQUEST_PASSWORD", Request.Priority.IMMEDIATE);
    }


    /**
     * Clears the tags used by login, password recovery, sign-up and the parameter fetch; the
     * password-reset tag is not cleared.
     */
    @Override
    public void cancelRequests() {
        RequestQueueManager.getInstance(context).cancelRequests("REQUEST_LOGIN");
        RequestQueueManager.getInstance(context).cancelRequests("REQUEST_PASSWORD");
        RequestQueueManager.getInstance(context).cancelRequests("/api/usuario/CadastrarUsuarioExterno");
        RequestQueueManager.getInstance(context).cancelRequests("/api/usuario/BuscarParametroCadastroExterno");
    }

}

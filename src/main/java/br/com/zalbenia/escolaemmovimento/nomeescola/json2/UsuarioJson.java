/*
 * Builds the user requests: registration with credentials and app and device data, password
 * change, profile update, and a login-or-email lookup. Each method writes a fixed key set and
 * copies the getters without conversion. buildPasswordChange takes the new password as a separate
 * argument, and buildLoginLookup uses no Profile at all.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioJson extends JsonHelper {

    /**
     * App name and version and OS name and version are sent in the same object as the credentials.
     */
    public static JSONObject buildUserRegistration(Profile user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("login", user.getLogin());
        json.put("senha", user.getPassword());
        json.put("nomeApp", user.getAppName());
        json.put("versaoApp", user.getAppVersion());
        json.put("idDispositivo", user.getDeviceId());
        json.put("so", user.getOsName());
        json.put("versaoSo", user.getOsVersion());
        return json;
    }

    /**
     * senhaAntiga is read from the same getter as senha in buildUserRegistration. token comes from
     * getToken().
     */
    public static JSONObject buildPasswordChange(Profile user, String novaSenha) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", user.getToken());
        json.put("senhaAntiga", user.getPassword());
        json.put("senhaNova", novaSenha);
        return json;
    }

    /**
     * The profile update carries no token or id; only the five contact and note fields are sent.
     */
    public static JSONObject buildUserProfile(Profile user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nome", user.getName());
        json.put("email", user.getEmail());
        json.put("telefoneFixo", user.getLandlinePhone());
        json.put("telefoneCelular", user.getCellPhone());
        json.put("observacoes", user.getNotes());
        return json;
    }

    public static JSONObject buildLoginLookup(String loginOrEmail) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("loginOuEmail", loginOrEmail);
        return json;
    }
}

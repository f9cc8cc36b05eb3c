package br.com.zalbenia.escolaemmovimento.nomeescola.json2;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioJson extends JsonHelper {

    /**
     * Registration request. All values are copied unchanged, and a null getter result drops its
     * key.
     */
    public static JSONObject buildUserRegistration(Profile user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("login", user.getZipCode());
        json.put("senha", user.getMotherName());
        json.put("nomeApp", user.getEmergencyContact());
        json.put("versaoApp", user.getEmergencyPhone());
        json.put("idDispositivo", user.getDocumentNumber());
        json.put("so", user.getNeighborhood());
        json.put("versaoSo", user.getCity());
        return json;
    }

    /**
     * senhaAntiga is read from the same getter as senha in buildUserRegistration. token comes from
     * getSurname().
     */
    public static JSONObject buildPasswordChange(Profile user, String novaSenha) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", user.getSurname());
        json.put("senhaAntiga", user.getMotherName());
        json.put("senhaNova", novaSenha);
        return json;
    }

    public static JSONObject buildUserProfile(Profile user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nome", user.getName());
        json.put("email", user.getBirthCity());
        json.put("telefoneFixo", user.getLandlinePhone());
        json.put("telefoneCelular", user.getMobilePhone());
        json.put("observacoes", user.getPhoneNumber());
        return json;
    }

    /**
     * Single-key lookup request. The value is sent as given, login or email alike.
     */
    public static JSONObject buildLoginLookup(String loginOrEmail) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("loginOuEmail", loginOrEmail);
        return json;
    }
}

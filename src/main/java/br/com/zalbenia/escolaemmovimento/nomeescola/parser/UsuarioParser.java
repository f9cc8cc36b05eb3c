/*
 * Parses login, message-text and configuration responses. usuarioFromJson and configFromJson each
 * run the status check, throwing toException's CodedException on failure, before building a
 * Profile or an OptionItem. textoFromJson hands the whole job to the inherited getMessageOrThrow.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

import org.json.JSONException;
import org.json.JSONObject;

public class UsuarioParser extends BaseParser {

    public static Profile usuarioFromJson(JSONObject json)
            throws CodedException, JSONException {

        if (!isStatusOk(json))
            throw toException(json);

        Profile user = new Profile();

        // Logged-in is set once the status is OK, whatever the token holds; token, name and email
        // are copied as given.
        user.setLoggedIn(true);
        user.setToken( getOptString(json, "token") );
        user.setName(getOptString(json, "nome"));
        user.setEmail(getOptString(json, "email"));

        return user;
    }

    public static String textoFromJson(JSONObject json)
            throws CodedException, JSONException {
        return getMessageOrThrow(json);
    }

    public static OptionItem configFromJson(JSONObject json)
            throws CodedException, JSONException {
        OptionItem config;

        if (!isStatusOk(json))
            throw toException(json);
        config = new OptionItem();
        config.setRegistrationEnabled( getBoolean(json, "cadastroExternoHabilitado") );
        // The disabled-registration message is stored whatever the registration flag says.
        config.setMessage( getOptString(json, "mensagemCadastroDesabilitado") );
        config.setClientLanguage( getOptString(json, "idiomaCliente") );

        return config;
    }
}

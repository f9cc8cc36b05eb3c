/*
 * Shared helpers for the parser subclasses, reading typed values from org.json objects and Android
 * cursors. JSON readers go through isNullOrEmpty, so absent, null, "null" or empty values give a
 * default (null, 0 or false) instead of throwing. Cursor readers use getColumnIndexOrThrow and
 * fail on a missing column. isStatusOk, toException and the two OrThrow methods share one rule: a
 * response status of "0" means success and anything else becomes a CodedException.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.parser;

import android.database.Cursor;
import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseParser {
    /**
     * The whole upper-cased text must equal "N", "FALSE" or "0" to give false; null or empty also
     * gives false, and any other text is true, so "S", "no" and "2" all yield true.
     */
    protected static Boolean parseBoolean(final String text) {
        boolean response = !TextUtils.isEmpty(text) && !text.toUpperCase().matches("N") && !text.toUpperCase().matches("FALSE") && !text.toUpperCase().matches("0");
        return response;
    }

    public static Boolean isStatusOk(JSONObject jsonObject) throws JSONException {
        // Throws JSONException when "status" is absent; otherwise the value's string form must be
        // exactly "0".
        boolean response = jsonObject.getString("status").equals("0");
        return response;
    }

    protected static Boolean getBoolean(JSONObject jsonObject, String key) throws JSONException {
        boolean response = parseBoolean(getOptString(jsonObject, key));
        return response;
    }


    public static String getString(final Cursor cursor, final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    // Missing or unparseable values yield null
    protected static Date getDate(JSONObject jsonObject, String key, String pattern) {
        Date data = null;
        try {
            if (!isNullOrEmpty(jsonObject, key))
                data = DateUtils.parseDate(getOptString(jsonObject, key), pattern);
        } catch (ParseException ex) {

        } catch (JSONException e) {

        }
        return data;
    }

    /**
     * Both parts go through getOptString, so a response without "mensagemRetorno" builds an
     * exception with a null message.
     */
    protected static CodedException toException(JSONObject jsonObject) throws JSONException {
        CodedException response = new CodedException(getOptString(jsonObject, "status"), getOptString(jsonObject, "mensagemRetorno"));
        return response;
    }

    public static Integer getInt(final Cursor cursor, final String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    /**
     * Absent values return 0; a present value that is not numeric still makes getInt throw
     * JSONException.
     */
    public static Integer getInteger(JSONObject jsonObject, String key) throws JSONException {
        Integer response = 0;
        if (isNullOrEmpty(jsonObject, key))
            response = 0;
        else
            response = jsonObject.getInt(key);
        return response;
    }

    /**
     * Any nonzero stored integer maps to true, e.g. 1 or -1; only 0 is false.
     */
    public static Boolean getBooleanColumn(Cursor cursor, String column) {
        Integer value = getInt(cursor, column);
        Boolean toReturn = value == 0 ? false : true;

        return toReturn;
    }

    public static String getStatusOrThrow(JSONObject jsonObject) throws CodedException, JSONException {
        if (!isStatusOk(jsonObject))
            throw toException(jsonObject);
        else
            return jsonObject.getString("status");
    }

    /**
     * Non-string values come back in their string form, e.g. a number 5 as "5".
     */
    public static String getOptString(JSONObject jsonObject, String key) throws JSONException {
        String response = isNullOrEmpty(jsonObject, key) ? null : jsonObject.getString(key);
        return response;
    }

    public static String getMessageOrThrow(JSONObject jsonObject) throws CodedException, JSONException {
        if (!isStatusOk(jsonObject))
            throw toException(jsonObject);
        else
            return jsonObject.getString("mensagemRetorno");
    }

    public static JSONObject getObject(JSONObject jsonObject, String key) throws JSONException {
        JSONObject response = null;
        if (!isNullOrEmpty(jsonObject, key)) {
            response = jsonObject.getJSONObject(key);
        }
        return response;
    }

    public static JSONArray getArray(JSONObject jsonObject, String key) throws JSONException {
        JSONArray jsonArray = null;
        if (!isNullOrEmpty(jsonObject, key)) {
            jsonArray = jsonObject.getJSONArray(key);
        }
        return jsonArray;
    }

    // JSON null, the literal text "null" and empty strings all count as absent
    protected static Boolean isNullOrEmpty(JSONObject jsonObject, String key) throws JSONException {
        boolean response = jsonObject.isNull(key) ? true : jsonObject.getString(key).matches("null") || TextUtils.isEmpty(jsonObject.getString(key)) ? true : false;
        return response;
    }
}

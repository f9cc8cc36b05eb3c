/*
 * Wraps one private SharedPreferences file with typed getters and putters, and gives each put its
 * own editor.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named private SharedPreferences file; every write is applied at once.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    /**
     * defValue is unboxed, so passing null throws NullPointerException, as a null value does in
     * putLong and putInt.
     */
    public int getInt(String key, Integer defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        // apply changes memory at once and writes the file in the background, and each put is a
        // separate edit, so two puts in a row are not one atomic change.
        preferences.edit().putString(key, value).apply();
    }

    public void putLong(String key, Long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putInt(String key, Integer value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}

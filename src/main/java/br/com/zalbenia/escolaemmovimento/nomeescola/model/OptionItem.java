/*
 * Carries a message, a language string and a registration switch through plain getters and
 * setters, with no checks on the values stored.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

/**
 * registrationEnabled is primitive and starts false; message and clientLanguage start null.
 */
public class OptionItem {

    private String message;
    private String clientLanguage;
    private boolean registrationEnabled;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRegistrationEnabled(boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }

    /**
     * Primitive, so it reports only true or false, never null.
     */
    public boolean isRegistrationEnabled() {
        return this.registrationEnabled;
    }

    public String getMessage() {
        return message;
    }

    public void setClientLanguage(String clientLanguage) {
        this.clientLanguage = clientLanguage;
    }

    public String getClientLanguage() {
        return clientLanguage;
    }
}

/*
 * Holds one mutable boolean, off until setEnabled changes it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.storage;

public class StateFlag {
    private boolean on = false;

    public void setEnabled(boolean value) {
        on = value;
    }

    public boolean isEnabled() {
        return on;
    }
}

/*
 * Implementers tell dialogs apart by the identifier returned with each result.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.listeners;

public interface OnOptionSelectedListener {
    /** The dialog was closed without a choice. */
    void onOptionSelected(int identifier);

    void onOptionSelected(int identifier, int position);
}

/*
 * Reports a click on a list item with its view and position.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.listeners;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}

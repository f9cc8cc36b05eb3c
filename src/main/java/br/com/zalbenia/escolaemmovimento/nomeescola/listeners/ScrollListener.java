/*
 * Receives each scroll of an ObservableScrollView, with the new offsets l, t and the previous
 * offsets oldl, oldt.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.listeners;

import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.ObservableScrollView;

public interface ScrollListener {
    void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt);
}

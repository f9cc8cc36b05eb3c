/*
 * Declares the presenter and callback pair for list screens: the presenter loads sortable items
 * and reports them, or a failure, through the registered callback.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.list;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;

import java.util.List;

public class ListContract {

    public interface Presenter {
        void load();
        void setListener(Callback listener);
    }

    public interface Callback {
        void onError(Exception error);
        void onSuccess(List<SortableItem> result);
    }
}

package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.channels;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestNode;

import java.util.List;

/**
 * Declares the operations ChannelsPresenter calls on the channel screen: showing channels or
 * categories, reporting errors, and opening the student-picking or requisition screen.
 */
public interface ChannelsContract {

    interface ChannelsView {
        void showChannels(List<RequestNode> list);

        void showCategories(List<RequestNode> children);

        void showError(Exception e);

        void openChooseStudents(RequestNode channel);

        void openCreateRequisition(RequestNode channel);
    }
}

/*
 * Contract between the feed screen and its presenter: the view receives load results, errors and
 * no-connection notices; the presenter loads by an integer mode and validates child ids.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;

import java.util.List;

public interface FeedContract {

	interface View {
		void showNoConnection();
		void onError(Exception e, int mode);
		void onFeedLoaded(List<AppVersion> mensagemList, int mode);
	}

	interface Presenter {
		void attachView(View view);
		void loadFeed(int mode);
		boolean isValidChild(String id);
	}
}

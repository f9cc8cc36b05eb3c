/*
 * Screen that hosts the feed. It inflates a layout with a single fragment container, puts a
 * FeedFragment into it and titles the toolbar with the feed action bar string.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds;

import android.os.Bundle;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class FeedActivity extends ContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);
        replaceFragment(new FeedFragment(), R.id.main_activity_fragment_container);
        setupTitleToolbar(getResources().getString(R.string.feed_fragment_action_bar_title));
    }
}

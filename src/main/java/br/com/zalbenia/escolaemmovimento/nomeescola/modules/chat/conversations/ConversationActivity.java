/*
 * Shows the conversation list in a single fragment container under a titled toolbar, and feeds the
 * toolbar search box into that list. onCreate builds the fragment and the toolbar, and every later
 * callback uses them. onResume makes this activity the search box listener and onPause clears it,
 * so queries reach the fragment only while the activity is in front. Opening search turns off the
 * up button, and closing search clears the filter and turns the up button back on.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.conversations;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.SearchBox;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class ConversationActivity extends ContentActivity implements SearchBox.SearchListener {
    private ConversationsFragment conversationsFragment;
    private Toolbar toolbar;

    /**
     * Runs the base restore first, then turns back on the up and home buttons that showSearch
     * turned off.
     */
    @Override
    protected void restoreToolbar(Toolbar toolbar, TabLayout tabLayout) {
        super.restoreToolbar(toolbar, tabLayout);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * While the search box is open, the up and home buttons stay off; restoreToolbar turns them
     * back on when search closes.
     */
    @Override
    protected void showSearch(MenuItem item, Toolbar toolbar, TabLayout tabLayout, SearchBox searchBox) {
        super.showSearch(item, toolbar, tabLayout, searchBox);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        this.getSupportActionBar().setHomeButtonEnabled(false);
        this.getSupportActionBar().setDisplayShowHomeEnabled(false);
    }

    @Override
    public void onQueryChanged(String query) {
        this.conversationsFragment.search(query);
    }

    @Override
    public void onSearchClosed() {
        // An empty query makes the fragment drop its filter and load every conversation again.
        // null is passed for the tab layout, as in every showSearch call from this class.
        this.conversationsFragment.search("");
        this.restoreToolbar(this.toolbar, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_container_activity);
        this.conversationsFragment = ConversationsFragment.newInstance();
        this.replaceFragment(this.conversationsFragment, R.id.main_activity_fragment_container);
        // The toolbar is kept in a field because the search callbacks pass it back to showSearch
        // and restoreToolbar, so they depend on onCreate having run.
        this.toolbar = this.setupTitleToolbar(this.getResources().getString(R.string.chat_fragment_action_bar_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the search item opens the search box, but every item, search included, still goes
        // on to the base handler.
        if(item.getItemId() == R.id.action_search) {
            this.showSearch(item, this.toolbar, null, this.getSearchBox());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Clearing the listener stops query callbacks from reaching the fragment while the
        // activity is paused; onResume sets it again.
        this.getSearchBox().setSearchListener(null);
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Makes the search item visible each time the menu is prepared, whatever the inflated menu
        // declares.
        menu.findItem(R.id.action_search).setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getSearchBox().setSearchListener(this);
    }
}

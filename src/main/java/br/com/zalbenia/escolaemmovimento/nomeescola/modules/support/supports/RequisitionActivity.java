/*
 * Hosts one SupportFragment in a container layout and connects the activity's toolbar, search box,
 * options menu and floating button to it. Menu selections go on to the fragment, and picking the
 * search item first switches the toolbar into search mode through showSearch. Typed queries reach
 * the fragment's search method only while the activity is resumed, because the listener is
 * attached in onResume and detached in onPause. Closing the search clears the query and brings
 * back the toolbar with up navigation.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.SearchBox;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class RequisitionActivity extends ContentActivity
        implements SearchBox.SearchListener {

    private Toolbar toolbar;
    private SupportFragment supportFragment;
    private FloatingActionButton fab;

    @Override
    protected void restoreToolbar(Toolbar toolbar, TabLayout tabLayout) {
        super.restoreToolbar(toolbar, tabLayout);
        // showSearch turns these three flags off, so restoring must turn them back on;
        // invalidateOptionsMenu then reruns onPrepareOptionsMenu so item visibility is checked
        // again.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        invalidateOptionsMenu();
    }

    @Override
    protected void showSearch(MenuItem item, Toolbar toolbar,
                              TabLayout tabLayout, SearchBox searchBox) {
        super.showSearch(item, toolbar, tabLayout, searchBox);
        // Hides up navigation while the search box occupies the toolbar, undone by restoreToolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        invalidateOptionsMenu();
    }

    @Override
    public FloatingActionButton createFloatingButton(Fragment fragment){
        // Returns the button found in onCreate whatever fragment asks, so it is null if called
        // before onCreate has run.
        return fab;
    }

    @Override
    public void onQueryChanged(String query) {
        supportFragment.search(query);
    }

    @Override
    public void onSearchClosed() {
        // An empty query makes the fragment drop its search text and reload the list without a
        // text condition; null is passed because this screen has no tab layout.
        supportFragment.search("");
        restoreToolbar(toolbar, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_container_activity);

        // Kept so search callbacks and menu items can be forwarded to it.
        supportFragment = SupportFragment.newInstance();

        replaceFragment(supportFragment, R.id.main_activity_fragment_container);

        fab = (FloatingActionButton) findViewById(R.id.main_fab);

        // Kept for later restoreToolbar and showSearch calls.
        toolbar = setupTitleToolbar(getResources()
                .getString(R.string.attendance_fragment_action_bar_title));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens the search box here and is still forwarded to the fragment and to
        // super below.
        if (item.getItemId() == R.id.action_search) {
            showSearch(item, toolbar, null, getSearchBox());
        }

        // send the selected item to the fragments
        supportFragment.onMenuItem(item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Detached so queries typed while paused do not reach the fragment; onResume attaches it
        // again.
        getSearchBox().setSearchListener(null);

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The search and calendar items are shown only when the action bar has no custom view.
        boolean visible = getSupportActionBar().getCustomView() == null;

        MenuItem itemSearch = menu.findItem(R.id.action_search);
        itemSearch.setVisible(visible);

        MenuItem itemCalendar = menu.findItem(R.id.action_filter_calendar);
        itemCalendar.setVisible(visible);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reattached on every resume, pairing with the detach in onPause.
        getSearchBox().setSearchListener(this);
    }
}

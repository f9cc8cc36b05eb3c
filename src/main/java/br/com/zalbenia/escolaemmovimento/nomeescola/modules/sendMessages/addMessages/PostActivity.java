/*
 * Hosts a tabbed screen for composing posts: onCreate inflates the layout, finds the tab strip,
 * pager and app bar, then binds a SendMessagesPagerAdapter to the pager and links the tabs to it.
 * The activity listens to its own pager, so selecting any page re-expands the app bar and a
 * collapsed header reappears when the user switches tabs.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.addMessages;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.sendMessages.SendMessagesPagerAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

public class PostActivity  extends ContentActivity implements ViewPager.OnPageChangeListener {

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private SendMessagesPagerAdapter pagerAdapter = null;
    private AppBarLayout appBarLayout = null;

    /**
     *
     * Setup ViewPager
     *
     */
    private void setupViewPager() {

        pagerAdapter = new SendMessagesPagerAdapter(this, getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);
        // Runs after setAdapter, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.post_activity);

        tabLayout = (TabLayout) findViewById(R.id.tab_layout_fragments);
        viewPager = (ViewPager) findViewById(R.id.view_pager_fragments);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        // Must come after the three findViewById calls, because setupViewPager uses viewPager and
        // tabLayout, and onPageSelected later uses appBarLayout.
        setupViewPager();
        setupTitleToolbar(getResources().getString(R.string.post_activity_title));

    }

    /**
     * Scroll progress and scroll-state changes need no handling; only page selection matters here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // expands the app bar when another page is shown
        appBarLayout.setExpanded(true, true);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        // Pairs with addOnPageChangeListener(this) in onResume, so this activity is listened to only while
        // resumed.
        viewPager.removeOnPageChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.addOnPageChangeListener(this);
    }
}

package br.com.zalbenia.escolaemmovimento.nomeescola.modules.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.ConversationTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.FlagSet;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events.CalendarEventsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds.FeedFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.pendency.pendencies.PendenciesFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences.options.OptionsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.PreferencesService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.SchoolSearchService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MenuServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PermissionServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.PermissionIntentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.ExpandableFabs;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.SearchBox;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ContentActivity implements TabLayout.OnTabSelectedListener, LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener, SearchBox.SearchListener {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton mainFab;
    private ExpandableFabs expandableFabs;
    private TabPagerAdapter pagerAdapter;
    private List<SortableItem> students;
    private SchoolSearchService studentService;
    private List<MenuTab> tabs, badgeTabs;
    private Boolean chatEnabled;
    private BroadcastReceiver broadcastReceiver;
    private int currentTab = 0;
    private PendenciesFragment pendencyFragment;
    private CalendarEventsFragment eventsFragment;
    private PreferencesService menuService;
    private boolean searchActive = false;
    private String notificationMessageId;
    private int chatCount = 0, attendanceCount = 0, pendencyCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        studentService = new StudentServiceImpl(this);
        chatEnabled = false;
        viewPager = (ViewPager) findViewById(R.id.view_pager_fragments);
        expandableFabs = (ExpandableFabs) findViewById(R.id.expandable_fabs);
        mainFab = (FloatingActionButton) findViewById(R.id.main_fab);
        mainFab.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_fragments);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadTabData();
        loadPermissions();
        getSupportLoaderManager().initLoader(-1, null, this);
        getSupportLoaderManager().initLoader(-2, null, this);
        tabLayout.addOnTabSelectedListener(this);
    }

    private void loadStudents() {
        studentService.fetchStudents(getUserSession().getToken(), new Response.Listener<List<SortableItem>>() {
            @Override
            public void onResponse(List<SortableItem> response) {
                MainActivity.this.students = response;
                if (pagerAdapter != null) {
                    FeedFragment fragment = (FeedFragment) pagerAdapter.getFragment(FeedFragment.class);
                    if (fragment != null) {
                        fragment.setStudents(students);
                    }
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception error) {
                handleError(error);
            }
        }
        );
    }

    private void refreshTabCounts() {
        if (pagerAdapter != null && badgeTabs != null) {
            Fragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            MenuTab.updateCount(badgeTabs, chatCount, "CHAT");
            MenuTab.updateCount(badgeTabs, attendanceCount, "ATENDIMENTO");
            MenuTab.updateCount(badgeTabs, pendencyCount, "PENDENCIAS");

            int sum = 0;
            for (MenuTab tab : badgeTabs) {
                sum += tab.getBadgeCount();
            }
            updateTabCount("CONFIGURACAO", sum);

            if (fragment != null && fragment instanceof OptionsFragment) {
                ((OptionsFragment) fragment).updateBadges(badgeTabs);
            }
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        int currentTab = tab.getPosition();
        BaseFragment fragment = (BaseFragment) pagerAdapter.getFragmentAt(currentTab);
        if (fragment != null) {
            fragment.onReselected();
            setAppBarExpanded(true, true);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
    }

    private void setTabActive(int tab, Boolean active) {
        if (pagerAdapter != null && tabLayout.getTabCount()-1 >= tab) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(tab);
            pagerAdapter.updateTabView(tab, active, tabAt);
        }
    }

    private void setupPages(List<MenuTab> tabs) {

        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), tabs);
            pagerAdapter.setSelectionEffect(AppHelper.isNetworkAvailable(this));
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 1; i < tabLayout.getTabCount(); i++) {
                setTabActive(i, false);
            }
            setTabActive(0, true);
            updateTitle(0);
            setPendencyFragment(pagerAdapter.getFragment(PendenciesFragment.class));
            viewPager.addOnPageChangeListener(this);

        } else {
            viewPager.clearOnPageChangeListeners();
            pagerAdapter.updateTabs(tabs, chatEnabled);
            this.tabs = tabs;
            tabLayout.setupWithViewPager(viewPager);

            int tabsLength = tabLayout.getTabCount();
            for (int i = 0; i < tabsLength; i++) {
                setTabActive(i, false);
            }

            setTabActive(currentTab, true);
            viewPager.addOnPageChangeListener(this);
            setPendencyFragment(pagerAdapter.getFragment(PendenciesFragment.class));
            onPageSelected(viewPager.getCurrentItem());
        }
    }

    private MenuTab updateTabCount(String type, int count) {
        MenuTab tab = null;
        if (pagerAdapter != null) {
            tab = pagerAdapter.findMenuTab(type);
            if (tab != null) {
                tab.setBadgeCount(count);
                if (viewPager.getCurrentItem() == tab.getPosition()) {
                    setTabActive(tab.getPosition(), true);
                } else {
                    setTabActive(tab.getPosition(), false);
                }
            }

            if (tab == null) {
                refreshTabCounts();
            }
        }
        return tab;
    }

    private void setPendencyFragment(Fragment fragment) {
        pendencyFragment = (PendenciesFragment) fragment;
        if (pendencyFragment == null) return; // the pager makes its pages later (or has no PENDENCIAS tab)
        onBooleanResult(false);
        pendencyFragment.reloadList();
    }

    private void updateTitle(int position) {
        if (pagerAdapter != null) {
            MenuTab tab = pagerAdapter.getTabItem(position);
            if (tab.getTitleRes() != -1) {
                setTitle(tab.getTitleRes());
            } else {
                setTitle(tab.getTitle());
            }
        }
    }

    private void setChatCount(int chatCount) {
        this.chatCount = chatCount;
        updateTabCount("CHAT", chatCount);
    }

    private void setAttendanceCount(int attendanceCount) {
        this.attendanceCount = attendanceCount;
        updateTabCount("ATENDIMENTO", attendanceCount);
    }

    private void applyQuery(String query) {
        if (pagerAdapter != null) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.search(query);
            }
        }
    }

    private void startPermissionService() {
        Intent it = new Intent(this, PermissionIntentService.class);
        it.putExtra("PermissionIntentService.TOKEN", getUserSession().getToken());
        startService(it);
    }

    private void loadPermissions() {
        new PermissionServiceImpl(this).loadCachedPermissions(new Response.Listener<FlagSet>() {
            @Override
            public void onResponse(FlagSet flagSet) {
                if (flagSet != null && flagSet.isChatEnabled() != chatEnabled && MainActivity.this.tabs != null) {
                    MainActivity.this.chatEnabled = flagSet.isChatEnabled();
                    setupPages(MainActivity.this.tabs);
                    loadTabData();
                    updateTabCount("CHAT", chatCount);
                }
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        hideKeyboard();
    }

    private void loadTabData() {
        getMenuService().getMenus(false, true, new Response.Listener<List<MenuTab>>() {
            @Override
            public void onResponse(List<MenuTab> response) {
                boolean hasChanges = false;//recreate the menu if there is any changes
                if (response != null && response.size() > 0) {
                    response.add(MenuTab.createFull(R.string.configurations_fragment_action_bar_title,
                            5, "CONFIGURACAO",
                            R.drawable.ic_more_horiz, R.drawable.ic_more_horiz));
                    if (MainActivity.this.tabs == null) {
                        hasChanges = true;
                    } else if (response.size() != MainActivity.this.tabs.size()) {
                        hasChanges = true;
                    } else {
                        for (int i = 0; i < response.size(); i++) {
                            if (!response.get(i).getType().matches(tabs.get(i).getType())) {
                                hasChanges = true;
                                break;
                            }
                        }
                    }
                    MainActivity.this.tabs = response;
                    if (hasChanges) {
                        setupPages(MainActivity.this.tabs);
                    }
                }
            }
        });
        getMenuService().getMenus(chatEnabled, false, new Response.Listener<List<MenuTab>>() {
            @Override
            public void onResponse(List<MenuTab> response) {
                if (response != null) {
                    MainActivity.this.badgeTabs = response;
                } else {
                    MainActivity.this.badgeTabs = new ArrayList<MenuTab>();
                }
                refreshTabCounts();
            }
        });
    }

    private void fetchMenus() {
        getMenuService().fetchMenus(getUserSession().getToken(), new Response.Listener<List<MenuTab>>() {
            @Override
            public void onResponse(List<MenuTab> response) {
            }
        },new ErrorCallback(){
            @Override
            public void onError(Exception error) {
                handleError(error);
            }
        }
        );
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case -1: {

                loader = new CursorLoader(this,
                        ConversationTable.conversationsUri,
                        ConversationTable.unreadCountProjection,
                        "email_user = ?",
                        new String[]{
                                getUserSession().getEmail()
                        }, null);
                break;
            }
            case -2: {

                loader = new CursorLoader(this,
                        RequisitionTable.requisitionsUri,
                        RequisitionTable.unreadSumProjection,
                        RequisitionTable.archivedSelection, new String[]{"0"}, null);
                break;
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case -1: {
                if (cursor.moveToPosition(0) && cursor.getCount() > 0) {
                    setChatCount(cursor.getInt(0));
                }
                break;
            }
            case -2: {
                if (cursor.moveToPosition(0) && cursor.getCount() > 0) {
                    setAttendanceCount(cursor.getInt(0));
                }
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case -1: {
                setChatCount(0);
                break;
            }
            case -2: {
                setAttendanceCount(0);
                break;
            }
        }
    }

    @Override
    public void onLoadingFinished() {
        loadStudents();
    }

    @Override
    protected void restoreToolbar(Toolbar toolbar, TabLayout tabLayout) {
        super.restoreToolbar(toolbar, tabLayout);
        invalidateOptionsMenu();
        applyQuery("");
        searchActive = false;
    }

    @Override
    protected void showSearch(MenuItem item, Toolbar toolbar, TabLayout tabLayout, SearchBox searchBox) {
        super.showSearch(item, toolbar, tabLayout, searchBox);
        invalidateOptionsMenu();
        searchActive = true;
    }

    @Override
    public void onFragmentReady(Fragment fragment) {
        if (fragment instanceof CalendarEventsFragment) {
            eventsFragment = (CalendarEventsFragment) fragment;
        } else if (fragment instanceof PendenciesFragment) {
            pendencyFragment = (PendenciesFragment) fragment;
        }
    }

    @Override
    protected void loadPendencies(final Response.Listener<List<?>> onSuccess) {
        super.loadPendencies(new Response.Listener<List<?>>() {
            @Override
            public void onResponse(List<?> response) {
                try {
                    pendencyCount = getAppComponent().mergePendencies((List) response, PreferenceKeys.UNREAD_PENDENCIES_KEY);
                    if (pagerAdapter != null) {
                        Fragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
                        if (fragment instanceof PendenciesFragment) {
                            setPendencyFragment(fragment);
                        } else {
                            updatePendencyCount(pendencyCount);
                        }
                    }

                    if (onSuccess != null) {
                        onSuccess.onResponse(response);
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBooleanResult(Boolean result) {
        pendencyFragment.reloadList();
    }

    @Override
    public void setAppBarExpanded(boolean expanded, boolean animate) {
        appBarLayout.setExpanded(expanded, animate);
    }

    @Override
    public FloatingActionButton createFloatingButton(Fragment fragment) {
        FloatingActionButton button = null;

        if (pagerAdapter != null) {
            int position = pagerAdapter.indexOf(fragment);
            if (viewPager.getCurrentItem() == position) {
                button = mainFab;
            }
        }
        return button;
    }

    @Override
    public void onPageSelected(int tab) {
        if (pagerAdapter != null) {
            hideKeyboard();
            restoreToolbar(toolbar, tabLayout);
            if (tab != currentTab) {
                setTabActive(tab, true);
                setTabActive(currentTab, false);

            }
            currentTab = tab;
            updateTitle(tab);
            invalidateOptionsMenu();
            setAppBarExpanded(true, true);
            expandableFabs.setVisibility(View.GONE);
            mainFab.setVisibility(View.GONE);
            expandableFabs.setOnClickListener(null);
            mainFab.setOnClickListener(null);

            BaseFragment fragment = (BaseFragment) pagerAdapter.getFragmentAt(tab);
            if (fragment != null) {
                fragment.showFloatingButton();
                fragment.search("");
                if (fragment instanceof PendenciesFragment) {
                    setPendencyFragment(fragment);
                }
                if (fragment instanceof FeedFragment) {
                    ((FeedFragment) fragment).setStudents(students);
                }
                if (fragment instanceof CalendarEventsFragment) {
                    expandableFabs.setVisibility(View.VISIBLE);
                }
                if (fragment instanceof OptionsFragment) {
                    refreshTabCounts();
                }
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void updatePendencyCount(int pendencyCount) {
        this.pendencyCount = pendencyCount;
        getAppComponent().savePendencyUnreadCount(pendencyCount);
        updateTabCount("PENDENCIAS", pendencyCount);
    }

    public void onPeriodSelected(SchoolPeriod period) {

    }

    @Override
    public List<SortableItem> getStudents() {
        return students;
    }

    @Override
    public void onQueryChanged(String query) {
        applyQuery(query);
    }

    @Override
    public void onSearchClosed() {
        restoreToolbar(toolbar, tabLayout);
    }

    public void reload() {
        if (students != null) {
            students.clear();
        }
        loadStudents();
        loadPendencies(null);
        fetchMenus();
        startPermissionService();
    }

    public PreferencesService getMenuService() {
        if (menuService == null) {
            menuService = new MenuServiceImpl(this);
        }
        return menuService;
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);// go home on back press
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (pagerAdapter != null) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if (fragment != null) fragment.onMenuItem(item);
        }

        if (item.getItemId() == R.id.action_search) {
            this.showSearch(item, toolbar, tabLayout, getSearchBox());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        getSearchBox().setSearchListener(null);
        unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        studentService.cancelRequest();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (pagerAdapter != null) {
            BaseFragment fragment = (BaseFragment) pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            if(fragment != null){
                if (menu.findItem(R.id.action_search) != null) {
                    menu.findItem(R.id.action_search).setVisible(fragment.isSearchable() && !searchActive);
                }
                if (menu.findItem(R.id.action_filter_calendar) != null) {
                    menu.findItem(R.id.action_filter_calendar).setVisible(fragment.hasCalendarFilter() && !searchActive);
                }
                if (menu.findItem(R.id.action_filter_support) != null) {
                    menu.findItem(R.id.action_filter_support).setVisible(fragment.hasSupportFilter() && !searchActive);
                }
                if (menu.findItem(R.id.action_filter_students) != null) {
                    menu.findItem(R.id.action_filter_students).setVisible(fragment.hasStudentFilter() && !searchActive);
                }
                if (menu.findItem(R.id.action_parent_position) != null) {
                    menu.findItem(R.id.action_parent_position).setVisible(fragment instanceof FeedFragment && !searchActive);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode,permissions,grantResults);
        switch (permsRequestCode) {
            case 10: {
                if(pagerAdapter != null) {
                    Fragment feedsFragment = pagerAdapter.getFragment(FeedFragment.class);
                    if (feedsFragment != null) {
                        feedsFragment.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadTabData();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PUSH");
        intentFilter.addAction("com.escolaemmovimento.updateCalendar");
        intentFilter.addAction("ConversationIntentService.BROADCAST_ACTION");
        intentFilter.addAction("PermissionIntentService.BROADCAST_ACTION");
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "ACTION_PUSH": {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            setNewMessagesStudentId(extras.getString("ID_ALUNO_NOVAS_MENSAGENS_CHAT"));
                            notificationMessageId = extras.getString("ID_MENSAGEM_EVENTO");
                        }
                        if(AppHelper.isNetworkAvailable(context) && !TextUtils.isEmpty(getNewMessagesStudentId())) {
                            reload();
                        }
                        break;
                    }
                    case "com.escolaemmovimento.updateCalendar": {
                        if(eventsFragment != null) {
                            eventsFragment.updateEvents();
                        }
                        break;
                    }
                    case "ConversationIntentService.BROADCAST_ACTION": {
                        Log.d(MainActivity.class.getName(), "New conversation data received");
                        break;
                    }
                    case "PermissionIntentService.BROADCAST_ACTION": {
                        String status = intent.getStringExtra("PermissionIntentService.STATUS_REQUEST");
                        if (status.compareTo("0") == 0) {
                            loadPermissions();
                        } else {
                            startPermissionService();
                        }
                        break;
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        registerReceiver(broadcastReceiver, intentFilter, "br.com.zalbenia.escolaemmovimento.psyalive.permission.BROADCAST", null);
        if (AppHelper.isNetworkAvailable(this)) {
            reload();
        } else {
            showMessageDialog(R.string.dialog_message_no_connection, null);
        }
        getSearchBox().setSearchListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}

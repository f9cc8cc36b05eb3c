/*
 * Supplies the main screen's pager with one fragment per menu tab and builds the custom view of
 * each TabLayout tab. updateTabs filters the incoming MenuTab list into the adapter's own list,
 * dropping CHAT entries unless chat is shown and then trimming an overflow; that list drives
 * getCount, the titles and getItem. getItem maps a tab's type string to a new fragment, caches it
 * by position in a SparseArray and reports it to the host through MainNavigator.onFragmentReady.
 * instantiateItem and destroyItem keep that cache in step with the pager. The host activity must
 * implement MainNavigator, and getItemPosition makes every page rebuild after
 * notifyDataSetChanged.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.LinkJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.MainNavigator;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.MenuTab;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events.CalendarEventsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.conversations.ConversationsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds.FeedFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.ExternalLinksFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.WebViewFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.pendency.pendencies.PendenciesFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences.options.OptionsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.support.supports.SupportFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private Activity activity;
    private MainNavigator navigator;
    /**
     * Fragments the pager currently knows, keyed by page position; getItem and instantiateItem
     * fill it, and destroyItem clears one position at a time.
     */
    private SparseArray<Fragment> fragments;
    /**
     * Filtered copy of the menu tabs; every position-based method indexes into this list, not into
     * the caller's list.
     */
    private List<MenuTab> tabs;
    private Boolean showChat;
    /**
     * When true, updateTabView dims unselected tabs to 0.8 alpha and enlarges the chat icon; it
     * starts null, so setSelectionEffect must be called before updateTabView reads it.
     */
    private Boolean selectionEffect;

    public TabPagerAdapter(Activity activity, FragmentManager fm, List<MenuTab> tabs) {
        super(fm);
        this.activity = activity;
        // The activity must implement MainNavigator; any other activity makes this cast throw
        // ClassCastException.
        this.navigator = (MainNavigator) activity;

        fragments = new SparseArray<>();
        this.tabs = new ArrayList<>();
        // Chat starts hidden: the constructor's updateTabs call passes false, so CHAT tabs stay
        // filtered out until updateTabs is called again with true.
        this.showChat = false;

        // Passes false for notify, so notifyDataSetChanged() is not called while the object is still being built.
        updateTabs(tabs, false, false);
    }

    /**
     * Resolves a drawable id: API 21 and later use the overload that takes a theme, passing null,
     * and older releases use the single-argument form.
     */
    private Drawable loadIcon(int iconRes) {
        Drawable icon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = activity.getResources().getDrawable(iconRes, null);
        } else {
            icon = activity.getResources().getDrawable(iconRes);
        }
        return icon;
    }

    /**
     * Finds the position under which this exact fragment instance is cached, comparing by
     * reference; returns -1 when it is not cached, for example after destroyItem has removed it.
     */
    public int indexOf(Fragment fragment) {
        int indexOfFragment = -1;

        int size = fragments.size();

        for (int i = 0; i < size; i++) {
            int key = fragments.keyAt(i);

            Fragment f = fragments.get(key);

            if (fragment == f) {
                return key;
            }
        }
        return indexOfFragment;
    }

    // POSITION_NONE: every page is recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        MenuTab current = getTabItem(position);
        BaseFragment createdFragment;
        JSONArray jsonLinks;

        // The tab's type string picks the fragment; matching is exact and case-sensitive, and both
        // CONFIGURACAO and any unlisted type get an OptionsFragment.
        switch (current.getType()) {
            case "FEED":
                createdFragment = new FeedFragment();
                ((FeedFragment) createdFragment).setStudents(navigator.getStudents());
                break;
            case "PENDENCIAS":
                createdFragment = new PendenciesFragment();
                break;
            case "AGENDA":
                createdFragment = new CalendarEventsFragment();
                break;
            case "CHAT":
                createdFragment = ConversationsFragment.newInstance();
                break;
            case "ATENDIMENTO":
                createdFragment = SupportFragment.newInstance();
                break;
            case "OUTROS":
                // Exactly one link opens that URL directly in a WebViewFragment; zero links or
                // several links go to the link-list fragment as a JSON string.
                if (current.getLinks().size() == 1) {
                    createdFragment = WebViewFragment.newInstance(current.getLinks().get(0).getUrl());
                } else {
                    try {
                        jsonLinks = LinkJson.buildLinkList(current.getLinks());
                    } catch (JSONException e) {
                        // If the links cannot be serialised, an empty JSON array is passed, so the
                        // list fragment still opens, with no entries.
                        jsonLinks = new JSONArray();
                    }
                    createdFragment = ExternalLinksFragment.newInstance(jsonLinks.toString(), current.getOpenInBrowser());
                }
                break;

            case "CONFIGURACAO":
                createdFragment = new OptionsFragment();
                break;
            default:
                createdFragment = new OptionsFragment();
                break;
        }

        // Caching the fragment lets getFragment, getFragmentAt and indexOf find it; the host is
        // told about the new fragment before the pager receives it.
        fragments.put(position, createdFragment);
        navigator.onFragmentReady(createdFragment);
        return createdFragment;
    }

    /**
     * Returns the cached fragment of the given class at the lowest position, because SparseArray
     * keys are walked in ascending order; returns null if no page of that class is cached.
     */
    public Fragment getFragment(Class<?> tabClass) {
        int size = fragments.size();

        for (int i = 0; i < size; i++) {
            int key = fragments.keyAt(i);
            Fragment fragment = fragments.get(key);

            if (tabClass.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Finds the first tab whose type equals the string exactly and writes its index in the
     * filtered list onto it with setPosition before returning it; returns null when none matches,
     * such as CHAT while chat is hidden.
     */
    public MenuTab findMenuTab(String type) {
        for (int i = 0; i < tabs.size(); i++) {
            MenuTab tabItem = tabs.get(i);

            if (tabItem.getType().compareTo(type) == 0) {
                tabItem.setPosition(i);
                return tabItem;
            }
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Re-records whatever the superclass returned under this position, so the cache matches it
        // even when getItem(int) was not called for this position.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, f);
        return f;
    }

    /**
     * Binds a TabLayout tab to the tab item at this position; the custom view and its holder are
     * inflated once, stored as the tab's tag and reused on later calls.
     */
    public void updateTabView(int position, Boolean selected, TabLayout.Tab tab) {
        TabViewHolder tabHolder;

        if (tab.getTag() != null) {
            tabHolder = (TabViewHolder) tab.getTag();
        } else {
            View tabView = LayoutInflater.from(activity).inflate(R.layout.custom_tab_item, null);
            tabHolder = new TabViewHolder();

            tabHolder.icon = (ImageView) tabView.findViewById(R.id.custom_tab_image);
            tabHolder.badgeText = (TextView) tabView.findViewById(R.id.right_drawer_badge);
            tabHolder.badgeContainer = (ViewGroup) tabView.findViewById(R.id.right_drawer_badge_rl);
            tabHolder.labelText = (TextView) tabView.findViewById(R.id.custom_tab_label);
            tab.setCustomView(tabView);
            tab.setTag(tabHolder);
        }

        MenuTab tabItem = getTabItem(position);

        // The chat tab is found by comparing its title with the chat title string, not by its
        // type, and its icon is enlarged only when selectionEffect is on.
        if (activity.getResources().getString(R.string.chat_fragment_action_bar_title).equals(tabItem.getTitle()) && this.selectionEffect) {
            tabHolder.icon.setScaleX(1.2f);
            tabHolder.icon.setScaleY(1.2f);
        }

        // Badge rules: a count of 0 hides the badge, 1 to 999 shows the number, and 1000 or more
        // shows the badge with no text, so 1500 gives an empty bubble.
        if (tabItem.getBadgeCount() == 0) {
            tabHolder.badgeContainer.setVisibility(View.GONE);
        } else {
            tabHolder.badgeContainer.setVisibility(View.VISIBLE);

            if (tabItem.getBadgeCount() < 1000) {
                tabHolder.badgeText.setText(Integer.toString(tabItem.getBadgeCount()));
            } else {
                tabHolder.badgeText.setText("");
            }
        }

        Drawable icon;
        // Selected and unselected tabs use different icon resources; with selectionEffect on, the
        // icon and the label both get alpha 1.0 or 0.8.
        if (selected) {
            icon = this.loadIcon(tabItem.getSelectedIcon());
            if (this.selectionEffect) {
                tabHolder.icon.setAlpha(1.0f);
                tabHolder.labelText.setAlpha(1.0f);
            }
        } else {
            icon = this.loadIcon(tabItem.getIcon());
            if (this.selectionEffect) {
                tabHolder.icon.setAlpha(0.8f);
                tabHolder.labelText.setAlpha(0.8f);
            }
        }

        // Whichever icon was loaded is tinted white before it is shown.
        icon = AppHelper.tintDrawable(icon, activity.getResources().getColor(R.color.white));
        tabHolder.icon.setImageDrawable(icon);
        tabHolder.icon.setBackgroundResource(R.color.transparent);

        // A title resource id of -1 means there is no resource, so the plain title string is used.
        if (tabItem.getTitleRes() != -1) {
            tabHolder.labelText.setText(activity.getResources().getString(tabItem.getTitleRes()));
        } else {
            tabHolder.labelText.setText(tabItem.getTitle());
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = fragments.get(position, null);
        // The entry is removed and the superclass is called only when a cached fragment exists and
        // f.isDetached() is false. In any other case the entry stays cached.
        if (f != null && !f.isDetached()) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    public void setSelectionEffect(Boolean selectionEffect) {
        this.selectionEffect = selectionEffect;
    }

    /**
     * This public form always notifies the pager, so the pages are rebuilt.
     */
    public void updateTabs(List<MenuTab> tabs, Boolean showChat) {
        updateTabs(tabs, showChat, true);
    }

    /**
     * Rebuilds the adapter's own tab list from the given list and leaves the caller's list
     * untouched. With showChat false, FEED, CHAT, AGENDA becomes FEED, AGENDA.
     */
    public void updateTabs(List<MenuTab> tabs, Boolean showChat, Boolean notify) {
        this.showChat = showChat;
        this.tabs.clear();
        // The extra one lets the list hold MAX_TABS + 1 entries before trimming starts; only one
        // entry is removed, even when several are over the limit.
        int onMenuPosition = 1;

        if (!showChat) {
            for (MenuTab item : tabs) {
                if (item.getType().compareTo("CHAT") != 0) {
                    this.tabs.add(item);
                }
            }
        } else {
            for (MenuTab item : tabs) {
                this.tabs.add(item);
            }
        }

        // too many tabs: the fifth one is dropped
        if (this.tabs.size() > (PreferenceKeys.MAX_TABS + onMenuPosition)) {
            this.tabs.remove(4);
        }

        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabItem(position).getTitle();
    }

    /**
     * Returns the cached fragment at this position, or null if that page is not cached right now.
     */
    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    /**
     * Views of one custom tab, kept in the tab's tag so that updateTabView finds them without
     * searching the layout again.
     */
    static class TabViewHolder {
        public ImageView icon;
        public ViewGroup badgeContainer;
        public TextView badgeText;
        public TextView labelText;

    }

    /**
     * Returns null when the list is empty; a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public MenuTab getTabItem(int position) {
        if (this.tabs == null || this.tabs.size() == 0) {
            return null;
        }
        return this.tabs.get(position);
    }

}

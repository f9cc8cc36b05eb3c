/*
 * Shows the user's pendencies from local storage, split by two filter buttons into unanswered and
 * answered lists; unansweredMode remembers the active filter. Each load sorts the records, hands
 * them to a single reused PendenciesAdapter and switches between two pull-to-refresh containers,
 * one around the list and one around the empty message. Pulling either container asks the host
 * listener to fetch data, and when the response arrives the list is reloaded from storage.
 * onResume reloads the list and reports the unread count to the host, and taps open event or
 * message details through the listener.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.pendency.pendencies;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class PendenciesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private View loadingHeader;
    private View progressView;
    private PendenciesAdapter adapter;
    private ListView listView;
    private AppDataManager pendencyRepository;
    private SwipeRefreshLayout listRefresher;
    /**
     * This refresher wraps the empty-state view and listRefresher wraps the list; updateEmptyState
     * keeps just one of them visible.
     */
    private SwipeRefreshLayout emptyRefresher;
    /**
     * True shows unanswered pendencies and false answered ones; reloadList reads it to reload the
     * same filter.
     */
    private Boolean unansweredMode;
    private Button unansweredButton;
    private Button answeredButton;
    private View unansweredBar;
    private View answeredBar;
    private TextView noDataText;


    /**
     * Shows the empty-state refresher when there is no adapter or no rows, and the list refresher
     * otherwise.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.getCount() == 0) {
            this.emptyRefresher.setVisibility(View.VISIBLE);
            this.listRefresher.setVisibility(View.GONE);
        } else {
            this.emptyRefresher.setVisibility(View.GONE);
            this.listRefresher.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On a JSON or coded error only a stack trace is printed and the current rows stay, but the
     * filter bar is still switched.
     */
    private void loadAnswered() {

        try {
            this.unansweredMode = false;
            this.showPendencies(this.pendencyRepository.loadPendencies(PreferenceKeys.ANSWERED_PENDENCY_KEY));
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (CodedException ex) {
            ex.printStackTrace();
        }

        switchFilterBar(answeredBar, unansweredBar);
    }

    private void loadUnanswered() {
        try {
            this.unansweredMode = true;
            this.showPendencies(this.pendencyRepository.loadPendencies(PreferenceKeys.UNREAD_PENDENCIES_KEY));

            // The row count is reported to the host as the pendency count only in unanswered mode,
            // and only after a successful load.
            this.listener.updatePendencyCount(this.adapter.getCount());
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (CodedException ex) {
            ex.printStackTrace();
        }

        switchFilterBar(unansweredBar, answeredBar);
    }

    /**
     * Asks the host to fetch fresh data under this fragment's key; when the response arrives, the
     * list is rebuilt from storage in the current mode.
     */
    private void refreshPendencies() {
        this.listener.loadData("PENDENCIES_FRAGMENT", new Response.Listener<List<?>>() {
            @Override
            public void onResponse(List<?> response) {
                reloadList();
            }
        });
    }

    private void switchFilterBar(View barToShow, View barToHide) {
        barToShow.setBackgroundResource(R.color.base_color_app);
        barToHide.setBackgroundResource(R.color.transparent);
    }

    /**
     * A null list is ignored, keeping the previous rows and empty state. Any other list is sorted
     * in place by DailyRecord's natural order, one adapter is created and then reused, and the
     * empty state is worked out again after the rows change.
     */
    private void showPendencies(List<DailyRecord> list) {
        if (list != null) {
            Collections.sort(list);

            if (this.adapter == null) {
                this.adapter = new PendenciesAdapter(getActivity(), list);
            } else {
                this.adapter.setItems(list);
            }

            this.listView.setAdapter(this.adapter);

            this.adapter.notifyDataSetChanged();

            this.updateEmptyState();
        }
    }

    /**
     * Drives the spinner of whichever refresher is visible, which is the one updateEmptyState
     * chose last.
     */
    private void setRefreshing(Boolean show) {
        if (this.listRefresher.getVisibility() == View.VISIBLE) {
            this.listRefresher.setRefreshing(show);
        } else {
            this.emptyRefresher.setRefreshing(show);
        }
    }


    public void reloadList() {
        // The spinner stops before reloading, so a pull-to-refresh ends when the data comes back.
        this.setRefreshing(false);

        if (this.unansweredMode) {
            this.loadUnanswered();
        } else {
            this.loadAnswered();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.pendencies_fragment, container, false);
        // The fragment starts on the unanswered filter.
        this.unansweredMode = true;
        this.listView = (ListView) rootView.findViewById(R.id.pendencies_list_view);
        this.unansweredButton = (Button) rootView.findViewById(R.id.filter_button_unanswered);
        this.answeredButton = (Button) rootView.findViewById(R.id.filter_button_answered);
        this.unansweredBar = rootView.findViewById(R.id.filter_button_unanswered_bar);
        this.answeredBar = rootView.findViewById(R.id.filter_button_answered_bar);
        this.noDataText = (TextView) rootView.findViewById(R.id.no_data_text_view);
        this.pendencyRepository = AppDataManager.getInstance(getActivity());

        this.listView.setOnScrollListener(this);

        this.listRefresher = (SwipeRefreshLayout) rootView.findViewById(R.id.pendencies_swipe_container);
        this.listRefresher.setOnRefreshListener(this);
        this.listRefresher.setColorSchemeResources(R.color.base_color_app, R.color.white, R.color.base_color_app_secundary, R.color.base_color_app);

        this.emptyRefresher = (SwipeRefreshLayout) rootView.findViewById(R.id.no_data);
        this.emptyRefresher.setOnRefreshListener(this);
        this.emptyRefresher.setColorSchemeResources(R.color.base_color_app, R.color.white, R.color.base_color_app_secundary, R.color.base_color_app);

        this.loadingHeader = inflater.inflate(R.layout.loading_new_data, null, false);
        // The loading header becomes list position 0, and its progress view is hidden straight
        // away.
        this.listView.addHeaderView(this.loadingHeader);
        this.listView.setHeaderDividersEnabled(false);

        this.progressView = this.loadingHeader.findViewById(R.id.progress_loading_data);
        this.progressView.setVisibility(View.GONE);

        this.answeredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAnswered();
            }
        });

        this.unansweredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUnanswered();
            }
        });

        this.listView.setOnItemClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.listView.setNestedScrollingEnabled(true);
        }

        this.noDataText.setText(this.context.getResources().getString(R.string.pendency_fragment_no_data));

        return rootView;
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
        refreshPendencies();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header view, added without data, so getItemAtPosition returns null for
        // it and the tap is ignored.
        DailyRecord pendency = (DailyRecord) parent.getItemAtPosition(position);

        if (pendency != null) {
            if (pendency.getItem() instanceof SchoolPeriod) {
                this.listener.openEventDetail((SchoolPeriod) pendency.getItem());

            } else {
                // Anything that is not a SchoolPeriod is treated as an AppVersion.
                this.listener.openFeedDetail((AppVersion) pendency.getItem(), null);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every scroll state change is passed to the base fragment's handleScroll.
        handleScroll(this.listView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume and then reports the stored unread count; in unanswered mode
        // loadUnanswered has already reported the row count before this.
        this.reloadList();

        this.listener.updatePendencyCount(this.pendencyRepository.getPendencyUnreadCount());
    }

    @Override
    public void onPause() {
        // Stops any spinner before the fragment leaves the foreground.
        this.setRefreshing(false);
        super.onPause();
    }

}

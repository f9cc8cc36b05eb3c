/*
 * Shows one month of school calendar events in a swipe-to-refresh list, with a student chooser and
 * an event-type filter that feed the adapter's filter. On creation it shows the cached month from
 * AppDataManager and then fetches the same month remotely. The remote result is copied into
 * monthEvents, sorted, saved back to the cache and pushed to the adapter through refreshAdapter
 * and applyFilter. Every refresh reads the shared fields monthEvents, selectedFilterId,
 * activeFilters, calendarFilters and filterOptions. Pending work is cancelled in onPause, and
 * onResume reloads the event types, and also the month after the add-event button was used.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.OnOptionSelectedListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.event.Schedule;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.clientchooser.ClientChooserDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.eventtype.EventTypeDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.BaseFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.AttachmentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ChildReportService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ExamService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AgendaServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.CalendarRemoteService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.EventServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StudentServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.CalendarMonthYearChooser;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarEventsFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemClickListener,
        OnOptionSelectedListener, CalendarMonthYearChooser.OnDateChangeListener {
    private LayoutInflater layoutInflater;
    private int currentMonth;
    private int currentYear;
    private RecyclerView eventsList;
    private SwipeRefreshLayout swipeRefresh;
    private SwipeRefreshLayout emptyStateContainer;
    /**
     * Read from the repository in onCreateView and handed to the adapter on each refreshAdapter
     * call.
     */
    private Integer groupMode;
    /**
     * Set by the add-event button so that the next onResume fetches the month again, then cleared.
     */
    private Boolean pendingRefresh;
    private FloatingActionButton addEventButton;
    private CalendarEventsAdapter eventsAdapter;
    /**
     * The month shown; applyMonthEvents writes into it, so loadMonth assigns it before the first
     * remote response can arrive, and refreshAdapter does nothing while it is null.
     */
    private RecordLists monthEvents;
    private TextView noDataTextView;
    /**
     * Event types from the filter service with a default entry at index 0; null while loadFilters
     * waits for a result or after its first call fails.
     */
    private List<AccessToken> calendarFilters;
    /**
     * Student options whose getName() holds the id that becomes selectedFilterId, such as "0" or
     * "-1".
     */
    private List<SortableItem> filterOptions;
    /**
     * Holds at most one event-type id, mapped to itself, taken from the event-type dialog.
     */
    private Map<String, String> activeFilters;
    private LinearLayoutManager layoutManager;
    /**
     * "0" shows all events, "-1" only the user's own; any other id selects the shared events and
     * is also handed to the adapter filter.
     */
    private String selectedFilterId = "0";
    /**
     * Only set true in onCreateView, so after the first manual refresh or pause, later results
     * keep the current list position.
     */
    private boolean autoScroll;
    private int savedPosition;
    private Parcelable savedListState;
    private AppDataManager eventRepository;
    private AttachmentService eventStore;
    /**
     * Kept so onPause can cancel the student load.
     */
    private AsyncTask loadTask;
    private ExamService filterService;
    /**
     * Created on first use in loadEvents and reused so earlier calendar requests can be cancelled.
     */
    private ChildReportService eventService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        super.onCreateView(inflater, container, args);

        View fragmentView = inflater.inflate(R.layout.calendar_fragment, container, false);
        layoutInflater = inflater;


        eventsList = (RecyclerView) fragmentView.findViewById(R.id.calendar_list_view);
        emptyStateContainer = (SwipeRefreshLayout) fragmentView.findViewById(R.id.no_data);
        swipeRefresh = (SwipeRefreshLayout) fragmentView.findViewById(R.id.calendar_swipe_container);
        noDataTextView = (TextView) fragmentView.findViewById(R.id.no_data_text_view);

        // The order below matters: activeFilters and eventRepository must exist before loadFilters
        // clears the map and loadMonth reads the cache.
        layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        eventsList.setLayoutManager(layoutManager);
        eventsList.setAdapter(getAdapter());

        eventStore = new AgendaServiceImpl(getActivity());
        eventRepository = AppDataManager.getInstance(getActivity());
        activeFilters = new HashMap<>();
        groupMode = eventRepository.getCalendarGroupType();

        // Both layouts get this fragment as listener, so pulling on the empty state also runs
        // onRefresh.
        configureRefresh(swipeRefresh);
        configureRefresh(emptyStateContainer);

        pendingRefresh = false;
        autoScroll = true;
        savedPosition = 0;
        savedListState = null;
        setHasOptionsMenu(true);
        setRetainInstance(true);

        loadStudentFilters();
        loadFilters();

        // Solicita os eventos do mes atual
        currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        loadMonth(currentYear, currentMonth);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            eventsList.setNestedScrollingEnabled(true);
        }


        noDataTextView.setText(context.getResources()
                .getString(R.string.no_data_calendar));
        return fragmentView;
    }

    private void configureRefresh(SwipeRefreshLayout refresh) {
        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeResources(R.color.base_color_app, R.color.white,
                R.color.base_color_app_secundary, R.color.base_color_app);
    }

    // Aplica os eventos do mes ao model.
    private void applyMonthEvents(RecordLists data) {
        // Only the two lists are copied, so monthEvents keeps its identity while its contents
        // follow the latest response.
        monthEvents.setSharedEvents(data.getSharedEvents());
        monthEvents.setMyEvents(data.getMyEvents());
    }

    private void showStudentFilterDialog() {
        // The request code 0 is the one onOptionSelected handles as a student choice.
        ClientChooserDialog fragment = ClientChooserDialog.newInstance(0, 0,
                R.string.req_message_choose_option,
                R.string.dialog_message_yes, R.string.dialog_message_cancel);
        fragment.setClients(filterOptions);
        fragment.setListener(this);
        fragment.show(getFragmentManager(), "filterStudent");
    }

    private void updateEmptyView() {
        // A data count of 0 also shows the empty state while loading, which keeps its
        // pull-to-refresh available.
        if (getAdapter().getDataCount() == 0) {
            emptyStateContainer.setVisibility(View.VISIBLE);
        } else {
            emptyStateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the adapter on first call with an empty list; the nested getAdapter call returns at
     * once because the field is already set.
     */
    private CalendarEventsAdapter getAdapter() {
        if (eventsAdapter == null) {
            eventsAdapter = new CalendarEventsAdapter(getActivity(),
                    new ArrayList<SchoolPeriod>(), this, this);
            eventsList.setAdapter(getAdapter());
        }
        return eventsAdapter;
    }

    /**
     * Pushes the current student options and group mode before filtering, so a change in either
     * shows on the next refresh.
     */
    private void refreshAdapter() {
        if (monthEvents != null) {
            getAdapter().setGroups(filterOptions);
            getAdapter().setGroupMode(groupMode);
            applyFilter();
        }
    }

    // "-1": apenas os meus eventos; "0": todos os eventos.
    private List<SchoolPeriod> getVisibleEvents() {
        List<SchoolPeriod> out;
        if (selectedFilterId.equals("-1")) {
            out = monthEvents.getMyEvents();
        } else if (selectedFilterId.equals("0")) {
            // A new list is built so that merging the two groups leaves the lists inside
            // monthEvents unchanged.
            out = new ArrayList<>();
            out.addAll(monthEvents.getSharedEvents());
            out.addAll(monthEvents.getMyEvents());
        } else {
            out = monthEvents.getSharedEvents();
        }
        return out;
    }

    private void applyFilter() {
        // The filter runs with the listener below, so the empty view and the scroll use the
        // filtered count, not the raw month.
        getAdapter().getEventFilter().applyFilter(activeFilters, selectedFilterId,
                getVisibleEvents(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        updateEmptyView();
                        if (autoScroll) {
                            // Rola a lista para perto do evento mais proximo.
                            int position = getAdapter()
                                    .computeNearestEventIndex();
                            int lastIndex = getAdapter().getLastIndex();
                            // A position is used only when 0 < position < lastIndex, and it moves
                            // 2 further down when it is more than 2 below lastIndex; for example 5
                            // with lastIndex 20 scrolls to 7, 19 with lastIndex 20 stays 19, and 0
                            // does not scroll at all.
                            if (position > 0 && (position < lastIndex)) {
                                if (position < lastIndex - 2 && position > 0) {
                                    position = position + 2;
                                }
                                eventsList.scrollToPosition(position);
                            }
                        }
                    }
                });
    }

    @Override
    public void onItemClick(View view, int pos) {
        SchoolPeriod event = getAdapter().getEvent(pos);
        listener.openEventDetail(event);
    }

    @Override
    public void onRefresh() {
        // Offline, only the list spinner is stopped and nothing is fetched; the empty-state
        // spinner is left to hideLoading.
        if (AppHelper.isNetworkAvailable(getActivity())) {
            getAdapter().setLoading(false);
            // Turning off autoScroll keeps the user's position when the refreshed data arrives.
            autoScroll = false;
            loadEvents();
        } else {
            showMessage(getResources().getString(R.string.no_connection));
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onOptionSelected(int request) {
    }

    @Override
    public void onOptionSelected(int request, int position) {
        switch (request) {
            // Student choice: the list is filtered at once with the cached month, and again when
            // the new fetch returns.
            case 0:
                selectedFilterId = filterOptions.get(position).getName();
                loadEvents();
                refreshAdapter();
                break;
            // Request 10 is the code given to EventTypeDialog.newInstance in
            // showCalendarFilterDialog.
            case 10:
                activeFilters.clear();
                // Position 0 is the default entry added by loadFilters, so choosing it leaves
                // activeFilters empty and shows every type.
                if (position > 0) {
                    AccessToken filter = calendarFilters.get(position);
                    filter.setSelected(true);
                    activeFilters.put(filter.getId(),
                            filter.getId());
                }
                refreshAdapter();
                break;
            default:
                break;
        }
    }

    private void refreshFilter() {
        applyFilter();
    }

    private void loadEvents() {
        // The month and year are copied into locals so the response is saved under the month that
        // was requested, even if the user moves to another month before it returns.
        int month = currentMonth;
        int year = currentYear;

        if (eventService == null) {
            eventService = new CalendarRemoteService(getActivity());
        }

        // Cancelling first keeps an older, slower response from overwriting the month now
        // requested.
        eventService.cancelCalendarRequests();

        Schedule schedule = new Schedule();

        schedule.setToken(listener.getUserSession().getToken());
        // calendarFilters can still be null here if the event types have not loaded yet.
        schedule.setEventTypes(calendarFilters);
        schedule.setStart(DateUtils.firstDayOfMonthDate(month, year));
        schedule.setEnd(DateUtils.lastDayOfMonthDate(month, year));
        schedule.setTimestamp(null);
        showLoading();
        eventService.fetchCalendar(schedule, new Response.Listener<RecordLists>() {
            @Override
            public void onResponse(RecordLists data) {

                // The stored calendar is cleared before saveMonth writes the fresh month, and the
                // SchoolPeriod reference date is reset before the lists are sorted.
                eventRepository.clearCalendar();
                SchoolPeriod.setReferenceDate(null);

                applyMonthEvents(data);
                Collections.sort(monthEvents.getSharedEvents());
                Collections.sort(monthEvents.getMyEvents());

                // A failed cache write is ignored, so the list still refreshes from the remote
                // data.
                try {
                    AppDataManager.getInstance(getActivity()).saveMonth(monthEvents, year, month);
                } catch (Exception ex) {
                }

                refreshAdapter();
                hideLoading();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                // On error the month already shown is left in place; only the loading state is
                // cleared.
                hideLoading();
            }
        });
    }

    private void loadMonth(int year, int month) {
        try {
            // Cached data is shown first and then replaced by the remote result. If the cache read
            // throws, the month starts empty and the remote load still runs.
            monthEvents = eventRepository.loadMonth(year, month);
            refreshAdapter();
            sortAndRefresh();
            loadEvents();
        } catch (Exception e) {
            monthEvents = new RecordLists();
            sortAndRefresh();
            loadEvents();
        }
    }

    private void loadFilters() {
        // Filters are reset and the list refreshed before the new types arrive, so no stale type
        // filter stays active.
        activeFilters.clear();
        calendarFilters = null;
        refreshAdapter();

        if (filterService == null) {
            filterService = new EventServiceImpl(getActivity());
        }
        showLoading();
        // Two sources fill calendarFilters: this one also ends the loading state, and the
        // token-based fetch below replaces the list again when it answers, with its errors
        // ignored.
        filterService.loadEventTypes(new Response.Listener<List<AccessToken>>() {
            @Override
            public void onResponse(List<AccessToken> data) {
                // Responses are dropped when isUnavailable() is true.
                if (isUnavailable()) {
                    return;
                }
                calendarFilters = data;

                if (getContext() != null) {
                    AccessToken defaultValue = new AccessToken(null,
                            getContext().getResources().getString(
                                    R.string.do_not_filter), null, getContext()
                            .getResources().getString(
                                    R.string.show_all_events), true);
                    // This entry must stay at index 0, because onOptionSelected treats position 0
                    // as "no filter". It is only added when getContext() returns non-null.
                    calendarFilters.add(0, defaultValue);
                }
                configureFab();
                hideLoading();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                // With calendarFilters null, showFloatingButton does not show the add button.
                calendarFilters = null;
                configureFab();
                hideLoading();
            }
        });

        filterService.fetchEventTypes(listener.getUserSession().getToken(),
                new Response.Listener<List<AccessToken>>() {
                    @Override
                    public void onResponse(List<AccessToken> data) {
                        if (isUnavailable()) {
                            return;
                        }
                        calendarFilters = data;
                        if (getContext() != null) {
                            AccessToken defaultValue = new AccessToken(null,
                                    getContext().getResources()
                                            .getString(R.string.do_not_filter),
                                    null, getContext().getResources()
                                    .getString(
                                            R.string.show_all_events),
                                    true);
                            calendarFilters.add(0, defaultValue);
                        }
                        configureFab();
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError(Exception e) {
                    }
                });
    }

    private void showCalendarFilterDialog() {
        EventTypeDialog alert = EventTypeDialog.newInstance(10);
        // The dialog receives the list that holds the default entry at index 0, so its positions
        // match those checked in onOptionSelected.
        alert.setEventTypes(getCalendarFilters());
        alert.setListener(this);
        listener.showDialog(alert);
    }

    @Override
    public void onMenuItem(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_filter_calendar:
                showCalendarFilterDialog();
                break;
            case R.id.action_filter_students:
                showStudentFilterDialog();
                break;
            default:
                break;
        }
    }

    protected void showLoading() {
        // The adapter's loading row is shown only when neither pull spinner is active, so one
        // indicator shows at a time.
        if (!swipeRefresh.isRefreshing() && !emptyStateContainer.isRefreshing()) {
            getAdapter().setLoading(true);
        }
        updateEmptyView();
    }

    protected void hideLoading() {
        // Both spinners are stopped, since a refresh can start from either the list or the empty
        // state.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        if (emptyStateContainer.isRefreshing()) {
            emptyStateContainer.setRefreshing(false);
        }
        getAdapter().setLoading(false);
        updateEmptyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_fab) {
            // Set before opening the add screen so that returning to this fragment reloads the
            // month with the new event.
            pendingRefresh = true;
            listener.openAddEvent(null);
        }
    }

    @Override
    public void showFloatingButton() {
        addEventButton = listener.createFloatingButton(this);
        if ((addEventButton != null) && (calendarFilters != null)
                && (!calendarFilters.isEmpty())) {
            // The FAB is shown only when at least one filter reports isCreationAllowed(). This method
            // never hides it.
            boolean found = false;
            for (AccessToken filter : calendarFilters) {
                if (filter.isCreationAllowed()) {
                    found = true;
                    break;
                }
            }

            if (found) {
                addEventButton.setImageResource(R.drawable.ic_add);
                addEventButton.setVisibility(View.VISIBLE);
                addEventButton.setOnClickListener(this);
            }
        }
    }

    private void configureFab() {
        showFloatingButton();
    }

    @Override
    public boolean hasCalendarFilter() {
        return true;
    }

    @Override
    public boolean hasStudentFilter() {
        return true;
    }

    protected void loadStudentFilters() {
        if (isUnavailable()) {
            return;
        }

        // The returned task is kept in loadTask for cancelling in onPause.
        loadTask = new StudentServiceImpl(getActivity()).loadStudents(new Response.Listener<List<SortableItem>>() {
            @Override
            public void onResponse(List<SortableItem> data) {
                if (isUnavailable()) {
                    return;
                }

                // The list is rebuilt each time, so repeated loads do not add a second "my events"
                // entry.
                filterOptions = new ArrayList<SortableItem>();
                if (data != null) {
                    filterOptions.addAll(data);
                }

                SortableItem item = new SortableItem("-1",
                        getResources().getString(
                                R.string.calendar_my_events));
                item.setAvatarRes(R.drawable.ic_evento_gray);
                // The "-1" entry goes in at index 1 only when the list is not empty; for data
                // [A("0"), B("12")] the result is [A, "-1", B], and for empty data the list stays
                // empty.
                if (filterOptions.size() > 0) {
                    filterOptions.add(1, item);
                }

                // Whichever option has the id "0" gets the calendar_all label and the gray event
                // icon.
                for (SortableItem opt : filterOptions) {
                    if (opt.getName().equals("0")) {
                        opt.setCode(getResources().getString(
                                R.string.calendar_all));
                        opt.setAvatarRes(R.drawable.ic_evento_gray);
                    }
                }
            }
        });
    }

    @Override
    public void onDateChanged(int month, int year) {
        currentMonth = month;
        currentYear = year;
        // The filter is first applied again to the month already loaded, and loadMonth then swaps
        // in the cached and remote data for the new month.
        refreshFilter();
        loadMonth(year, month);
    }

    public List<AccessToken> getCalendarFilters() {
        return calendarFilters;
    }

    public void sortAndRefresh() {
        // The user's own events are sorted and the list refreshed only when
        // eventStore.loadEvents() returns a non-empty list; otherwise nothing changes.
        if (!eventStore.loadEvents().isEmpty()) {
            Collections.sort(monthEvents.getMyEvents());
            refreshAdapter();
        }
    }

    public void onResumeRefresh() {
        // The event types are reloaded on every resume, while the month is fetched again only
        // after the add-event button was used.
        loadFilters();

        if (pendingRefresh) {
            sortAndRefresh();
            loadEvents();
            pendingRefresh = false;
        }
    }

    // The sync service uploaded the locally saved events: the month is fetched again.
    public void updateEvents() {
        sortAndRefresh();
        loadEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    @Override
    public void onPause() {
        // Each pending request is cancelled so that no callback runs while the fragment is paused;
        // hideLoading runs only when a calendar fetch has been made.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (filterService != null) {
            filterService.cancelEventDetails();
            filterService.cancelEventTypes();
        }
        if (eventService != null) {
            eventService.cancelCalendarRequests();
            hideLoading();
        }
        autoScroll = false;
        super.onPause();
    }
}

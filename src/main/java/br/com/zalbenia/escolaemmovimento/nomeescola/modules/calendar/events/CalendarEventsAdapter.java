/*
 * A RecyclerView adapter that lists school-period events between a header holding a month/year
 * chooser and a footer. EventFilter.applyFilter sorts the source list and filters it on a worker
 * thread, merging repeated ids into one row. publishResults then swaps the result into events,
 * sorts it and calls indexFirstOfGroups. That call records the first event of each week or month
 * key, so bindItem shows a section header above only that event. Call setGroups before binding, or
 * student names come out empty. Call setGroupMode after events are in place, because it indexes
 * whatever events holds.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ItemClickListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.SortableItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.comparator.NumberIdComparator;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.CalendarMonthYearChooser;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.HeaderFooterAdapter;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adapter that supports three types of item views: events, a month header and a footer.
 */
public class CalendarEventsAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * onCreateViewHolder switches on these view types; any other value yields a null holder.
     */
    private static final int HEADER_MONTH_ITEM_VIEW_TYPE = 1;
    private static final int FOOTER_ITEM_VIEW_TYPE = 2;
    private static final int ITEM_VIEW_TYPE = 0;
    /**
     * GROUP_NONE makes getGroupKey return null, so no event gets a section header.
     */
    public static final Integer GROUP_NONE = 0;
    public static final Integer GROUP_BY_MONTH = 1;
    public static final Integer GROUP_BY_WEEK = 2;

    private Activity activity;
    private Typeface robotoMedium;
    private Typeface robotoRegular;
    /**
     * -1 means the header has not yet read the month and year from its chooser; bindHeader fills
     * both on its first bind.
     */
    private int currentMonth = -1;
    private int currentYear = -1;
    private List<SchoolPeriod> events;
    /**
     * Source list for the next filtering pass, while events holds what is shown; setEvents makes
     * both point at the same list.
     */
    private List<SchoolPeriod> filteredEvents;
    private EventFilter eventFilter;
    private ItemClickListener itemClickListener;
    /**
     * Maps a group key (week number or formatted date) to the id of the first event with that key,
     * in the order events had when it was indexed.
     */
    private ConcurrentHashMap<String, String> firstIdByGroup;
    private Integer groupMode;
    private List<SortableItem> groups;
    /**
     * Starts true, so the header chooser shows its loading indicator until setLoading(false).
     */
    private boolean loading;
    private int nearestEventIndex;

    private CalendarMonthYearChooser.OnDateChangeListener monthYearListener;

    public CalendarEventsAdapter(Activity activity,
                                 List<SchoolPeriod> events,
                                 ItemClickListener itemClickListener,
                                 CalendarMonthYearChooser.OnDateChangeListener onDateChangedListener) {
        super(true, true);
        setEvents(events);
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.monthYearListener = onDateChangedListener;
        this.robotoRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        this.robotoMedium = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        this.firstIdByGroup = new ConcurrentHashMap<>();
        this.nearestEventIndex = 0;
        this.loading = true;
        this.groupMode = GROUP_NONE;
        // Stable ids depend on getItemId, which parses every event id as an integer and reserves
        // -2 for the header and -1 for the footer.
        setHasStableIds(true);

    }

    /**
     * Only events that start in the current month and year can be chosen. With no previous pick,
     * an event counts if it is today or in the past. Otherwise it replaces the pick when it is
     * fewer days from today, unless the pick is itself 0 days away. Example: pick 3 days away,
     * candidate 1 day away gives true; pick 0 days away always gives false.
     */
    private Boolean isNearerToToday(SchoolPeriod prevEvent, SchoolPeriod currentEvent) {
        Calendar now = Calendar.getInstance();
        int currentMonth = now.get(Calendar.MONTH);
        int currentYear = now.get(Calendar.YEAR);
        Date currentEventDate = currentEvent.getStartDate();

        if (DateUtils.isSameMonth(currentMonth, currentYear, currentEventDate)) {
            if (prevEvent == null) {
                if (DateUtils.isToday(currentEvent.getStartDate())) {
                    return true;
                } else if (DateUtils.isPast(currentEvent.getStartDate())) {
                    return true;
                }
            } else {
                int prevDifference = DateUtils.daysFromToday(prevEvent.getStartDate());
                int currentDifference = DateUtils.daysFromToday(currentEvent.getStartDate());
                if (prevDifference == 0) {
                    return false;
                } else if (currentDifference < prevDifference) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * In week mode the key is the week-of-month number, e.g. "2". In month mode it is the
     * long-formatted start date. For GROUP_NONE, or when the date handling throws, the key is
     * null.
     */
    private String getGroupKey(SchoolPeriod item) {
        String result = null;
        try {
            if (groupMode.intValue() == GROUP_BY_WEEK) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(item.getStartDate());
                result = String.valueOf(cal.get(Calendar.WEEK_OF_MONTH));
            } else if (groupMode.intValue() == GROUP_BY_MONTH) {
                result = DateUtils.formatDateTimeLong(item.getStartDate());
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Finds the group whose name equals the key and returns its code with the first word
     * capitalized. It returns an empty string when groups is unset or empty, when the key is null,
     * or when nothing matches.
     */
    private String getGroupName(String key) {
        if (this.groups == null || key == null || this.groups.size() == 0) {
            return "";
        }

        for (SortableItem group : this.groups) {
            if (group.getName().compareTo(key) == 0) {
                return AppHelper.capitalizeFirstWord(group.getCode());
            }
        }
        return "";
    }





    private void styleTitle(EventViewHolder holder, Typeface typeface, int titleColor, float alpha) {
        holder.titleView.setTypeface(typeface);
        holder.titleView.setTextColor(this.activity.getResources().getColor(titleColor));
        holder.colorBar.setAlpha(alpha);
    }



    /**
     * In week mode the label is the week number followed by the week string resource; in month
     * mode it is the key itself.
     */
    private void showSection(EventViewHolder holder, String key) {
        holder.sectionView.setVisibility(View.VISIBLE);
        if (groupMode == GROUP_BY_WEEK){
            String weekLabel = this.activity.getResources().getString(R.string.calendar_item_group_week);
            holder.sectionHeaderView.setText(key + weekLabel);
        } else if (groupMode == GROUP_BY_MONTH){
            holder.sectionHeaderView.setText(key);
        }
    }

    /**
     * Sets the events for this adapter.
     *
     * @param events the events to set.
     */
    private void setEvents(List<SchoolPeriod> events) {
        // Both fields share one list, so a filter pass started without applyFilter sorts the
        // constructor's list in place.
        this.events = events;
        this.filteredEvents = events;
    }

    /**
     * Only the first item per key is stored, so the result depends on the list's order;
     * publishResults sorts before calling this. Items with a null or empty key are skipped. The
     * full redraw at the end makes the section headers match the new index.
     */
    private void indexFirstOfGroups(List<SchoolPeriod> items) {
        this.firstIdByGroup.clear();
        for (SchoolPeriod item : items) {
            String key = getGroupKey(item);

            if (!TextUtils.isEmpty(key)){
                if (this.firstIdByGroup.get(key) == null) {
                    this.firstIdByGroup.put(key, item.getId());
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case ITEM_VIEW_TYPE:
                final View view = LayoutInflater.from(
                        parent.getContext()).
                        inflate(R.layout.calendar_item, parent, false);
                holder = new CalendarEventsAdapter.EventViewHolder(view);
                break;
            case HEADER_MONTH_ITEM_VIEW_TYPE:
                final View header = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.calendar_fragment_list_header, parent, false);
                holder = new CalendarEventsAdapter.MonthHeaderViewHolder(header);
                break;

            case FOOTER_ITEM_VIEW_TYPE:
                LayoutInflater inflater =(LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View footer = inflater.inflate(R.layout.calendar_footer,parent,false);
                holder = new CalendarEventsAdapter.FooterViewHolder(footer);
                break;
        }

        return holder;
    }

    /**
     * Rebuilds the group index at once from the displayed events and redraws the list.
     */
    public void setGroupMode(Integer groupMode) {
        this.groupMode = groupMode;
        indexFirstOfGroups(this.events);
    }

    /**
     * No redraw is triggered; the new names appear at the next bind.
     */
    public void setGroups(List<SortableItem> groups) {
        this.groups = groups;
    }

    @Override
    public long getItemId(int position) {
        // Example with both header and footer and four events: position 0 gives -2, position 5
        // gives -1, and position 3 gives the id of event 2.
        long result=-1;
        if ((position==0) && hasHeader){
            result = -2L;
        }
        else{
            if (position==(getItemCount()-1) && hasFooter) {
                result = -1L;
            } else {
                int eventPosition = hasHeader?(position-1):position;

                SchoolPeriod item = this.getEvent(eventPosition);

                // Ids must be integer strings; Integer.parseInt throws on anything else.
                result = Integer.parseInt(item.getId());
            }
        }
        return result;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // Position 0 is where getItemId places the header when hasHeader is set, so this rebinds
        // the chooser's loading indicator.
        notifyItemChanged(0);
    }

    /**
     * Customizes the visualization of given view.
     *
     * @param holder view holder to customize.
     * @param position position in the adapter.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
            SchoolPeriod event = getEvent(position);
            final EventViewHolder eventHolder = (EventViewHolder) holder;
            eventHolder.dayOfWeekView.setVisibility(View.GONE);

            eventHolder.titleView.setText(event.getTitle());
            eventHolder.datesView.setText(DateUtils.formatDayOfMonth(event.getStartDate()));
            eventHolder.dayOfWeekView.setVisibility(View.VISIBLE);
            //noinspection ConstantConditions
            eventHolder.dayOfWeekView.setText(DateUtils.formatWeekday(event.getStartDate()));

            // Views are reset on every bind because holders are recycled. INVISIBLE keeps the time
            // slot's space when no time is shown.
            eventHolder.timeView.setVisibility(View.INVISIBLE);
            // Events starting today or later get a medium, black title and a full-opacity bar;
            // past events get a regular, muted title and a bar at 0.8 alpha.
            if (DateUtils.compareDayToToday(event.getStartDate()) >= 0) {
                styleTitle(eventHolder, robotoMedium, R.color.black, 1f);
            } else {
                styleTitle(eventHolder, robotoRegular, R.color.color_feed_title, 0.8f);
            }

            // All-day events keep the hidden time. If formatting either date throws, the text is
            // cleared and the view stays invisible.
            if (!event.isAllDay()) {
                try {
                    String timeStart = DateUtils.formatDate(event.getStartDate(), "HH:mm");
                    String timeEnd = DateUtils.formatDate(event.getEndDate(), "HH:mm");
                    String timeText = String.format("%s - %s", timeStart, timeEnd);
                    eventHolder.timeView.setText(timeText);
                    eventHolder.timeView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    eventHolder.timeView.setText(null);
                }
            }
            // The student's group name comes first, then each merged student from extras, joined
            // with ", ". Example: the student maps to "A" and one extra to "B", giving "A, B".
            // Entries with no matching group are left out.
            String userName = "";
            String key = getGroupName(event.getStudentId());
            if (!TextUtils.isEmpty(key)) {
                userName = key;
            }

            // Extras are filled by performFiltering when repeated rows with the same id are merged
            // into this event.
            if (event.getExtras() != null) {
                for (String itemKey : event.getExtras().values()) {
                    key = getGroupName(itemKey);
                    if (!TextUtils.isEmpty(key)) {
                        if (!TextUtils.isEmpty(userName)) {
                            userName += ", " + key;
                        } else {
                            userName = key;
                        }
                    }
                }
            }
            eventHolder.userView.setText(userName);

            // The color must be a color string that Color.parseColor accepts, such as "#RRGGBB".
            // Otherwise this throws.
            int backgroundColor = Color.parseColor(event.getColor());
            eventHolder.colorBar.setBackgroundColor(backgroundColor);


            // The section stays hidden unless this event's id is the one stored as first for its
            // group key.
            eventHolder.sectionView.setVisibility(View.GONE);
            key = getGroupKey(event);
            if (!TextUtils.isEmpty(key)) {
                String firstId = this.firstIdByGroup.get(key);
                if ((firstId != null) && firstId.equals(event.getId())) {
                    backgroundColor = Color.parseColor(event.getColor());
                    eventHolder.statusColorView.setBackgroundColor(backgroundColor);
                    showSection(eventHolder, key);
                }
            }
    }
    public SchoolPeriod getEvent(int position) {
        return events.get(position);
    }

    /**
     * Index of the last event in the filtered list, -1 when it is empty.
     */
    public int getLastIndex() {
        return getDataCount() - 1;
    }

    @Override
    public int getDataCount() {
            // Counts the displayed list, which is the filtered one after a filter pass, and 0
            // while it is null.
            return (this.events == null) ? 0 : events.size();
    }

    @Override
    public void bindFooter(RecyclerView.ViewHolder holder) {


    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder) {
        // Because currentMonth and currentYear live on the adapter, a recycled header gets back
        // the month the user last picked.
        final MonthHeaderViewHolder monthHeaderHolder = (MonthHeaderViewHolder) holder;
        // Take month and year from the chooser the first time, restore them afterwards.
        if (currentMonth < 0) {
            currentMonth = monthHeaderHolder.monthYearChooser.getMonth();
            currentYear = monthHeaderHolder.monthYearChooser.getYear();
        } else {
            monthHeaderHolder.monthYearChooser.setMonthYear(currentMonth, currentYear);

        }

        // While the adapter is loading, the chooser shows its loading indicator.
        if (loading) {
            monthHeaderHolder.monthYearChooser.showLoading();
        } else {
            monthHeaderHolder.monthYearChooser.hideLoading();
        }

    }

    /**
     * Walks the displayed list in order and keeps the last index accepted by isNearerToToday; it
     * stays 0 when no event qualifies.
     */
    public int computeNearestEventIndex() {
        int result = 0;
        SchoolPeriod previousEvent = null;

        // Find index that corresponds to date closest to the current one.
        for (int i = 0; i < events.size(); i++) {
            SchoolPeriod event = events.get(i);
            if (isNearerToToday(previousEvent, event)) {
                result = i;
                previousEvent = event;
            }
        }

        nearestEventIndex = result;

        return result;
    }

    @Override
    public Filter getFilter() {
        return this.getEventFilter();
    }

    public EventFilter getEventFilter() {
        // One filter instance is created and reused, so its selected filters remain from the
        // previous applyFilter.
        if (this.eventFilter == null) {
            this.eventFilter = new EventFilter();
        }
        return this.eventFilter;
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        TextView datesView;
        TextView timeView;
        View colorBar;
        View sectionView;
        TextView sectionHeaderView;
        View statusColorView;
        TextView dayOfWeekView;
        TextView userView;

        public EventViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.calendar_message);
            this.datesView = (TextView) view.findViewById(R.id.calendar_dates);
            this.timeView = (TextView) view.findViewById(R.id.calendar_time);
            this.colorBar = view.findViewById(R.id.calendar_item_bar);
            this.sectionView = view.findViewById(R.id.calendar_item_section_view);
            this.sectionHeaderView = (TextView) view.findViewById(R.id.calendar_item_section_header);
            this.statusColorView = view.findViewById(R.id.calendar_item_group_status_color);
            this.dayOfWeekView = (TextView) view.findViewById(R.id.calendar_item_day_of_week_tvw);
            this.userView = (TextView) view.findViewById(R.id.calendar_user);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The 1 subtracted accounts for the header row, so the listener receives the index
                // into events.
                itemClickListener.onItemClick(view, getLayoutPosition()-1);
            }
        }


    }

    public class MonthHeaderViewHolder extends RecyclerView.ViewHolder implements CalendarMonthYearChooser.OnDateChangeListener {
        CalendarMonthYearChooser monthYearChooser;

        public MonthHeaderViewHolder(View view) {
            super(view);
            this.monthYearChooser = (CalendarMonthYearChooser) view.findViewById(R.id.calendar_view);
            // The holder receives the chooser's changes and records them on the adapter before
            // forwarding.
            this.monthYearChooser.setListener(this);
        }

        @Override
        public void onDateChanged(int newMonth, int newYear) {
            currentMonth = newMonth;
            currentYear = newYear;
            // monthYearListener comes from the constructor and has to be non-null, or this call
            // throws.
            monthYearListener.onDateChanged(newMonth, newYear);
        }


    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View view) {
            super(view);
        }

    }

    public class EventFilter extends Filter {

        private Map<String, String> selectedFilters;

        private Boolean hasActiveFilters(){
            return this.selectedFilters != null && this.selectedFilters.size() > 0;
        }

        /**
         * With filters set, an item passes only when its type id maps to a non-empty value in
         * selectedFilters.
         */
        private Boolean matchesFilterKey(SchoolPeriod item) {
            if (!hasActiveFilters()) {
                return true;
            }
            String value = this.selectedFilters.get(item.getTypeId());
            return !TextUtils.isEmpty(value);
        }

        /**
         * A query that is not an integer makes Integer.parseInt throw; an empty query, zero or a
         * negative number means there is no query.
         */
        private Boolean isPositiveNumber(String query) {
            if (TextUtils.isEmpty(query)) {
                return false;
            }
            return Integer.parseInt(query) > 0;
        }

        /**
         * String.matches compares against the whole student id, so a query of "12" matches "12"
         * but not "120".
         */
        private Boolean matchesQuery(String query, SchoolPeriod item) {
            if (!isPositiveNumber(query)) {
                return true;
            }
            return item.getStudentId().matches(query);
        }

        private Boolean isStatusZero(SchoolPeriod item) {
            return item.getEventStatus().matches("0");
        }

        /**
         * The given list becomes the source list. Filter.filter runs performFiltering on a worker
         * thread and publishResults on the main thread, then calls the callback.
         */
        public final void applyFilter(Map<String, String> selectedFilters, String query, List<SchoolPeriod> items, FilterListener callback) {
            this.selectedFilters = selectedFilters;
            filteredEvents = items;
            filter(query, callback);
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            SchoolPeriod previousEvent = null;
            SchoolPeriod headEvent = null;
            int index = 0;

            // The sort changes the caller's list in place.
            if ((filteredEvents!=null) && (filteredEvents.size()>1)){
                Collections.sort(filteredEvents, new NumberIdComparator());
            }

            Boolean hasQuery = isPositiveNumber(constraint.toString());

            List<SchoolPeriod> newList = new ArrayList<>();
            for (SchoolPeriod item: filteredEvents){
                Boolean passesFilter = true;
                Boolean passesQuery = true;
                Boolean isDistinct = true;
                if (hasActiveFilters()) {
                    passesFilter = matchesFilterKey(item);
                }
                if (isPositiveNumber(constraint.toString())) {
                    passesQuery = matchesQuery(constraint.toString(),item);
                }
                if (headEvent!=null){
                    if (hasQuery){
                        // With a query, a repeat counts as distinct when either its id or its
                        // student id differs; without one, only the id is compared.
                        isDistinct = !item.getId().matches(headEvent.getId()) || !item.getStudentId().matches(headEvent.getStudentId());
                    } else {
                        isDistinct = !item.getId().matches(headEvent.getId());
                    }
                    if (!isDistinct){
                        // Key and value are both the student id, and containsKey keeps each
                        // student once. Example: three rows with id 7 for students 1, 2 and 2
                        // leave the head with extras {2=2}.
                        if (headEvent.getExtras()==null){
                            headEvent.setExtras(new HashMap<String, String>());
                        }
                        if (!headEvent.getExtras().containsKey(item.getStudentId())){
                            headEvent.getExtras().put(item.getStudentId(),item.getStudentId());
                        }
                    }
                    else
                    {
                        headEvent = item;
                    }
                }
                else{
                    headEvent = item;
                }
                // The item also has to have event status "0". A dropped head still takes part in
                // merging, so its repeats are dropped with it.
                if (passesQuery && passesFilter && isDistinct && isStatusZero(item)){
                    newList.add(item);
                    // The index refers to newList in the order built here; publishResults sorts
                    // the list again afterwards.
                    if (isNearerToToday(previousEvent,item)){
                        index = newList.size()-1;
                        previousEvent = item;
                    }
                }
            }
            result.values = newList;
            result.count = newList.size();
            nearestEventIndex = index;

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if ((results!=null) && (results.values!=null)) {
                // The list is sorted by SchoolPeriod's natural order before grouping, because
                // indexFirstOfGroups keeps the first event it meets for each key.
                events = (List<SchoolPeriod>) results.values;
                Collections.sort(events);
                indexFirstOfGroups(events);
            }
            else{
                // Reached only when filtering failed and gave no results, which leaves the adapter empty.
                events = new ArrayList<>();
                notifyDataSetChanged();
            }
        }

    }
}

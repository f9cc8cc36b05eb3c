/*
 * Shows the details of one school calendar event and lets the user copy it into the device
 * calendar. The event either arrives ready-made through setEvent or, when setEventId was called
 * before the view is created, is fetched with the token through EventServiceImpl while a loading
 * view is shown. Both paths end in showContent, which hands the event to the inherited setup and
 * fills the text views. Adding to the calendar asks for confirmation and checks calendar
 * permissions, then either inserts a new calendar entry and saves its id through storage, or
 * updates the entry whose stored id still resolves. A permission grant comes back through
 * onRequestPermissionsResult and restarts that flow; onDestroy cancels any pending fetch.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.event;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details.FeedDetailsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ExamService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.EventServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.CalendarEvents;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.WeakQueryHandler;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.util.Calendar;

/**
 * Detail screen built on FeedDetailsFragment, whose listener, storage, item, setup and showMessage
 * members are used here without being declared.
 */
public class EventDetailFragment extends FeedDetailsFragment {

    private TextView summaryView;
    private TextView messageView;
    private TextView beginDateView;
    private TextView beginTimeView;
    private TextView endTimeView;
    private TextView placeView;
    private TextView loadingStatusMessage;
    private TextView beginTimeDesc;
    private TextView endTimeDesc;
    private View placeContainer;
    private View messageContainer;
    private View scrollView;
    private View bottomContainer;
    private View waitingView;
    /**
     * The event being displayed, set either by setEvent or by the fetch response, which replaces
     * it.
     */
    private SchoolPeriod event;
    /**
     * Server-side id; a non-empty value makes onCreateView fetch the event instead of showing the
     * one already set.
     */
    private String eventId;
    /**
     * Passed both to the event fetch and to the inherited setup.
     */
    private String token;
    /**
     * Kept as a field only so onDestroy can cancel a request that is still running.
     */
    private ExamService eventService;

    public EventDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for whatever the base class does there; its returned view is ignored and this
        // fragment inflates its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.event_detail_fragment, container, false);

        container.setFocusable(true);

        summaryView = (TextView) view.findViewById(R.id.event_detail_summary_textfield);
        messageView = (TextView) view.findViewById(R.id.event_detail_message_textfield);
        beginDateView = (TextView) view.findViewById(R.id.event_detail_begin_date);
        beginTimeView = (TextView) view.findViewById(R.id.event_detail_begin_time);
        endTimeView = (TextView) view.findViewById(R.id.event_detail_end_time);
        placeView = (TextView) view.findViewById(R.id.event_detail_place);
        loadingStatusMessage = (TextView) view.findViewById(R.id.loading_status_message);
        placeContainer = view.findViewById(R.id.event_detail_relative_layout_place);
        messageContainer = view.findViewById(R.id.event_detail_view_above_list_view);
        scrollView = view.findViewById(R.id.event_detail_scroll_view);
        bottomContainer = view.findViewById(R.id.event_detail_bottom_container);
        waitingView = view.findViewById(R.id.loading_data_waiting_view);
        beginTimeDesc = (TextView) view.findViewById(R.id.event_detail_begin_time_desc);
        endTimeDesc = (TextView) view.findViewById(R.id.event_detail_end_time_desc);

        // eventId is only set through setEventId, so that call has to come before the view is
        // created. When it is empty, the event given to setEvent is shown at once; otherwise it is
        // fetched first.
        if(TextUtils.isEmpty(eventId)) {
            showContent(view);
        }
        else {
            // The event still has to be fetched; show the loading state meanwhile
            scrollView.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
            waitingView.setVisibility(View.VISIBLE);
            loadingStatusMessage.setVisibility(View.VISIBLE);
            loadingStatusMessage.setText(getResources().getString(R.string.details_search_event));
            fetchEvent();
        }

        return view;
    }

    /**
     * Public entry point for adding to the calendar; only the confirm button continues, and the
     * second listener does nothing.
     */
    public void askAddToCalendar() {

        listener.showConfirmDialog(R.string.ask_add_to_calendar, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                addToCalendar();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    private void addToCalendar() {

        // A false result ends this call; if the user later grants access,
        // onRequestPermissionsResult calls addToCalendar again.
        if(requestCalendarPermissions()) {
            final long eventId = storage.getCalendarEventId((SchoolPeriod)item);
            // A stored id of 0 is treated as "no calendar entry yet" for this period.
            if(eventId == 0)
                insertCalendarEvent();
            else {
                // Update the stored calendar entry if it still exists, otherwise insert a new one
                CalendarEvents.findEventById(eventId, getActivity().getContentResolver(),
                        new WeakQueryHandler.QueryListener() {

                            @Override
                            public void onQueried(int token, Object cookie, Cursor c) {
                                // Any row for the stored id means the entry was not deleted from
                                // the calendar, so it is updated rather than duplicated.
                                if(c.moveToFirst()) {
                                    updateCalendarEvent(eventId);
                                }
                                else {
                                    insertCalendarEvent();
                                }
                            }
                        });
            }
        }
    }

    private boolean requestCalendarPermissions() {

        return AppHelper.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR}, 20);
    }

    private void insertCalendarEvent() {

        Calendar cb = Calendar.getInstance();
        Calendar ce = Calendar.getInstance();
        final SchoolPeriod period = (SchoolPeriod)item;
        cb.setTime(period.getStartDate());
        // Without an end date the entry ends at its start, so it has zero length.
        ce.setTime(period.getEndDate() != null ? period.getEndDate() : period.getStartDate());

        CalendarEvents.insertEvent(cb, ce, period.getTitle(), period.getBody(), period.getLocation(),
                getActivity().getContentResolver(), new WeakQueryHandler.InsertListener() {

                    @Override
                    public void onInserted(int token, Object cookie, Uri uri) {

                        // The new row id is the last segment of the returned Uri, so a Uri ending
                        // in /42 yields 42.
                        long eventId = Long.parseLong(uri.getLastPathSegment());
                        period.setAndroidEventId(eventId);
                        // Saving the id is what lets the next addToCalendar take the update path
                        // instead of inserting again.
                        storage.saveCalendarEventId(period);

                        showMessage(getResources().getString(R.string.details_add_to_calendar_sucess));
                    }
                });
    }

    private void fetchEvent() {

        // A new service object is made for each fetch and kept for cancellation.
        eventService = new EventServiceImpl(getActivity());

        eventService.fetchEventDetails(token, eventId, new Response.Listener<SchoolPeriod>() {
            @Override
            public void onResponse(SchoolPeriod response) {
                waitingView.setVisibility(View.GONE);
                event = response;
                // getView() is the root returned by onCreateView, so the response fills the same
                // views the loading state hid.
                showContent(getView());
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                // On failure the loading views stay as they are; handling is left to the listener.
                listener.handleError(e);
            }
        });
    }

    public void setEvent(SchoolPeriod event) {

        this.event = event;
    }

    public void setToken(String token) {

        this.token = token;
    }

    /**
     * Public, but needs the views bound in onCreateView, so it must not run before the view
     * exists.
     */
    public void fillEventViews(SchoolPeriod event) {

        summaryView.setText(event.getTitle());

        messageView.setTextIsSelectable(true);
        // Which kinds of text become links is decided by AppHelper for the current activity.
        messageView.setAutoLinkMask(AppHelper.getAvailableActionsMask(getActivity()));
        messageView.setLinksClickable(true);
        messageView.setText(event.getBody());

        // A null or empty body hides the whole message block, not just the text.
        if(TextUtils.isEmpty(event.getBody())) {
            messageContainer.setVisibility(View.GONE);
        }

        // The three formats share one try, so a failure stops the rest: if only the end date
        // fails, the begin date and time are already set and the end time keeps its layout text.
        try {
            beginDateView.setText(DateUtils.formatDate(event.getStartDate(), "dd/MM/yyyy"));
            beginTimeView.setText(DateUtils.formatDate(event.getStartDate(), "HH:mm"));

            endTimeView.setText(DateUtils.formatDate(event.getEndDate(), "HH:mm"));
        } catch (Exception e) {
            Log.e("DateUtils Error", e.toString());
        }

        // The place block is shown or hidden each time, so filling a new event after one without a
        // location works.
        if (TextUtils.isEmpty(event.getLocation())) {
            placeContainer.setVisibility(View.GONE);
        }
        else {
            placeContainer.setVisibility(View.VISIBLE);
            placeView.setText(event.getLocation());
        }

        // When isAllDay() is true, only the date is shown and both times with their labels are
        // hidden.
        if(event.isAllDay()) {
            beginTimeView.setVisibility(View.GONE);
            endTimeView.setVisibility(View.GONE);
            beginTimeDesc.setVisibility(View.GONE);
            endTimeDesc.setVisibility(View.GONE);
        }
        else {
            beginTimeView.setVisibility(View.VISIBLE);
            endTimeView.setVisibility(View.VISIBLE);
            beginTimeDesc.setVisibility(View.VISIBLE);
            endTimeDesc.setVisibility(View.VISIBLE);
        }
    }

    private void showContent(View view) {

        scrollView.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        // Setup still runs when no event is present, with the invited flag defaulting to false.
        setup(token, event != null ? event.isInvited() : false, event, view, scrollView);
        if(event != null)
            fillEventViews(event);
    }

    public void setEventId(String eventId) {

        this.eventId = eventId;
    }

    /**
     * Uses the same start and end rules as insertCalendarEvent; the stored id is not changed,
     * since the entry keeps its id.
     */
    private void updateCalendarEvent(Long eventId) {

        Calendar cb = Calendar.getInstance();
        Calendar ce = Calendar.getInstance();
        SchoolPeriod period = (SchoolPeriod)item;
        cb.setTime(period.getStartDate());
        ce.setTime(period.getEndDate() != null ? period.getEndDate() : period.getStartDate());
        CalendarEvents.updateEvent(cb, ce, period.getTitle(), period.getBody(), period.getLocation(), eventId,
                getActivity().getContentResolver(), new WeakQueryHandler.UpdateListener() {

                    @Override
                    public void onUpdated(int token, Object cookie, int result) {

                        showMessage(getResources().getString(R.string.details_event_updated));
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {

        switch (requestCode) {
            // Must match the request code passed to AppHelper.requestPermissions in
            // requestCalendarPermissions. Only the first result is looked at, and a grant restarts
            // addToCalendar from the beginning.
            case 20: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    addToCalendar();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Only the fetch path creates eventService, so an event passed through setEvent has
        // nothing to cancel.
        if(eventService != null)
            eventService.cancelEventDetails();
    }
}

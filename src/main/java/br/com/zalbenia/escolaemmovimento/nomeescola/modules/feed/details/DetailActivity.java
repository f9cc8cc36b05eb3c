/*
 * Shows the details of either a calendar event or a feed message, chosen from intent extras.
 * onCreate sets up the action bar first, because showCalendarDetails later toggles its edit and
 * add-to-calendar buttons. It then parses the extras into item and picks a fragment; an event id
 * forces the calendar view, otherwise the parsed item's type decides. The edit button opens
 * AddEventActivity with the event serialized as JSON, and calendar permission results are passed
 * on to the event fragment.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.EventoJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.addEvent.AddEventActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.event.EventDetailFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.EventParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MensagemParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends ContentActivity{

    private ImageButton addToCalendarButton;
    private ImageButton editButton;

    /**
     * Passed to EventDetailFragment alongside the parsed event, which may be null when only the id
     * was supplied.
     */
    private String eventId;
    /**
     * Holds whichever parsed extra came last; a feed-entry JSON overrides an event JSON because it
     * is parsed second.
     */
    private SchoolRecord item;

    private EventDetailFragment calendarFragment;
    private FeedDetailFragment feedFragment;

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever is in the container, so only one detail fragment, tagged "DETAILS", is
        // shown at a time.
        transaction.replace(R.id.main_activity_fragment_container, fragment, "DETAILS");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Own events and events that allow editing are editable; otherwise only a status exactly "4"
     * or "5" is, and a null or empty status gives false.
     */
    private Boolean isEditable(SchoolPeriod item) {
        Boolean editable = false;
        if( item.isOwnEvent() || item.isEditAllowed() ) {
            editable = true;
        } else if(TextUtils.isEmpty(item.getEventStatus())) {
            editable = false;
        } else if(item.getEventStatus().matches("4") || item.getEventStatus().matches("5")) {
            editable=true;
        }
        return editable;
    }

    private void parseEventJson(String json) throws JSONException {
        if( !TextUtils.isEmpty(json) ) {
            // A null or empty string leaves item unchanged; malformed JSON throws to onCreate,
            // which only logs it.
            item = EventParser.parseEvent(new JSONObject(json));
        }
    }

    private void parseFeedItemJson(String json) throws JSONException {
        if( !TextUtils.isEmpty(json) ) {
            item = MensagemParser.mensagemFromJson(new JSONObject(json));
        }
    }

    private void setupActionBar() {
        setupToolbar("", R.layout.action_bar);
        View actionBar = getSupportActionBar().getCustomView();

        addToCalendarButton = (ImageButton) actionBar.findViewById(R.id.action_bar_button_add_to_calendar);
        editButton = (ImageButton) actionBar.findViewById(R.id.action_bar_button_edit_event);

        // Both buttons start hidden; only showCalendarDetails reveals them, so feed messages never
        // show them.
        editButton.setVisibility(View.GONE);
        addToCalendarButton.setVisibility(View.GONE);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // The cast holds because the edit button is only made visible when item is a
                // non-null SchoolPeriod.
                openAddEvent((SchoolPeriod) item);
            }
        });
    }

    private void showFeedDetails() {
        // A null item leaves the container empty.
        if(item != null ) {
            feedFragment = new FeedDetailFragment();
            feedFragment.setToken(getUserSession().getToken());
            feedFragment.setFeedMessage((AppVersion) item);
            showFragment(feedFragment);
        }
    }

    private void showCalendarDetails() {
        // item may be null when only an event id was passed; the fragment then receives a null
        // event plus the id.
        SchoolPeriod event = (SchoolPeriod) item;
        calendarFragment = new EventDetailFragment();
        calendarFragment.setToken(getUserSession().getToken());
        calendarFragment.setEvent(event);
        calendarFragment.setEventId(eventId);
        showFragment(calendarFragment);

        // Example: a non-own event with status "5" and no network still shows the edit button,
        // while an own event with status "1" needs a network connection.
        if( event != null
                && isEditable(event) == true
                && (AppHelper.isNetworkAvailable(this)
                    || "4".equals(event.getEventStatus())
                    || "5".equals(event.getEventStatus()) ) )
        {
            editButton.setVisibility(View.VISIBLE);
        }

        // The add-to-calendar button is offered only on API 11 and above, and the fragment handles
        // the actual request.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            addToCalendarButton.setVisibility(View.VISIBLE);
            addToCalendarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calendarFragment.askAddToCalendar();
                }
            });
        }
    }

    @Override
    public void openAddEvent(SchoolPeriod event) {
        // A null event, or a failed serialization, still opens the editor, just without the
        // prefilled event extra.
        Intent intent = new Intent();
        intent.setClass(this, AddEventActivity.class);
        if( event != null ){
            try {
                intent.putExtra("EXTRAS_ADD_EVENT", EventoJson.buildEvent(event).toString());
            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_container_activity);

        setupActionBar();

        // Get parameters passed by bundle
        Bundle bundle = getIntent().getExtras();
        if( bundle != null ) {
            try {
                // eventId is read before any parsing, so it survives a JSON failure in either
                // extra.
                eventId = bundle.getString("EXTRAS_EVENT_ID");
                parseEventJson(bundle.getString("EXTRAS_JSON_EVENT"));
                parseFeedItemJson(bundle.getString("EXTRAS_JSON_FEED_ENTRY"));
            } catch (JSONException exception) {
                // A parse failure is only logged; item keeps any value parsed before the failure,
                // and the display choice below still runs.
                Log.i("DetailActivity", exception.getLocalizedMessage());
            }
        }

        // If there is an eventId it's the highest priority
        if( eventId != null ) {
            showCalendarDetails();
        }
        // If eventId is null then item (calendar or feedItem) is used
        // the item must be not null
        else if( item != null ) {
            // Anything that isn't a SchoolPeriod is treated as a feed message and cast to
            // AppVersion.
            if( item instanceof SchoolPeriod ) {
                showCalendarDetails();
            } else {
                showFeedDetails();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the calendar permission result to the event fragment
        switch (requestCode) {
            case 20:{
                // calendarFragment stays null when a feed message is shown, so the result is then
                // dropped.
                if( calendarFragment != null ) {
                    calendarFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}

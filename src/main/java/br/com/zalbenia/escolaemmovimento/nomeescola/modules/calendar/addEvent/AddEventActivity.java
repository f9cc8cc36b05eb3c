/*
 * Runs a screen for creating a calendar event, or for editing one passed in as JSON, and sends the
 * result either to device storage through the agenda service or to the server. onCreate parses the
 * optional event, binds the views, starts loading event types and fills the text, date and time
 * fields with defaults or with the edited event's values. The date and time pickers report back
 * through the DateTimePickerListener callbacks, which keep four strings for start and end date and
 * time; fillForm joins them into the form object before saving or deleting. The save button
 * validates, then chooses between saveEvent for a device-stored copy and updateEvent for a server
 * edit, based on whether an event is being edited and on its status code; deleteEvent makes the
 * same split.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.addEvent;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.dialogs.base.LoadingDialog;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.base.ContentActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.eventtype.EventTypeSpinnerAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options.TimePickerHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.common.fragments.options.DatePickerHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.DateTimePickerListener;
import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.EventParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.ProfileInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.ExamService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AgendaServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.EventServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.AttachmentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.AppHelper;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import com.android.volley.Response;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEventActivity extends ContentActivity implements DateTimePickerListener {
    /**
     * Views
     * **/
    private ImageButton homeButton;
    private TextView titleView;
    private Button saveButton, deleteButton;
    private EditText titleField, descriptionField,localField;
    private Spinner typeSpinner;
    private ImageView localIcon, clockIcon;
    private Button initialDateButton, finalDateButton, initialHourButton, finalHourButton, allDayButton;
    private SwitchCompat allDaySwitch;
    private RelativeLayout localLayout;
    private View deleteShadow;
    /**
     * Data Model
     */
    private ProfileInfo eventForm;
    /**
     * Types offered by the spinner, in the adapter's order, so a spinner position indexes this
     * list directly. It stays empty if the type load fails, and the save button reads that as no
     * connection.
     */
    private List<AccessToken> eventTypes;
    /**
     * eventPayload is the object stored on the device and receives the parsed dates. eventToEdit
     * is null for a new event and otherwise holds the event parsed from the intent extra; many
     * branches test it.
     */
    private SchoolPeriod eventPayload, eventToEdit;
    /**
     * Type chosen in the spinner, or picked automatically when exactly one type loads; a new event
     * takes its type id and name from it.
     */
    private AccessToken selectedTypePayload;
    /**
     * Moment the screen was created. It sets the default dates and times and, for a new
     * device-stored event, its id and timestamp.
     */
    private Date startDate;
    /**
     * Date and time strings are kept apart so the pickers can change each one alone; fillForm
     * joins each pair with a space.
     */
    private String initialDate,finalDate,initialTime,finalTime;

    /**
     * Adapters
     */
    private EventTypeSpinnerAdapter eventTypeAdapter;

    /**
     * Services
     */
    private ExamService eventTypeService;
    private AttachmentService eventService;

    /**
     * Picker Helpers
     */
    private DatePickerHelper initialDatePicker;
    private TimePickerHelper initialHourPicker;


    /**
     * Leaves eventToEdit null, keeping the screen in create mode, when the extra is missing or
     * empty; a malformed string throws JSONException, which onCreate ignores.
     */
    private void parseEditingEvent(final String json) throws JSONException {
        if (!TextUtils.isEmpty(json)) {
            eventToEdit = EventParser.parseEvent(new JSONObject(json));
        }
    }

    /**
     * Configura a toolbar e os botões de salvar e voltar
     */
    private void setupToolbar() {

        setupActionBar((Toolbar) findViewById(R.id.add_event_action_bar));
        homeButton = (ImageButton) findViewById(R.id.action_bar_back_home_button);

        saveButton = (Button) findViewById(R.id.action_bar_button_save_event);
        titleView = (TextView) findViewById(R.id.action_bar_custom_title);
        titleView.setText(getResources().getString(R.string.add_event_new_event));
        saveButton.setText(getResources().getString(R.string.add_event_save));
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fillForm();

                try {
                    // Dates are parsed from the strings fillForm just built, using the pattern
                    // yyyy-MM-dd HH:mm. A parse error is only printed, so the payload keeps
                    // whatever dates it held before.
                    eventPayload.setStartDate(DateUtils.parseDate(eventForm.getStartDate(), "yyyy-MM-dd HH:mm"));
                    eventPayload.setEndDate(DateUtils.parseDate(eventForm.getEndDate(), "yyyy-MM-dd HH:mm"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // Rejects an empty title and, for a new event only, an empty type id. The message
                // depends on the loaded types: an empty list with no event to edit means the type
                // request did not succeed, so the user is told there is no connection.
                if(titleField.getText().toString().isEmpty() || (eventToEdit == null && TextUtils.isEmpty(eventForm.getTypeId()))) {
                   if((eventTypes != null && !eventTypes.isEmpty()) || eventToEdit != null ) {
                       showMessageById(R.string.add_event_fulfill_information);
                   }else{
                       showMessageById(R.string.add_event_no_conexion_save);
                   }

                } else {
                    // All-day events skip the order check; otherwise the start may equal the end
                    // but not follow it, so 10:00 to 09:00 on the same day is refused. An edited
                    // event with status 4 or 5, the codes saveEvent writes for device-stored
                    // copies, goes back through saveEvent; any other edited event is edited on the
                    // server.
                    if (eventForm.isAllDay() || !eventPayload.getStartDate().after(eventPayload.getEndDate())) {
                        if (eventToEdit == null){
                            saveEvent();
                        }else if(!eventToEdit.getEventStatus().matches("4") && !eventToEdit.getEventStatus().matches("5")) {
                            updateEvent();
                        }else{
                            saveEvent();
                        }
                    } else {
                        showMessageById(R.string.add_event_message_error_date);
                    }
                }
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the screen and, when editing, reopens the detail view with the event as
                // it was received, unchanged.
                onBackPressed();
                if(eventToEdit != null){
                    openEventDetailJson(eventToEdit);
                }
            }
        });

    }

    @Override
    public void onAdd(DatePicker datePicker) {
        // Choosing a start date also moves the end date to that same day, whatever it was before,
        // so the end date has to be picked after the start.
        initialDateButton.setText(DateUtils.formatDatePickerLong(datePicker,this));
        initialDate=DateUtils.formatDatePicker(datePicker);

        finalDateButton.setText(initialDateButton.getText());
        finalDate=initialDate;

        if (allDaySwitch.isChecked()){
            finalDateButton.setText(initialDateButton.getText());
            finalDate=initialDate;
        }
    }

    /**
     * @param timePicker Configura os TimePickers e Data e ajusta para as Views atualizarem de acordo
     */
    @Override
    public void onAdd(TimePicker timePicker) {
        initialHourButton.setText(DateUtils.formatTimePicker(timePicker));
        initialTime=DateUtils.formatTimePicker(timePicker);
    }

    /**
     * Configura os TimePickers e Data e ajusta para as Views atualizarem de acordo
     */
    @Override
    public void onUpdate(DatePicker datePicker) {
        // A chosen end date is kept as is; only in all-day mode is the start date pulled to it,
        // keeping the event on a single day.
        finalDateButton.setText(DateUtils.formatDatePickerLong(datePicker, this));
        finalDate=DateUtils.formatDatePicker(datePicker);

        if (allDaySwitch.isChecked()){
            initialDateButton.setText(finalDateButton.getText());
            initialDate=finalDate;
        }
    }

    @Override
    public void onUpdate(TimePicker timePicker) {
        finalHourButton.setText(DateUtils.formatTimePicker(timePicker));
        finalTime=DateUtils.formatTimePicker(timePicker);
    }


    /**
     * Configura as horas de acordo com a marcacao do Switch
     */
    public void setAllDay(Boolean mark) {
            // All-day mode hides the hour buttons, sets the end date to the start date and fixes
            // the times at 00:00 and 23:59. Switching back only shows the buttons again, so those
            // times stay until the user picks new ones.
            if (mark) {
                initialHourButton.setVisibility(View.GONE);
                finalHourButton.setVisibility(View.GONE);
                finalDateButton.setText(initialDateButton.getText());
                finalDate=initialDate;
                initialTime="00:00";
                finalTime="23:59";
                initialHourButton.setText("00:00");
                finalHourButton.setText("23:59");
            } else {
                initialHourButton.setVisibility(View.VISIBLE);
                finalHourButton.setVisibility(View.VISIBLE);
            }

    }


    /**
     * Copies the screen and the four date and time strings into eventForm. The start becomes
     * initialDate, a space and initialTime, the form the save button parses. Type id and event id
     * are left as they are.
     */
    public void fillForm() {
        eventForm.setAllDay(allDaySwitch.isChecked());
        eventForm.setTitle(titleField.getText().toString());
        eventForm.setDescription(descriptionField.getText().toString());

        eventForm.setStartDate(initialDate +" "+ initialTime);
        eventForm.setEndDate(finalDate +" "+ finalTime );
        eventForm.setLocation(localField.getText().toString());

    }

    /**
     * Configura o comportamento do Spinner
     */
    public void setupTypeSpinner() {
        // Built from eventTypes once the load finishes, so the spinner shows nothing until the
        // type request succeeds.
        eventTypeAdapter = new EventTypeSpinnerAdapter(AddEventActivity.this, eventTypes);
        typeSpinner.setAdapter(eventTypeAdapter);
    }


    public void saveEvent() {
        // An edited event with status 4 or 5 is refused here while the network is reported
        // available: a generic error is shown and the screen closes. Only offline does it reach
        // the rewrite below.
        if(eventToEdit != null && (eventToEdit.getEventStatus().matches("4") || eventToEdit.getEventStatus().matches("5")) && AppHelper.isNetworkAvailable(this) ) {
            showToast(getResources().getString(R.string.error));
            onBackPressed();
        }else{
            eventPayload.setAllDay(allDaySwitch.isChecked());
            eventPayload.setTitle(eventForm.getTitle());
            eventPayload.setDescription(descriptionField.getText().toString());
            eventPayload.setLocation(eventForm.getLocation());
            // New device-stored events get status 4; the edit branch below changes it to 5.
            eventPayload.setEventStatus("4");
            eventPayload.setTypeId(eventForm.getTypeId());

            // When editing a device-stored copy, the type and event id come from the original, and
            // the old stored copy is removed before the new one is saved, so a single copy remains
            // under the same id.
            if (eventToEdit != null) {
                eventPayload.setTypeId(eventToEdit.getTypeId());
                eventPayload.setTypeName(eventToEdit.getTypeName());
                eventPayload.setAllDay(eventForm.isAllDay());
                eventPayload.setEventId(eventToEdit.getEventId());
                eventService.removeEvent(eventToEdit);
                eventPayload.setEventStatus("5");

            } else {
                eventPayload.setTypeId(selectedTypePayload.getId());
                eventPayload.setTypeName(selectedTypePayload.getName());
                eventPayload.setEventId(String.valueOf(startDate.getTime())); // the device copy's own id, so that it can be removed by id
                try {
                    eventPayload.setTimestamp(startDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The screen closes first. Then the copy is stored and sync is started, and an edit
            // reopens the detail view with the new payload.
            onBackPressed();
            eventService.saveEvent(eventPayload);
            startEventSync();
            if(eventToEdit != null){
                showToast(getResources().getString(R.string.add_event_edit_success));
                openEventDetailJson(eventPayload);
            }else {
                showToast(getResources().getString(R.string.add_event_save_success));
            }

        }
    }

    /**
     * Edits on the server an event that is not device-stored. The request sends eventForm, not
     * eventPayload, so the payload fields set here are not part of the call.
     */
    public void updateEvent() {
        eventPayload.setTypeId(selectedTypePayload.getId());
        eventPayload.setAllDay(allDaySwitch.isChecked());
        eventPayload.setDescription(descriptionField.getText().toString());
        eventPayload.setLocation(eventForm.getLocation());
        eventPayload.setTypeName(selectedTypePayload.getName());

        // Offline, nothing changes and only a message is shown. Online, back and save stay
        // disabled under a loading dialog until either callback runs, so a second request cannot
        // start and the screen cannot be left mid-request.
        if(AppHelper.isNetworkAvailable(this)) {
            homeButton.setEnabled(false);
            saveButton.setEnabled(false);
            showDialog(new LoadingDialog());
            eventService.editEvent(getUserSession().getToken(), eventForm, new Response.Listener<SchoolPeriod>() {
                @Override
                public void onResponse(SchoolPeriod event) {
                    // Closes the fragment tagged DIALOG_MESSAGE, leaves the form, re-enables the
                    // buttons and opens the detail view with the event the server returned.
                    removeFragment("DIALOG_MESSAGE");
                    onBackPressed();
                    homeButton.setEnabled(true);
                    saveButton.setEnabled(true);

                    showToast(getResources().getString(R.string.add_event_edit_success));
                    openEventDetailJson(event);

                }
            }, new ErrorCallback() {
                @Override
                public void onError(Exception error) {
                    // Re-enables the buttons and closes the dialog so the user can retry; the form
                    // stays open with its values.
                    homeButton.setEnabled(true);
                    saveButton.setEnabled(true);
                    removeFragment("DIALOG_MESSAGE");
                    showToast(AppHelper.getErrorMessage(error, null));

                }

            });
        }else{
            showToast(getResources().getString(R.string.add_event_no_conexion_edit));
        }

    }

    public void deleteEvent() {

        // Device-stored copies (status 4 or 5) are not sent to the server. The stored copy is
        // removed and saved again with status 3, so it stays stored under that status. Other
        // events are deleted on the server, which needs the network.
        if(eventToEdit != null && (eventToEdit.getEventStatus().matches("4") || eventToEdit.getEventStatus().matches("5"))){
            eventService.removeEvent(eventToEdit);
                eventToEdit.setEventStatus("3");
                eventService.saveEvent(eventToEdit);
            showToast(getResources().getString(R.string.add_event_delete_success));
            onBackPressed();
        }else if(AppHelper.isNetworkAvailable(this)) {
            homeButton.setEnabled(false);
            deleteButton.setEnabled(false);
            showDialog(new LoadingDialog());

            // Sends eventForm: onCreate took its event id from the edited event, and fillForm
            // refreshed its other fields just before this call.
            eventService.deleteEvent(getUserSession().getToken(), eventForm, new Response.Listener<SchoolPeriod>() {
                @Override
                public void onResponse(SchoolPeriod payload) {
                    homeButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    removeFragment("DIALOG_MESSAGE");
                    showToast(getResources().getString(R.string.add_event_delete_success));
                    onBackPressed();
                }
            }, new ErrorCallback() {
                @Override
                public void onError(Exception error) {
                    homeButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    removeFragment("DIALOG_MESSAGE");
                    showToast(AppHelper.getErrorMessage(error, null));
                }

            });
        }else{
            showToast(getResources().getString(R.string.add_event_no_conexion_delete));
        }

    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_event_activity);
        // Runs before the fields below are created; it only attaches handlers, which read those
        // fields later, on click.
        setupToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // A malformed JSON extra is swallowed, leaving a new-event screen.
                parseEditingEvent(bundle.getString("EXTRAS_ADD_EVENT"));
            } catch (JSONException e) {
            }
        }


        // Created before any listener can fire; the handlers below dereference these objects.
        eventPayload = new SchoolPeriod();
        selectedTypePayload = new AccessToken();
        eventForm = new ProfileInfo();
        eventService = new AgendaServiceImpl(this);
        eventTypes = new ArrayList<>();

        localLayout = (RelativeLayout) findViewById(R.id.add_event_local_view);
        deleteButton = (Button) findViewById(R.id.add_event_buttom_delete);
        deleteShadow = findViewById(R.id.add_event_buttom_delete_shadow);
        titleField = (EditText) findViewById(R.id.add_event_edit_text_title);
        descriptionField = (EditText) findViewById(R.id.add_event_edit_text_description);
        localField = (EditText) findViewById(R.id.add_event_edit_text_local);
        clockIcon = (ImageView) findViewById(R.id.add_event_image_clock);
        localIcon = (ImageView) findViewById(R.id.add_event_image_local);
        allDayButton = (Button) findViewById(R.id.add_event_buttom_all_day);
        initialDateButton = (Button) findViewById(R.id.add_event_buttom_initial_date);
        finalDateButton = (Button) findViewById(R.id.add_event_buttom_final_date);
        initialHourButton = (Button) findViewById(R.id.add_event_buttom_initial_hour);
        finalHourButton = (Button) findViewById(R.id.add_event_buttom_final_hour);
        allDaySwitch=(SwitchCompat) findViewById(R.id.add_event_switch_all_day);
        typeSpinner = (Spinner) findViewById(R.id.add_event_spinner_type_event);

        localIcon.setImageDrawable(AppHelper.tintDrawable(getResources().getDrawable(R.drawable.ic_place),getResources().getColor(R.color.feed_light_gray)));
        clockIcon.setImageDrawable(AppHelper.tintDrawable(getResources().getDrawable(R.drawable.ic_clock), getResources().getColor(R.color.feed_light_gray)));
        // One helper of each kind serves both the start and end buttons, which differ only in the
        // add mode set before the helper is shown.
        initialHourPicker = new TimePickerHelper();
        initialDatePicker = new DatePickerHelper();
        initialDatePicker.setListener(this);
        initialHourPicker.setListener(this);

        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                 // Spinner positions match eventTypes because the adapter is built from that list.
                 eventForm.setTypeId(  eventTypes.get(position).getId());
                selectedTypePayload=eventTypes.get(position);

                // The location row is shown only for types whose isLocationSupported() is true.
                if (!selectedTypePayload.isLocationSupported()){
                    localLayout.setVisibility(View.GONE);
                }else{
                    localLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        initialHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                initialHourPicker.setAddMode(true);
                showDialogFragment(initialHourPicker);

            }
        });

        finalHourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialHourPicker.setAddMode(false);
                showDialogFragment(initialHourPicker);
            }
        });

        initialDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialDatePicker.setAddMode(true);
                showDialogFragment(initialDatePicker);
            }
        });


        finalDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initialDatePicker.setAddMode(false);
                showDialogFragment(initialDatePicker);
            }
        });

        allDaySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allDaySwitch.isChecked()) {

                    setAllDay(true);
                } else {
                    setAllDay(false);
                }
            }
        });

        allDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label button flips the switch and then applies the same mode change itself,
                // since setChecked does not call the switch's click listener.
                if (allDaySwitch.isChecked()){
                    allDaySwitch.setChecked(false);
                    setAllDay(false);
                }else{
                    allDaySwitch.setChecked(true);
                    setAllDay(true);
                }
            }
        });

        // The type request reports through a Volley listener, so code below that reads eventTypes
        // or selectedTypePayload may run before the list is filled.
        loadEventTypes();
        Calendar now = Calendar.getInstance();

        // Defaults: both dates are today, the start time is now and the end time is one hour
        // later; the same instant later becomes a new event's id.
        startDate=new Date(now.getTimeInMillis());

        initialDateButton.setText(DateUtils.formatDateLong(startDate, this));
        finalDateButton.setText(DateUtils.formatDateLong(startDate, this));
        initialHourButton.setText(DateUtils.formatTime(startDate));
        finalHourButton.setText(DateUtils.formatTimePlusOneHour(startDate));
        initialDate = DateUtils.formatIsoDate(startDate);
        finalDate = DateUtils.formatIsoDate(startDate);
        initialTime=DateUtils.formatTime(startDate);
        finalTime=DateUtils.formatTimePlusOneHour(startDate);



        // selectedTypePayload is still the object created above unless the type load has already
        // answered, so this decides the location row from that object.
        if(!selectedTypePayload.isLocationSupported()){
            localLayout.setVisibility(View.GONE);
        }

        // Edit mode: the spinner is hidden, so the type cannot be changed, and the fields take the
        // event's values.
        if (eventToEdit != null) {

            titleView.setText(getResources().getString(R.string.add_event_edit_event));
            titleField.setText(eventToEdit.getTitle());
            descriptionField.setText(eventToEdit.getDescription());
            typeSpinner.setVisibility(View.GONE);
            localField.setText(eventToEdit.getLocation());
            allDaySwitch.setChecked(eventToEdit.isAllDay());

            initialDateButton.setText(DateUtils.formatDateLong(eventToEdit.getStartDate(),this));
            initialDate=DateUtils.formatIsoDate(eventToEdit.getStartDate());
            initialHourButton.setText(DateUtils.formatTime(eventToEdit.getStartDate()));
            initialTime = DateUtils.formatTime(eventToEdit.getStartDate());
            // Without an end date, the end falls on the start day and the end time keeps the
            // default set above.
            if(eventToEdit.getEndDate() != null) {

                finalDateButton.setText(DateUtils.formatDateLong(eventToEdit.getEndDate(), this));
                finalDate = DateUtils.formatIsoDate(eventToEdit.getEndDate());
                finalHourButton.setText(DateUtils.formatTime(eventToEdit.getEndDate()));
                finalTime = DateUtils.formatTime(eventToEdit.getEndDate());
            } else {
                finalDateButton.setText(DateUtils.formatDateLong(eventToEdit.getStartDate(), this));
                finalDate = DateUtils.formatIsoDate(eventToEdit.getStartDate());
            }
            // When editing, the location row is shown by default. It is hidden when a listed
            // type's id contains the event's type id and that type has isLocationSupported() false. Only
            // types already in eventTypes at this point are checked.
            localLayout.setVisibility(View.VISIBLE);
            for (AccessToken type : eventTypes){
                if(type.getId().contains(eventToEdit.getTypeId()) && !type.isLocationSupported() ){
                    localLayout.setVisibility(View.GONE);
                }
            }
            // Applied after the dates are set, so an all-day event ends with its end date equal to
            // its start date and times from 00:00 to 23:59.
            if(eventToEdit.isAllDay()) {
                setAllDay(true);
            }else{
                setAllDay(false);
            }
            // deleteEvent and updateEvent send eventForm, so it must carry the original event id.
            eventForm.setAllDay(eventToEdit.isAllDay());
            eventForm.setEventId(eventToEdit.getEventId());
            if (!AppHelper.isNetworkAvailable(this) && eventToEdit == null) {
                deleteShadow.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }else {
                deleteShadow.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                // Deleting asks for confirmation; only the yes button refreshes the form and
                // deletes, and the no button does nothing.
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View button) {
                        showYesNoDialog(R.string.add_event_delete_question, new View.OnClickListener() {
                            @Override
                            public void onClick(View yesButton) {
                                fillForm();
                                deleteEvent();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    }
                });
            }
        }

    }

    /**
     * Appends to eventTypes without clearing it; onCreate calls it once.
     */
    public void loadEventTypes() {

        if (eventTypeService == null) {
            eventTypeService = new EventServiceImpl(this);
        }
        eventTypeService.loadEventTypes( new Response.Listener<List<AccessToken>>() {
            @Override
            public void onResponse(List<AccessToken> types) {
                // Only types whose isCreationAllowed() is true are kept.
                for(AccessToken type : types){
                    // Only types whose isCreationAllowed() is true are offered.
                    if(type.isCreationAllowed()) {
                        eventTypes.add(type);
                    }
                }
                // With exactly one kept type, it is selected at once and no placeholder is added.
                // Any other count, zero included, gets a placeholder at position 0, so after zero
                // types the list holds only the placeholder and a failed save shows the fill-in
                // message rather than the no-connection one.
                if(eventTypes.size() == 1 ){
                    eventForm.setTypeId(  eventTypes.get(0).getId());
                    selectedTypePayload=eventTypes.get(0);
                    if (!selectedTypePayload.isLocationSupported()){
                        localLayout.setVisibility(View.GONE);
                    }else{
                        localLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    // Placeholder entry asking the user to pick a type
                    AccessToken placeholderType = new AccessToken("",
                            getResources().getString(R.string.add_event_select_type_event),
                            null,
                            getResources().getString(R.string.add_event_select_type_event),
                            false);
                    // Placed first so the spinner starts on it.
                    eventTypes.add(0, placeholderType);
                }

                    setupTypeSpinner();


            }
        }, new ErrorCallback() {
                    // A failed load leaves eventTypes empty and the spinner without an adapter;
                    // saving a new event then reports no connection.
                    @Override
                    public void onError(Exception error) {

                    }
                }

        );
    }


}

/*
 * Uploads agenda events stored locally by eventRepository and then stops the service. Each
 * onStartCommand reloads the pending list. On a first run it sets pendingCount to the list size,
 * sends every event whose status is not "3" through sendEvent, and drops the others locally. Each
 * request result and each dropped event lowers pendingCount by one and calls finishIfDone. Once
 * the count reaches zero, finishIfDone stops the service and broadcasts
 * "com.escolaemmovimento.updateCalendar".
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.intents;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.ProfileInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.AttachmentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AgendaServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class AddEventService extends Service {
    private List<SchoolPeriod> pendingEvents;
    private boolean running;
    private ProfileInfo eventParams;
    private AttachmentService eventRepository;
    private AppDataManager session;
    /**
     * Counts the events in the current batch that have not yet been answered or dropped;
     * finishIfDone acts only at zero.
     */
    private int pendingCount;
    private final int timeoutMillis = 1000;
    private Timer timer = new Timer();

    public AddEventService() {
        super();
    }

    /**
     * Runs once for each finished event, so with three events only the third call stops the
     * service. sendBroadcast is the Context-wide broadcast, not the in-app LocalBroadcastManager.
     */
    public void finishIfDone() {
        if (pendingCount == 0) {
            stopSelf();
            running = false;


            Intent intent = new Intent();
            intent.setAction("com.escolaemmovimento.updateCalendar");

            sendBroadcast(intent);
        }
    }

    /**
     * eventParams is one object shared by every call, so its fields are overwritten for each event
     * before addEvent.
     */
    public void sendEvent(final SchoolPeriod event) {
        eventParams.setTypeId(event.getTypeId());
        eventParams.setAllDay(event.isAllDay());
        eventParams.setTitle(event.getTitle());
        eventParams.setDescription(event.getDescription());
        eventParams.setLocation(event.getLocation());
        try {
            eventParams.setStartDate(DateUtils.formatDate(event.getStartDate(), "yyyy-MM-dd'T'HH:mm:ss"));
            eventParams.setEndDate(DateUtils.formatDate(event.getEndDate(), "yyyy-MM-dd'T'HH:mm:ss"));
        } catch(Exception e) {
            e.printStackTrace();
        }
        eventRepository.addEvent(session.loadUser().getToken(), eventParams, new Response.Listener<SchoolPeriod>() {
            @Override
            public void onResponse(SchoolPeriod schoolPeriod) {
                // Only a success removes the local copy; the error path leaves the event in the
                // repository.
                pendingCount--;
                eventRepository.removeEvent(event);
                finishIfDone();
            }
        }, new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                pendingCount--;
                finishIfDone();
            }
        });
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.running = false;
        this.pendingCount = 0;
        this.eventRepository = new AgendaServiceImpl(this);
        this.eventParams = new ProfileInfo();
        this.pendingEvents = new ArrayList<SchoolPeriod>();
        this.session = AppDataManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        pendingEvents = eventRepository.loadEvents();

        // While a batch is in flight, a new start sends nothing; it only stops the service if the
        // reloaded list is already empty.
        if (this.running) {
            if (pendingEvents.isEmpty()) {
                this.stopSelf();
                this.running = false;
            }
        } else {
            this.running = true;
            if (pendingEvents.isEmpty()) {
                this.stopSelf();
                this.running = false;
            } else {
                this.pendingCount = pendingEvents.size();
                for (final SchoolPeriod event : pendingEvents) {
                    // matches applies a regular expression to the whole string, so only a status
                    // of exactly "3" takes the else branch.
                    if(!event.getEventStatus().matches("3")){
                        sendEvent(event);
                    } else {
                        // Deleted on the device before it ever reached the server: the local copy is dropped.
                        this.pendingCount--;
                        eventRepository.removeEvent(event);
                        finishIfDone();
                    }
                }
            }
        }

        // After killing the service the system does not restart it by itself.
        return START_NOT_STICKY;
    }
}

/*
 * Persists per-user app data as JSON strings and numbers in named preference stores opened through
 * PreferenceStore, plus a few unscoped settings read from the default SharedPreferences. Most
 * store names are templates that resolveUserKey fills with the stored user's email, so each user's
 * calendar months, created events, pendency lists, answers and sync timestamps are kept apart.
 * That lookup reparses the stored user on every call. List data follows a load, change in memory,
 * rewrite whole list pattern: parsers turn stored JSON into model lists, and AgendaJson or
 * PendenciaJson turn them back into JSON. The clear methods wipe a whole store for the current
 * user.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.json2.AgendaJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.json2.PendenciaJson;
import br.com.zalbenia.escolaemmovimento.nomeescola.exception.CodedException;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.OptionItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.AgendaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.PendenciaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.UsuarioParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.PreferenceStore;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataManager {
    private static AppDataManager instance = null;
    final private Context context;
    /**
     * Last successfully parsed user, refreshed by loadUser and read by resolveUserKey to build
     * per-user store names.
     */
    private Profile user;

    private AppDataManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call and keeps that call's context for every later one;
     * contexts passed afterwards are ignored.
     */
    public static AppDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppDataManager(context);
        }

        return instance;
    }

    /**
     * Writes one calendar month to the user-scoped calendar store, overwriting whatever was saved
     * for that year and month; loadMonth reads the same key.
     */
    public void saveMonth(RecordLists recordLists, int year, int month) throws JSONException {
        JSONObject json = AgendaJson.buildEventList(recordLists);
        putString(resolveUserKey(PreferenceKeys.CALENDAR_PREFS), buildMonthKey(year, month), json.toString());
    }

    /**
     * Returns an empty RecordLists when nothing is stored for the month, so callers never get
     * null; malformed stored JSON raises JSONException instead.
     */
    public RecordLists loadMonth(int year, int month) throws CodedException, JSONException {
        String calendarString = getString(resolveUserKey(PreferenceKeys.CALENDAR_PREFS), buildMonthKey(year, month));
        RecordLists recordLists = new RecordLists();

        if (!TextUtils.isEmpty(calendarString)) {
            JSONObject jsonObject = new JSONObject(calendarString);
            recordLists = AgendaParser.parseAgenda(jsonObject);
        }

        return recordLists;
    }


    /**
     * Reads 0 when no count has been saved for the current user.
     */
    public int getPendencyUnreadCount() {
        return getIntOrZero(resolveUserKey(PreferenceKeys.PENDENCY_PREFS), PreferenceKeys.PENDENCY_UNREAD_COUNT_KEY);
    }

    /**
     * Overwrites the stored badge count in the same user-scoped store that getPendencyUnreadCount
     * reads.
     */
    public void savePendencyUnreadCount(int badgeCount) {
        putInt(resolveUserKey(PreferenceKeys.PENDENCY_PREFS),
                PreferenceKeys.PENDENCY_UNREAD_COUNT_KEY, badgeCount);
    }

    /**
     * Wraps the record in a new DailyRecord and upserts it through savePendency.
     */
    public void addPendency(SchoolRecord record, String listKey) throws CodedException, JSONException {
        DailyRecord entry = new DailyRecord();
        entry.setItem(record);

        savePendency(entry, listKey);
    }

    /**
     * Stores a single list with the new event first and the earlier created events after it; no
     * check is made for an existing id, so adding the same event twice keeps two copies.
     */
    public void addCreatedEvent(SchoolPeriod event) throws CodedException, JSONException {
        List<SchoolPeriod> eventItems = new ArrayList<>();
        eventItems.add(event);

        if (getCreatedEvents() != null && !getCreatedEvents().isEmpty()) {
            eventItems.addAll(getCreatedEvents());

        }

        // Only the events list of RecordLists is filled, and the same builder used for calendar
        // months serializes it.
        RecordLists data = new RecordLists();
        data.setEvents(eventItems);

        JSONObject json = AgendaJson.buildEventList(data);
        putString(resolveUserKey(PreferenceKeys.CALENDAR_CREATED_PREFS), PreferenceKeys.CALENDAR_CREATED_KEY, json.toString());

    }

    /**
     * Upserts by id. An existing entry is updated in place through copyFrom only when both items
     * are SchoolPeriod or both are AppVersion and the ids are equal; any other item type, or an
     * unmatched id, is appended. For example, saving an AppVersion whose id equals a stored
     * SchoolPeriod's id appends a new entry rather than replacing it.
     */
    public void savePendency(DailyRecord pendency, String listKey) throws CodedException, JSONException {
        List<DailyRecord> pendencyList = loadPendencies(listKey);
        Boolean added = false;

        for (DailyRecord savedPendency : pendencyList) {
            String id = savedPendency.getItem().getId();

            if (savedPendency.getItem() instanceof SchoolPeriod && pendency.getItem() instanceof SchoolPeriod && id.equals(pendency.getItem().getId())) {
                savedPendency.copyFrom(pendency);
                added = true;
                break;

            } else if (savedPendency.getItem() instanceof AppVersion && pendency.getItem() instanceof AppVersion && id.equals(pendency.getItem().getId())) {
                savedPendency.copyFrom(pendency);
                added = true;
                break;

            }
        }

        if (!added) {
            pendencyList.add(pendency);
        }
        // The whole list is rewritten, even when only one entry changed.
        savePendencies(pendencyList, listKey);

    }

    /**
     * Removes at most one matching entry, using the same type pairing as savePendency. The break right
     * after remove stops the for-each before it can throw ConcurrentModificationException. The
     * list is rewritten even when nothing matched.
     */
    public void removePendency(SchoolRecord record, String listKey) throws CodedException, JSONException {
        List<DailyRecord> pendencyList = loadPendencies(listKey);

        for (DailyRecord pendency : pendencyList) {
            String id = pendency.getItem().getId();

            if (pendency.getItem() instanceof SchoolPeriod && record instanceof SchoolPeriod && id.equals(record.getId())) {
                pendencyList.remove(pendency);
                break;

            } else if (pendency.getItem() instanceof AppVersion && record instanceof AppVersion && id.equals(record.getId())) {
                pendencyList.remove(pendency);
                break;

            }
        }

        savePendencies(pendencyList, listKey);
    }

    /**
     * Rebuilds the created-events list, keeping every event whose id does not match the given one,
     * so all copies left by repeated addCreatedEvent calls go at once; then it overwrites the
     * stored list.
     */
    public void removeCreatedEvent(SchoolPeriod event) throws CodedException, JSONException {
        List<SchoolPeriod> eventItems = new ArrayList<>();
        List<SchoolPeriod> eventItemsList = new ArrayList<>();
        eventItemsList = getCreatedEvents();
        if (eventItemsList.size() > 0) {
            for (SchoolPeriod singleItemEvent : eventItemsList) {
                if (!singleItemEvent.getId().matches(event.getId())) {
                    eventItems.add(singleItemEvent);
                }
            }
        }


        RecordLists data = new RecordLists();
        data.setEvents(eventItems);

        JSONObject json = AgendaJson.buildEventList(data);
        putString(resolveUserKey(PreferenceKeys.CALENDAR_CREATED_PREFS), PreferenceKeys.CALENDAR_CREATED_KEY, json.toString());

    }

    /**
     * An absent or empty value yields a new empty mutable list, which savePendency and
     * mergePendencies then add to. The list key picks one of several pendency lists inside the
     * same user store.
     */
    public List<DailyRecord> loadPendencies(String listKey) throws CodedException, JSONException {
        String pendencyString = getString(resolveUserKey(PreferenceKeys.PENDENCY_PREFS), listKey);
        List<DailyRecord> pendencyList = new ArrayList<>();
        if (!TextUtils.isEmpty(pendencyString)) {
            JSONObject jsonObject = new JSONObject(pendencyString);
            pendencyList = PendenciaParser.pendenciasFromJson(jsonObject);
        }

        return pendencyList;
    }

    /**
     * Same empty-value rule as loadPendencies. The created events are the third list of the parsed
     * RecordLists.
     */
    public List<SchoolPeriod> getCreatedEvents() throws CodedException, JSONException {
        String eventString = getString(resolveUserKey(PreferenceKeys.CALENDAR_CREATED_PREFS), PreferenceKeys.CALENDAR_CREATED_KEY);
        List<SchoolPeriod> agendaEvents = new ArrayList<>();
        if (!TextUtils.isEmpty(eventString)) {
            JSONObject jsonObject = new JSONObject(eventString);
            RecordLists eventRecords = AgendaParser.parseAgenda(jsonObject);
            agendaEvents = eventRecords.getEvents();
        }

        return agendaEvents;
    }

    /**
     * Replaces the stored list for listKey with exactly the given entries.
     */
    public void savePendencies(List<DailyRecord> pendencies, String listKey) throws JSONException {
        JSONObject json = PendenciaJson.buildPendenciaList(pendencies);
        putString(resolveUserKey(PreferenceKeys.PENDENCY_PREFS), listKey, json.toString());
    }

    /**
     * Merges incoming pendencies into the stored list and prunes it in three passes. First, each
     * incoming entry replaces the saved entry at the position the index maps give for its id, or
     * is appended when its id is absent; SchoolPeriod items are looked up in one map and all
     * others in the other. Then entries whose expiry date is past are dropped, then those whose
     * status is EXCLUIDA or FINALIZADA. For example, 3 saved plus 2 incoming with one known id
     * gives 4, and one expired entry leaves 3, which is returned.
     */
    public Integer mergePendencies(List<DailyRecord> pendencies, String listKey) throws CodedException, JSONException {
        List<DailyRecord> savedList = loadPendencies(listKey);

        // The maps are built from savedList before any change, so their values stay valid
        // positions: set only replaces and add only appends after them.
        Map<String, Integer> agendaMap = PendenciaParser.indexConvites(savedList);
        Map<String, Integer> mensagemMap = PendenciaParser.indexMensagens(savedList);

        for (DailyRecord pendency : pendencies) {
            Integer id;
            if (pendency.getItem() instanceof SchoolPeriod) {
                id = agendaMap.get(pendency.getItem().getId());
            } else {
                id = mensagemMap.get(pendency.getItem().getId());
            }

            if (id != null) {
                savedList.set(id, pendency);
            } else {
                savedList.add(pendency);
            }
        }

        // The snapshot is taken after merging, so both pruning loops can remove from savedList
        // without a ConcurrentModificationException from iterating the list they modify.
        List<DailyRecord> forwardList = new ArrayList<>(savedList);
        for (DailyRecord pendency : forwardList) {
            Date date = pendency.getExpiryDate();
            if (DateUtils.isPast(date)) {
                savedList.remove(pendency);
            }
        }

        for (DailyRecord pendency : forwardList) {
            String state = pendency.getStatus();

            if (state.matches("EXCLUIDA") || state.matches("FINALIZADA")) {
                savedList.remove(pendency);
            }
        }

        JSONObject json = PendenciaJson.buildPendenciaList(savedList);

        putString(resolveUserKey(PreferenceKeys.PENDENCY_PREFS), listKey, json.toString());

        return savedList.size();
    }

    /**
     * Reads the user from an unscoped store, which keeps resolveUserKey from recursing. Any parse
     * failure is swallowed and gives null. The field is only overwritten when parsing succeeds, so
     * when the stored data is empty the field keeps its previous value while this method returns
     * null.
     */
    public Profile loadUser() {
        Profile user = null;

        String data = getString(PreferenceKeys.USER_DATA_PREFS, PreferenceKeys.USER_DATA_LIST_KEY);
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject json = new JSONObject(data);
                user = UsuarioParser.usuarioFromJson(json);
                this.user = user;
            }
        } catch (Exception ignored) {
        }

        return user;
    }

    /**
     * Reads from a fixed, unscoped store name shared with saveRegistrationConfig. Returns null
     * when nothing is stored or the JSON can't be parsed.
     */
    public OptionItem loadRegistrationConfig() {
        OptionItem config = null;

        String data = getString("br.com.zalbenia.escolaemmovimento.psyalive", PreferenceKeys.PERMISSION_CAN_ADD_USER);
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);

                config = UsuarioParser.configFromJson(json);
            } catch (JSONException | CodedException e) {
            }
        }

        return config;
    }

    /**
     * Overwrites the current user's event types with the given JSON as text.
     */
    public void saveEventTypes(JSONObject json) {
        putString(resolveUserKey(PreferenceKeys.EVENT_TYPE_PREFS), PreferenceKeys.EVENT_TYPE_KEY, json.toString());
    }

    /**
     * Stored raw under the same store and key that loadRegistrationConfig parses as JSON.
     */
    public void saveRegistrationConfig(String config) {
        putString("br.com.zalbenia.escolaemmovimento.psyalive", PreferenceKeys.PERMISSION_CAN_ADD_USER, config);
    }

    /**
     * Opens a new PreferenceStore wrapper for the named store on every call; no instance is cached
     * here.
     */
    private PreferenceStore openStore(String name) {
        return new PreferenceStore(context, name);
    }

    /**
     * Removes every key in the named store. The clear methods below pass the user-scoped name, so
     * another user's data is left in place.
     */
    public void clearAll(String path) {
        PreferenceStore store = openStore(path);
        store.clear();
    }

    public void clearStudentData() {
        clearAll(resolveUserKey(PreferenceKeys.STUDENT_DATA_PREFS));
    }

    public void clearFeed() {
        clearAll(resolveUserKey(PreferenceKeys.FEED_PREFS));
    }

    public void clearCalendar() {
        clearAll(resolveUserKey(PreferenceKeys.CALENDAR_PREFS));
    }

    public void clearPendencies() {
        clearAll(resolveUserKey(PreferenceKeys.PENDENCY_PREFS));
    }

    public void clearStudentClass() {
        clearAll(resolveUserKey(PreferenceKeys.STUDENT_CLASS_PREFS));
    }

    public void clearCreatedCalendar() {
        clearAll(resolveUserKey(PreferenceKeys.CALENDAR_CREATED_PREFS));
    }

    public void clearConversations() {
        clearAll(resolveUserKey(PreferenceKeys.CONVERSATION_PREFS));
    }

    // The chat tables were dropped: forget the sync timestamp so the next sync fetches everything.
    public void clearChatData() { clearConversations(); }

    public void clearEventTypes() {
        clearAll(resolveUserKey(PreferenceKeys.EVENT_TYPE_PREFS));
    }

    public void clearRequisitions() {
        clearAll(resolveUserKey(PreferenceKeys.REQUISITIONS_PREFS));
    }

    /**
     * Returns null when the key is absent, and the load methods treat that the same as an empty
     * string.
     */
    public String getString(String path, String key) {

        PreferenceStore store = openStore(path);
        return store.getString(key, null);
    }

    /**
     * Returns 0 for an absent key; getTimestamp relies on that to mean no value.
     */
    public Long getLong(String path, String key) {
        PreferenceStore store = openStore(path);

        return store.getLong(key, Long.parseLong("0"));
    }

    public int getInt(String path, String key, Integer defaultValue) {
        PreferenceStore store = openStore(path);

        return store.getInt(key, defaultValue);
    }

    public int getIntOrZero(String path, String key) {
        return getInt(path, key, 0);
    }

    public void putString(String path, String key, String value) {
        PreferenceStore store = openStore(path);
        store.putString(key, value);
    }

    public void putLong(String path, String key, Long value) {
        PreferenceStore store = openStore(path);
        store.putLong(key, value);
    }

    public void putInt(String path, String key, Integer value) {
        PreferenceStore store = openStore(path);
        store.putInt(key, value);
    }

    /**
     * Fills the {month} and {year} placeholders of the calendar key template with unpadded
     * numbers; for month 3 the template gets "3", not "03".
     */
    private String buildMonthKey(int year, int month) {
        return PreferenceKeys.CALENDAR_KEY.replace("{month}", Integer.toString(month))
                .replace("{year}", Integer.toString(year));
    }


    /**
     * Stores the latest date from DailyRecord as epoch milliseconds. When there is none, nothing
     * is written and any earlier value stays. The path is a template resolved here, so callers
     * pass it unscoped, as they do for getTimestamp.
     */
    public void saveLatestDate(String path, String key) {
        Date dateTime = DailyRecord.getLatestDate();

        if (dateTime != null) {
            putLong(resolveUserKey(path), key, dateTime.getTime());
        }
    }

    /**
     * Reads the value saveLatestDate writes for the same path and key. A missing or zero value
     * gives null, and any positive one gives a Timestamp of those milliseconds.
     */
    public Timestamp getTimestamp(String path, String key) {
        Long timestamp = getLong(resolveUserKey(path), key);

        Timestamp time = null;
        if (timestamp > 0) {
            time = new Timestamp(timestamp);
        }

        return time;
    }

    /**
     * The notification and filter flags come from the default SharedPreferences, not a user-scoped
     * store; vibration, sound and alerts default to on.
     */
    public boolean isVibrationEnabled() {
        SharedPreferences notificationSettings = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationTypeKey = PreferenceKeys.NOTIFICATION_VIBRATION_KEY;

        return notificationSettings.getBoolean(notificationTypeKey, true);
    }

    public boolean isSoundEnabled() {
        SharedPreferences notificationSettings = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationTypeKey = PreferenceKeys.NOTIFICATION_SOUND_KEY;

        return notificationSettings.getBoolean(notificationTypeKey, true);
    }

    public boolean isAlertsEnabled() {
        SharedPreferences notificationSettings = PreferenceManager.getDefaultSharedPreferences(context);
        String notificationTypeKey = PreferenceKeys.NOTIFICATION_GROUP_KEY;

        return notificationSettings.getBoolean(notificationTypeKey, true);
    }

    public boolean isStudentFilterEnabled() {
        SharedPreferences filterOption = PreferenceManager.getDefaultSharedPreferences(context);
        String filterKey = PreferenceKeys.FEED_SHOW_STUDENT_FILTER_KEY;

        // The student filter defaults to off.
        return filterOption.getBoolean(filterKey, false);
    }

    /**
     * The group type is stored as a string and parsed. An absent value gives 2, and a non-numeric
     * one throws NumberFormatException.
     */
    public Integer getCalendarGroupType() {
        SharedPreferences groupOption = PreferenceManager.getDefaultSharedPreferences(context);
        String groupKey = PreferenceKeys.CALENDAR_GROUP_TYPE_KEY;

        return Integer.parseInt(groupOption.getString(groupKey, "2"));
    }

    /**
     * A null or empty id returns null without touching storage. putFeedAnswer has no such guard.
     */
    public String getFeedAnswer(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        String key = PreferenceKeys.FEED_UPDATE_STATUS_KEY.replace("{id}", id);
        return getString(resolveUserKey(PreferenceKeys.FEED_PREFS), key);
    }

    public void putFeedAnswer(String id, String value) {
        String key = PreferenceKeys.FEED_UPDATE_STATUS_KEY.replace("{id}", id);
        putString(resolveUserKey(PreferenceKeys.FEED_PREFS), key, value);
    }

    /**
     * Uses the same null or empty id guard as getFeedAnswer, but reads the user-scoped event
     * store.
     */
    public String getEventAnswer(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        String key = PreferenceKeys.EVENT_CALENDAR_ID_KEY.replace("{id}", id);

        return getString(resolveUserKey(PreferenceKeys.EVENT_PREFS), key);
    }

    public void putEventAnswer(String id, String value) {
        String key = PreferenceKeys.EVENT_CALENDAR_ID_KEY.replace("{id}", id);
        putString(resolveUserKey(PreferenceKeys.EVENT_PREFS), key, value);
    }

    /**
     * A missing calendar event id reads as 0.
     */
    public Long getCalendarEventId(SchoolPeriod event) {
        String idKey = PreferenceKeys.EVENT_TIMESTAMP_KEY.replace("{id}", event.getId());
        return getLong(resolveUserKey(PreferenceKeys.EVENT_PREFS), idKey);
    }

    /**
     * Pairs with getCalendarEventId on the same key template and stores the event's Android event
     * id.
     */
    public void saveCalendarEventId(SchoolPeriod event) {
        String idKey = PreferenceKeys.EVENT_TIMESTAMP_KEY.replace("{id}", event.getId());
        putLong(resolveUserKey(PreferenceKeys.EVENT_PREFS), idKey, event.getAndroidEventId());
    }

    /**
     * SchoolPeriod answers go to the event store and all other records to the feed store.
     * loadAnswer reads them back with the same split.
     */
    public void saveAnswer(SchoolRecord record) {
        if (record instanceof SchoolPeriod) {
            putEventAnswer(record.getId(), record.getAnswer());
        } else {
            putFeedAnswer(record.getId(), record.getAnswer());
        }
    }

    // Fills the {userName} placeholder with the stored user's value, if a user is stored
    public String resolveUserKey(String template) {
        // Parses the stored user on each call so the field reflects storage. With no user, the
        // template comes back unchanged, placeholder included.
        loadUser();

        return user != null ? template.replace("{userName}", user.getEmail()) : template;
    }

    public String loadAnswer(SchoolRecord record) {
        if (record instanceof SchoolPeriod) {
            return getEventAnswer(record.getId());
        } else {
            return getFeedAnswer(record.getId());
        }
    }
}

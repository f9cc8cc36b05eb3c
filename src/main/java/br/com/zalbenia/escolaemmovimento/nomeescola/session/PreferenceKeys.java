/*
 * Holds the names of SharedPreferences files and the keys stored in them. Names ending in _PREFS,
 * and two timestamp keys, are built by concatenating USER_PREFIX, so each carries the literal text
 * {userName}. Other keys hold placeholders such as {idStudent}, {id}, {month} and {requisitionID},
 * and the class does no substitution itself. The concatenations run once, when the class is
 * initialized, so reassigning USER_PREFIX later leaves every derived name unchanged.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.session;

public class PreferenceKeys {
    /**
     * Ends in a dot, so appending a suffix such as SHARED_FEED yields a dotted name without adding
     * a separator.
     */
    public static String USER_PREFIX = "br.com.escolaemmovimento.{userName}.";
    /**
     * For example this evaluates to
     * br.com.escolaemmovimento.{userName}.SHARED_PREFERENCES_USERDATA.
     */
    public static String USER_DATA_PREFS = USER_PREFIX + "SHARED_PREFERENCES_USERDATA";
    public static String USER_DATA_LIST_KEY = "user_data_list";
    public static String GCM_REGISTER_ID_KEY = "gcm_register_id";

    public static String PUSH_COUNT_PREFS =  USER_PREFIX + "PUSH_COUNT";
    /**
     * A boxed Integer constant kept beside the string keys; it is not a preference name.
     */
    public static final Integer MAX_TABS = 4;

    public static String NOTIFICATION_GROUP_KEY = "notification_group_key";
    public static String NOTIFICATION_SOUND_KEY = "notification_sound_key";
    public static String NOTIFICATION_VIBRATION_KEY = "notification_vibration_key";

    public static String CALENDAR_GROUP_TYPE_KEY = "calendar_group_type";

    public static String FEED_SHOW_STUDENT_FILTER_KEY = "feed_show_student_filter";
    public static final Boolean USE_SECONDARY_COLORS = false;

    /**
     * Holds two placeholders, giving br.com.escolaemmovimento.{userName}.CHAT.{idStudent}.
     */
    public static String CHAT_PREFS = USER_PREFIX + "CHAT.{idStudent}";
    public static String CHAT_KEY = "KEY_CHAT.{idStudent}";

    public static String LAST_DATE_KEY = "SHARED_KEY_LAST_DATE_STRING";
    public static String STUDENT_MESSAGE_COUNT_KEY = "SHARED_N_MESSAGES_STUDENT";
    public static String CHAT_LAST_MESSAGE_KEY = "SHARED_CHAT_LAST_MESSAGE";

    public static String EVENT_PREFS = USER_PREFIX + "SHARED_EVENT";
    /**
     * Both event keys end in {id}, while EVENT_PREFS carries only {userName}.
     */
    public static String EVENT_TIMESTAMP_KEY = "SHARED_EVENT_UPDATE_STATUS.{id}";
    public static String EVENT_CALENDAR_ID_KEY = "SHARED_EVENT_KEY_CALENDAR_ID.{id}";

    public static String MENUS_PREFS = USER_PREFIX + "SHARED_DINAMIC_MENUS";

    public static String MENUS_KEY = "SHARED_DINAMIC_MENUS_KEY";

    public static String FEED_PREFS = USER_PREFIX + "SHARED_FEED";
    /**
     * Unlike the other keys, these two carry USER_PREFIX, so {userName} appears inside the key
     * text itself.
     */
    public static String UPDATE_TIMESTAMP_KEY = USER_PREFIX + "SHARED_UPDATE_TIMESTAMP";
    public static String SHOWMORE_TIMESTAMP_KEY = USER_PREFIX + "SHARED_SHOWMORE_TIMESTAMP";
    public static String FEED_UPDATE_STATUS_KEY = "SHARED_FEED_UPDATE_STATUS.{id}";

    public static String STUDENT_DATA_PREFS = USER_PREFIX + "SHARED_STUDENT_DATA";
    public static String STUDENT_KEY = "SHARED_STUDENT_KEY";
    public static String STUDENT_EXPIRATION_KEY = "SHARED_STUDENT_DATE_EXPIRATION";

    public static String CONVERSATION_PREFS = USER_PREFIX + "SHARED_CONVERSATION_DATA";
    public static String CONVERSATION_LAST_UPDATE_KEY = "SHARED_CONVERSATION_LAST_UPDATE";

    public static String CALENDAR_PREFS = USER_PREFIX + "SHARED_CALENDAR_DATA";
    public static String CALENDAR_KEY = "SHARED_CALENDAR_KEY.{month}.{year}";

    public static String CALENDAR_CREATED_PREFS = USER_PREFIX + "SHARED_CALENDAR_CREATED_DATA";
    public static String CALENDAR_CREATED_KEY = "SHARED_CALENDAR_CREATED_KEY";

    public static String EVENT_TYPE_PREFS = USER_PREFIX + "SHARED_TYPE_EVENT_DATA";
    public static String EVENT_TYPE_KEY = "SHARED_TYPE_EVENT_KEY";

    public static String PENDENCY_PREFS = USER_PREFIX + "SHARED_PENDENCY_DATA";
    public static String ANSWERED_PENDENCY_KEY = "SHARED_ANSWERED_PENDENCY_KEY";
    public static String UNREAD_PENDENCIES_KEY = "SHARED_UNREAD_PENDENCIES_KEY";
    public static String PENDENCY_LAST_UPDATE_DATE_KEY = "SHARED_PENDENCY_LAST_UPDATE_DATE_KEY";
    public static String PENDENCY_UNREAD_COUNT_KEY = "SHARED_PENDENCY_UNREAD_COUNT_KEY";

    public static String PERMISSION_PREFS = USER_PREFIX + "SHARED_PERMISSION_DATA";
    public static String PERMISSION_JSON_KEY = "SHARED_PERMISSION_KEY";
    public static String PERMISSION_CAN_ADD_USER = "SHARED_PERMISSION_CAN_ADD_USER";
    /**
     * Unlike most names here these are final. They carry USER_PREFIX like the preference names
     * above.
     */
    public static final String STUDENT_CLASS_PREFS = USER_PREFIX + "SHARED_PREF_STUDENT_CLASS";
    public static final String STUDENTS_PREFS = USER_PREFIX + "SHARED_PREF_STUDENTS";

    public static String REQUISITIONS_PREFS = USER_PREFIX + "SHARED_REQUISITIONS_DATA";
    public static String REQUISITIONS_LAST_UPDATE_DATE_KEY = "SHARED_REQUISITIONS_LAST_UPDATE_DATE";
    /**
     * The {requisitionID} placeholder sits in the key, not in REQUISITIONS_PREFS, whose only
     * placeholder is {userName}.
     */
    public static String REQUISITIONS_COMMENTS_LAST_UPDATE_DATE_KEY = "SHARED_REQUISITIONS_COMMENTS_LAST_UPDATE_DATE.{requisitionID}";
    public static String REQUEST_ATTACHMENTS_KEY = "REQUEST_ATTACHMENTS";
}

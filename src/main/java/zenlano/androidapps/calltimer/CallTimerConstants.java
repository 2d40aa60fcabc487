/*
 * Holds the shared keys and codes of the call timer: intent actions and extras, database table and
 * column names, SharedPreferences keys with some default values, observer indexes, notification
 * event ids and notification type strings. The class only declares fields; other classes read them
 * by name. A key that is already stored on a device must keep its string value, or the preferences
 * and rows saved under the old value can no longer be found.
 */
package zenlano.androidapps.calltimer;

public class CallTimerConstants
{

    /**
     * The phone state changed. extras: state - one of RINGING, OFFHOOK or IDLE.
     */
    public static final String PHONE_STATE_CHANGE = "android.intent.action.PHONE_STATE";

    /** Utility */
    public static final String LOG_TAG = "CallTimer";

    /** Database tables and column names */
    public static final String COLUMN_ID = "_id";
    /**
     * The most-dial column names overlap the general ones: both id constants are "_id", both
     * lookup key constants are "lookupkey" and both display name constants are "display_name", so
     * either constant of a pair names the same column.
     */
    public static final String DATA_MOST_DIAL_TABLE = "most_dial";
    public static final String MOST_DIAL_COLUMN_COUNT = "dial_count";
    public static final String MOST_DIAL_COLUMN_ID = "_id";
    public static final String MOST_DIAL_COLUMN_NUMBER = "number";
    public static final String MOST_DIAL_COLUMN_DISPLAY_NAME = "display_name";
    public static final String MOST_DIAL_COLUMN_TYPE = "type";
    public static final String MOST_DIAL_COLUMN_LOOKUP_KEY = "lookupkey";
    public static final String COLUMN_CONTACT_ID = "contact_id";
    public static final String COLUMN_LOOKUP_KEY = "lookupkey";
    public static final String COLUMN_DISPLAY_NAME = "display_name";

    public static final String EXTRA_ACTION_NAME = "ACTION_NAME";
    public static final String EXTRA_START_TIME = "START_TIME";

    public static final String EXTRA_IS_EXCLUDED = "isexcluded";
    public static final String PREF_KEY_EXCLUDE_NEW = "excludenumbernew";
    public static final String PREF_KEY_EXCLUDE_GROUP = "excludegroup";
    public static final String PREF_KEY_TWO_SIM = "secondsimcall";

    /**
     * Both actions are prefixed with the app package, which keeps them apart from system and other
     * apps' action strings.
     */
    public static final String ACTION_CHANGE_SERVICE_STATE = "zenlano.androidapps.calltimer.action.changestate";
    public static final String ACTION_CHANGE_USED_TIME = "zenlano.androidapps.calltimer.action.usedtimechanged";
    /**
     * The codes are 1 to 7 and 9, and 8 has no constant, so a new code must not reuse any of these
     * values.
     */
    public static final int SEND_ACTION_START = 1;
    public static final int SEND_ACTION_ACTIVATE_TIMER = 2;
    public static final int SEND_ACTION_CANCEL_TIMER = 3;
    public static final int SEND_ACTION_TIME_ELAPSED = 4;
    public static final int SEND_DISABLE_TIMER = 5;
    public static final int SEND_ACTION_RINGING = 6;
    public static final int SEND_ACTION_OFFHOOK = 7;
    public static final int SEND_ACTION_START_ADS = 9;

    /**
     * Observer type indexes with subject notified
     */
    public static final int NOTIFICATION_OBSERVER_INDEX = 0;
    /**
     * These match getIndex in NotificationObserver (0) and MessageObserver (1).
     * NUMBER_OF_OBSERVERS is one past the last index, so a new observer type would take index 2
     * and raise the count to 3.
     */
    public static final int MESSAGE_OBSERVER_INDEX = 1;
    public static final int NUMBER_OF_OBSERVERS = 2;

    /**
     * Time notification events
     */
    public static final int NOTIFICATION_EVENT_PERIODIC = 1;
    /**
     * MessageObserver acts only on event 2, while NotificationObserver sounds on either event.
     */
    public static final int NOTIFICATION_EVENT_BEFORE_HANGUP = 2;

    /**
     * Bundle key to define action type on {@link EndCallService}, and its flag values
     */
    public static final String PREF_KEY_ON_START_COMMAND = "onStartCommand";
    public static final String PREF_KEY_START_FOREGROUND = "startForeground";
    public static final String PREF_KEY_STOP_FOREGROUND = "stopForeground";

    /**
     * Notification type definition
     */
    public static final String NOTIFICATION_TYPE_VIBRATE = "vibration";
    /**
     * NotificationObserver compares against these with equals: "beep" plays a sound, "vibration"
     * vibrates and "beepvibration" does both. "none", or any other string, does nothing.
     */
    public static final String NOTIFICATION_TYPE_BEEP = "beep";
    public static final String NOTIFICATION_TYPE_BOTH = "beepvibration";
    public static final String NOTIFICATION_TYPE_NONE = "none";

    /**
     * Matches the platform's broadcast action string for outgoing calls.
     */
    public static final String NEW_OUTGOING_CALL = "android.intent.action.NEW_OUTGOING_CALL";

    public static final String EXTRA_START_INCOMING = "START_INCOMING_CALL";

    /** Name to start service **/
    public static final String SERVICE_NAME = "zenlano.androidapps.calltimer.EndCallService";
    /**
     * The preference keys below are stored in SharedPreferences, so changing a value leaves the
     * setting saved under the old key unreachable.
     */
    public static final String PREF_KEY_AUTO_HANGUP = "autohangup";
    public static final String PREF_KEY_SPECIFIC_CONTACT = "speccontactwchar";
    public static final String PREF_KEY_MINUTES = "minutes";
    public static final String PREF_KEY_SECONDS = "seconds";
    public static final String PREF_KEY_DEBUG_ENABLE = "enabledebug";
    /**
     * This field has no final modifier, unlike most keys here, so it can be reassigned at run time
     * and the compiler does not inline its reads. The same holds for KEY_IS_ROOTED and the four
     * keys after PREFS_FAST_NAME.
     */
    public static String PREF_KEY_SEND_SMS = "sendSMS";
    public static final String PREF_KEY_EXCLUDED_GROUP_ID = "excludedGroupId";
    public static final String PREF_KEY_NOTIFICATION_PERIODIC = "periodicnotification";
    public static final String PREF_KEY_NOTIFICATION_TYPE = "notification_type";
    /**
     * PlaySound reads this value as a count of 200 ms steps, with a default of 5.
     */
    public static final String PREF_KEY_VIBRATION_DURATION = "viberationduration";
    public static final String PREF_KEY_SOUND_CONFIG = "soundconfig";
    /**
     * This key is read with different defaults: 3 in PlaySound and 5 in NotificationObserver.
     * PlaySound maps values 0 to 4 onto a logarithmic volume curve.
     */
    public static final String PREF_KEY_SOUND_VOLUME = "soundvolume";
    public static final String PREF_KEY_NOTIFICATION_INTERVAL = "notificationinterval";
    public static final String PREF_KEY_SEND_DEBUG = "senddebug";
    public static final String PREF_KEY_NOTIFICATION_WHEN = "notificationwhen";
    public static final String PREF_KEY_PRECISE_MODE = "precisemode";
    public static final String PREF_KEY_CROSS_CALLS = "crosscalls";
    public static final String PREF_KEY_CROSS_ROUND = "crossround";
    public static final String PREF_KEY_CALLS_BEGIN_BALANCE = "beginbalance";
    public static final String PREF_KEY_CALLS_TOTAL = "totalfree";
    public static final String PREF_KEY_CALLS_USED = "crossused";
    public static final String PREF_KEY_CALLS_BALANCE = "crossremaining";
    public static final String PREF_KEY_CONFIGURE_CALLERID = "configurecallerid";
    public static final String PREF_KEY_RESET_MANUALLY = "resetmanually";
    public static final String PREF_KEY_CALLS_APPLY_DAYS = "applieddays";
    public static final String PREF_KEY_CALLS_RESET_DAY = "resettimerday";
    public static final String PREF_KEY_CALLS_FREETO = "crossfreeto";
    public static final String PREF_KEY_CALLS_FREEFROM = "crossfreefrom";
    public static final String PREF_KEY_CROSS_RESET_TYPE = "resettype";
    public static final String PREF_KEY_MONTHLY_USED = "countsummary";
    public static final String PREF_KEY_INCOMING_CALL = "incomingcall";
    public static final String PREF_KEY_START_STOP = "startstop";
    public static final String PREF_KEY_REDIAL_SETTING = "redial_setting";
    public static String KEY_IS_ROOTED = "isrooted";
    public static final String KEY_RESET_AT_INSTALL = "atinstall";
    /**
     * These defaults are kept as strings, so code that reads them has to parse them into numbers.
     */
    public static final String DEFAULT_CALLS_BEGIN_BALANCE = "500";
    public static final String DEFAULT_CALLS_FREE_FROM = "0";
    public static final String DEFAULT_CALLS_FREE_TO = "24";
    public static final String KEY_DB_UPDATED = "dbupdated";
    /**
     * The redial choices are stored as word strings, not as integers.
     */
    public static final String REDIAL_SETTING_NONE = "none";
    public static final String REDIAL_SETTING_THREE = "three";
    public static final String REDIAL_SETTING_FIVE = "five";
    public static final String REDIAL_SETTING_SEVEN = "seven";
    public static final String REDIAL_SETTING_NINE = "nine";
    public static final String KEY_BOOT_RUNNED = "bootrunned";
    public static final String KEY_FIRST_APP_RUN = "firstapprun";
    public static final String INFO_DIALOG_TITLE = "dialogtitle";
    public static final String INFO_DIALOG_MESSAGE = "dialogmessage";
    /**
     * This differs from CallTimerNotify's id of 1, so the notification manager keeps a
     * notification posted under each id separately.
     */
    public static final int ONGOING_NOTIFICATION = 2;
    public static final String SEND_PHONE_NUMBER = "sendPhoneNumber";
    /**
     * Names a separate SharedPreferences file, apart from the default preferences that PlaySound
     * and NotificationObserver read.
     */
    public static final String PREFS_FAST_NAME = "fastsavedprefs";
    public static String PREF_KEY_MAINTAIN_WC = "maintainwildchar";
    public static String PREF_KEY_MAINTAIN_CONTACT = "maintainspecificcontact";
    public static String KEY_SPECIFIC_INCOMING = "specificincoming";
    public static String KEY_INCOMING_BEFORE_CHANGE = "incomingbefore";
    public static final String WIDGET_IS_ENABLE = "widget_is_enable";
    public static final String UT_WIDGET_IS_ENABLE = "ut_widget_is_enable";
    public static final String CROSS_FIRST_RUN = "firstdayrun";
    public static final String CROSS_ZONE_OFFSET = "zoneoffset";

    /**
     * These ids are package-private, so only classes in this package can see them.
     */
    static final int INTERNAL_EMPTY_ID = 0x00ff0001;
    static final int INTERNAL_PROGRESS_CONTAINER_ID = 0x00ff0002;
    static final int INTERNAL_LIST_CONTAINER_ID = 0x00ff0003;
}

package com.nornera.android.core.communication;

/**
 * Every constant here is a wire name shared with the server, so renaming a value breaks parsing or
 * sending on the other side even though the Java name stays the same.
 */
public interface JSONMapping
{
    public interface Error
    {
        /**
         * The key to be used in order to fetch the errors collection from the received jsonObject.
         */
        public final static String KEY_ERRORS = "errors";
    }

    /**
     * Names the key set used by the job scheduler.
     */
    public interface JobScheduler
    {
        /**
         * The value is the same as the identifier, so a key lookup by this name and by its text
         * agree.
         */
        public final static String KEY_SET = "key_set";
    }

    public interface Locale
    {
        /**
         * The key that defines which will be the default key for the JSONObject representing the Locale object
         */
        public final static String KEY_OBJECT = "locale";
    }

    /**
     * Keys for the request sent when the user comes back to the application.
     */
    public interface BackToApplicationRequest
    {
        /**
         * The key to be used on the request body in order to define the time left on app not resumed
         */
        public final static String KEY_DURATION_OUT_APP = "duration";
    }

    /**
     * Keys used on the storage operation events.
     */
    public static interface StorageOperation
    {
        /**
         * The before and after pairs let one storage operation event report how the entry count
         * and the size changed.
         */
        public final static String KEY_ENTRIES_AFTER = "entries_after";

        public final static String KEY_ENTRIES_BEFORE = "entries_before";

        public final static String KEY_OPERATION = "operation";

        public final static String KEY_SIZE_AFTER = "size_after";

        public final static String KEY_SIZE_BEFORE = "size_before";

        public final static String KEY_STORAGE_NAME = "storage_name";

        public final static String KEY_STORAGE_VERSION = "storage_version";

        /**
         * The VALUE_ constants are the allowed contents of KEY_OPERATION, one per kind of storage
         * operation.
         */
        public final static String VALUE_CLEAN = "clean";

        public final static String VALUE_DUMP = "dump";

        public final static String VALUE_INSERT = "insert";

        public final static String VALUE_TRIM = "trim";

        /**
         * Sent as the operation when a trim fails, so it is reported apart from a plain trim.
         */
        public final static String VALUE_TRIM_ERROR = "trim_error";
    }

    /**
     * Keys used to describe a size.
     */
    public static interface Size
    {
        /**
         * Height and width are read and written as a pair under these two names.
         */
        public final static String KEY_HEIGHT = "height";

        public final static String KEY_WIDTH = "width";
    }

    /**
     * Keys for the request_overview event built from a RequestOverview.
     */
    public static interface RequestOverview
    {
        /**
         * The key to be used on the request_overview event's body to define the request timestamp.
         */
        public final static String KEY_TIMESTAMP = "ts";

        /**
         * The key to be used on the request_overview event's body to define the request body size.
         */
        public final static String KEY_REQUEST_BODY_SIZE = "request_body_size";

        /**
         * The key to be used on the request_overview event's body to define the response size.
         */
        public final static String KEY_RESPONSE_BODY_SIZE = "response_body_size";

        /**
         * The key to be used on the request_overview event's body to define the time it took to make a request.
         */
        public final static String KEY_REQUEST_DURATION = "request_duration";

        /**
         * The key to be used on the request_overview event's body to define if request received an error.
         */
        public final static String KEY_REQUEST_ERROR = "request_error";

        /**
         * The key to be used on the request_overview event's body to define the message of the received error.
         */
        public final static String KEY_REQUEST_ERROR_MESSAGE = "request_error_message";

        /**
         * The key to be used on the request_overview event's body to define service url.
         */
        public final static String KEY_SERVICE_URL = "service_url";

        /**
         * The key to be used on the request_overview event's body to define connection type.
         */
        public final static String KEY_CONNECTION_TYPE = "connection_type";

        /**
         * The key to be used on the request_overview event's body to define connection subtype.
         */
        public final static String KEY_CONNECTION_SUBTYPE = "connection_subtype";

        /**
         * The value to be used on request_overview body in order to define the connection type as no connection.
         */
        public final static String VALUE_NO_CONNECTION = "no_connection";

        /**
         * The value to be used on request_overview body in order to define the connection type as wifi.
         */
        public final static String VALUE_WIFI = "wifi";

        /**
         * The value to be used on request_overview body in order to define the connection type as mobile.
         */
        public final static String VALUE_MOBILE = "mobile";

        /**
         * The value to be used on request_overview body in order to define the connection type as bluetooth.
         */
        public final static String VALUE_BLUETOOTH = "bluetooth";
    }

    /**
     * State object defining the user platform
     */

    public static interface Device
    {

        /**
         * The value is kept exactly as it stands; the server matches on these characters.
         */
        public final static String KEY_DEVICE_ID = "zbAsYg5vOUMV3SWbst7A";

        /**
         * The value to be used on ((UserRequisition objects and decendants)) in order to define the OS
         */
        public final static String VALUE_OS = "android";

        /**
         * The key to be used on the request body in order to send the os version parameter.
         * The os version tells about the version of the android devices operating system.
         */
        public final static String KEY_OS_VERSION = "os_version";
    }

    /**
     * Keys used on the user request parameters
     */
    public static interface UserRequestParams
    {
        /**
         * Several keys in this group repeat keys in LogCentralLogs ("mad_id", "ilm_id",
         * "google_aid", "os_version"), so changing one of them without the other makes the two
         * payloads disagree.
         */
        public final static String KEY_AD_IDENTIFIER = "mad_id";

        public final static String KEY_AD_TRACKING_ENABLED = "ad_tracking_enabled";

        public final static String KEY_APP_PACKAGE_NAME = "app_package_name";

        /**
         * The connection type is sent as "con" here and as "connection_type" in RequestOverview;
         * the two are separate keys.
         */
        public final static String KEY_CONNECTION_TYPE = "con";

        public final static String KEY_DENSITY_RATIO = "density_ratio";

        public final static String KEY_DEVELOPMENT = "dev";

        public final static String KEY_DEVICE = "device";

        public final static String KEY_GOOGLE_AID = "google_aid";

        public final static String KEY_HOUR = "hour";

        public final static String KEY_IN_LOCO_MEDIA_IDENTIFIER = "ilm_id";

        public final static String KEY_MANUFACTURER = "manufacturer";

        public final static String KEY_MOBILE_CONNECTION_TYPE = "mob_con_type";

        public final static String KEY_MODEL = "model";

        /**
         * The "_list" suffix in these keys marks values that are sent as lists.
         */
        public final static String KEY_NETWORK_COUNTRY_ISO = "net_country_iso_list";

        public final static String KEY_NETWORK_OPERATOR = "net_operator_list";

        public final static String KEY_OS = "os";

        public final static String KEY_OS_VERSION = "os_version";

        public final static String KEY_SDK_CODE_VERSION = "sdk_code_version";

        public final static String KEY_SDK_VERSION = "sdk_version";

        /**
         * Both "sdk_code" and "sdk_code_version" are defined; they are distinct keys and are not
         * interchangeable.
         */
        public final static String KEY_SDK_VERSION_CODE = "sdk_code";

        public final static String KEY_SIM_COUNTRY_ISO = "sim_country_iso_list";

        public final static String KEY_SIM_OPERATOR = "sim_operator_list";

        /**
         * The key to be used on the request body in order to send the timestamp parameter.
         * The timestamp represents the moment the request was made.
         */
        public final static String KEY_TIMESTAMP = "ts";

        /**
         * "tz" holds the timezone and is not the same key as the "ts" timestamp above.
         */
        public final static String KEY_TIMEZONE = "tz";

        /**
         * The value to be used on ((UserRequisition objects and decendants)) in order to define the OS
         */
        public final static String VALUE_OS = "android";
    }

    /**
     * Keys used on the user applications event
     */
    public static interface UserApplicationsEvent
    {
        /**
         * The value to be used on the request body in order to define the event type of the user applications.
         */
        public final static String VALUE_EVENT_TYPE_USER_APPLICATIONS = "user_profile";

        /**
         * The key to be used on the request body in order to send the installed package names parameter.
         */
        public final static String KEY_INSTALLED_PACKAGE_NAMES = "ipn";
    }

    /**
     * Log entry for error logging.
     */
    public static interface LogCentralLogs
    {
        /**
         * The key to be used on the request body in order to send the type of the log.
         * This name is required by the server.
         */
        public final static String KEY_TYPE = "type";

        /**
         * The key to be used on the request body in order to send the logs related to the SDK module.
         * This name is required by the server.
         */
        public final static String KEY_MODULE = "module";

        /**
         * The key to be used on the request body in order to send the error date.
         */
        public final static String KEY_DATE = "sdt";

        /**
         * The key to be used on the request body in order to send the error tag.
         */
        public final static String KEY_TAG = "tag";

        /**
         * The key to be used on the request body in order to send the error timestamp. In unix format.
         */
        public final static String KEY_TIMESTAMP = "timestamp";

        /**
         * The key to be used on the request body in order to send the error sender name.
         */
        public final static String KEY_SENDER_NAME = "sender_name";

        /**
         * The key to be used on the request body in order to send the error message.
         */
        public final static String KEY_ERROR_MESSAGE = "error_msg";

        /**
         * The key to be used on the request body in order to send the SDK google id.
         */
        public final static String KEY_GOOGLE_ID = "google_aid";

        /**
         * The key to be used on the request body in order to send the SDK custom id.
         */
        public final static String KEY_MAD_ID = "mad_id";

        /**
         * The key to be used on the request body in order to send the SDK unique id.
         */
        public final static String KEY_IN_LOCO_MEDIA_ID = "ilm_id";

        /**
         * The key to be used on the request body in order to send the application package.
         */
        public final static String KEY_APP_PACKAGE = "app_package_name";

        /**
         * The key to be used on the request body in order to send the devices model.
         */
        public final static String KEY_DEVICE_MODEL = "device_model";

        /**
         * The key to be used on the request body in order to send the devices manufacturer.
         */
        public final static String KEY_DEVICE_MANUFACTURER = "device_manufacturer";

        /**
         * The key to be used on the request body in order to send the devices OS name.
         */
        public final static String KEY_OS_NAME = "os";

        /**
         * The key to be used on the request body in order to send the devices OS version.
         */
        public final static String KEY_OS_VERSION = "os_version";

        /**
         * The key to be used on the request body in order to send the SDK code version.
         */
        public final static String KEY_SDK_CODE_VERSION = "sdk_code_version";

        /**
         * The key to be used on the request body in order to send flag about if this error log is a dev one.
         */
        public final static String KEY_DEVELOPMENT_REQUEST = "dev";

        /**
         * The key to be used on the request body in order to send the Application ID name.
         */
        public final static String KEY_APP_ID = "app_id";

        /**
         * The value to be used on the logs sent by the SDK API.
         */
        public final static String VALUE_TYPE = "sdk_error_log";

        /**
         * The value to be used on the error log messages sent by the SDK API.
         */
        public final static String VALUE_SENDER_NAME = "Android-API";

        /**
         * The key to be used on the request body in order to send the error stack trace.
         */
        public final static String KEY_ERROR_STACKTRACE = "stacktrace";
    }

    /**
     * Groups the keys for log central events.
     */
    public static interface LogCentralEvents
    {
        /**
         * The constant is named KEY_ID but the wire name is "session_id".
         */
        public final static String KEY_ID = "session_id";
    }

    public static interface Job
    {
        /**
         * The key to be used on the request body in order to send the id of the job.
         */
        public final static String KEY_ID = "id";

        /**
         * The key to be used on the request body in order to send the description of a job.
         */
        public final static String KEY_DESCRIPTION = "desc";

        /**
         * The key to be used on the request body in order to send the next_alarm/scheduled time of the job.
         */
        public final static String KEY_NEXT_ALARM = "next_alarm";

        /**
         * The key to be used on the request body in order to send the interval of the job.
         */
        public final static String KEY_INTERVAL = "interval";

        /**
         * The key to be used on the request body in order to send the location of the job.
         */
        public final static String KEY_LOCATION = "location";

        /**
         * The key to be used on the request body in order to send the num tries of the job (how many retries has the job ran).
         */
        public final static String KEY_NUM_TRIES = "num_tries";

        /**
         * The key to be used on the request body in order to send the class of the job.
         */
        public final static String KEY_JOB_CLASS = "job_class";

        /**
         * The key to be used on the request body in order to send the status of the job.
         */
        public final static String KEY_STATUS = "status";

        /**
         * The key to be used on the request body in order to send the early execute limit of the job.
         */
        public final static String KEY_MIN_LATENCY = "min_latency";

        /**
         * The key to be used on the request body in order to send the late execute limit of the job.
         */
        public final static String KEY_MAX_EXECUTION_DELAY = "max_delay";

        /**
         * The key to be used on the request body in order to send the network type of the job.
         */
        public final static String KEY_NETWORK_TYPE= "network";

        /**
         * The key to be used on the request body in order to send the times of backoff that's going to happen before job is stuck.
         */
        public final static String KEY_BACKOFF = "backoff";

        /**
         * The key to be used on the request body in order to send if the job is requires charging or not.
         */
        public final static String KEY_CHARGING = "charging";


    }

    /**
     * Groups the keys used by the JSON processor.
     */
    public static interface JSONProcessor
    {

        /**
         * Name of the array that holds the individual records.
         */
        public static final String KEY_RECORDS = "records";
    }

    /**
     * Keys used on the user applications configuration
     */
    public static interface UserApplicationsConfig {
        /**
         * The key to be used for configurable entity response to know if it needs to send installed packages or not
         */
        public final static String KEY_INSTALLED_APPS_UPLOAD_ENABLED = "inst_pkgs_enabled";

        /**
         * The key to be used for configurable entity response to know interval between each upload
         */
        public final static String KEY_INTERVAL_BETWEEN_EACH_UPLOAD = "inter_upload";
    }

    /**
     * Keys used on the viewability configuration
     */
    public static interface ViewabilityConfig {

        /**
         * The key to be used for configurable entity response to know the view ratio of the ad view
         */
        public final static String KEY_VIEW_RATIO = "view_ratio";

        /**
         * The key to be used for configurable entity response to know the ad view time
         */
        public final static String KEY_AD_VIEW_TIME = "ad_view_time";

        /**
         * The key to be used for configurable entity response to know the video time
         */
        public final static String KEY_VIDEO_TIME = "video_time";
    }

    /**
     * Interface which defines the fields used to parse the Data Controller config response.
     */
    public static interface DataControllerConfig
    {
        /**
         * The key to be used for configurable entity response to know the server timestamp
         */
        public final static String KEY_SERVER_TIMESTAMP = "server_ts";
        /**
         * The key to be used for configurable entity response to know if Data Controller module is enabled
         */
        public final static String KEY_ENABLED = "enabled";
        /**
         * The key to be used for configurable entity response to know the max file size threshold
         */
        public final static String KEY_MAX_FILE_SIZE = "max_file_size";
        /**
         * The key to be used for configurable entity response to know the max data size stored on memory threshold
         */
        public final static String KEY_MAX_MEMORY_SIZE = "max_mem_size";
        /**
         * The key to be used for configurable entity response to know the max number of database rows
         */
        public final static String KEY_MAX_DATABASE_ROWS = "max_db_rows";
        /**
         * The key to be used for configurable entity response to know the max transfer size over mobile networks
         */
        public final static String KEY_LIMIT_WWAN_SIZE = "max_transf_3g";
        /**
         * The key to be used for configurable entity response to know the interval between tentative transmissions
         */
        public final static String KEY_TENTATIVE_TRANSMISSIONS_INTERVAL = "tt_interval";
        /**
         * The key to be used for configurable entity response to know the Minimum required free space
         */
        public final static String KEY_MINIMUM_FREE_SPACE_REQUIRED = "min_space_req";
    }

    /**
     * Interface which defines the fields used on the Configurable Entities.
     */
    public static interface Configurable
    {
        /**
         * The key to be used for configurable entity response to know the last updating timestamp
         */
        public final static String KEY_LAST_UPDATING_TIMESTAMP = "lst_up_ts";

        /**
         * The key to be used for configurable entity response to know the self update interval
         */
        public final static String KEY_SELF_UPDATE_INTERVAL = "su_time";
    }

    /**
     * State object defining an authentication id
     */
    public static interface AuthenticationId
    {
        /**
         * The key to holds the server application identifier on a json
         */
        public final static String KEY_CLIENT_ID = "app_id";
    }

    /**
     * State object defining an authentication token
     */
    public static interface AuthenticationToken
    {
        /**
         * The key to holds the server application identifier on a json
         */
        public final static String KEY_APP_ID = "app_id";

        /**
         * The key to holds the server application secret on a json
         */
        public final static String KEY_APP_SECRET = "app_secret";

        /**
         * The key to holds the authentication token on a json response
         */
        public final static String KEY_TOKEN_KEY = "access_token";

        /**
         * The key to holds the expiring time of an active token on a json
         */
        public final static String KEY_TOKEN_EXPIRATION = "expires_in";
    }

    /**
     * Groups the keys for log central analytics events.
     */
    public static interface LogCentralAnalytics
    {

        /**
         * The key to be used on the request body in order to send the sdk code version parameter.
         */
        public final static String KEY_SDK_CODE_VERSION = "sdk_code_version";

        /**
         * The key to be used on the request body in order to send the event type.
         */
        public final static String KEY_EVENT_TYPE = "event_type";
    }
}

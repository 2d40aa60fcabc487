/*
 * Turns ad lifecycle calls into event records and sends them through a data pipeline that the
 * constructor assembles once: a DataTransport feeds a DataPacker, which a DataController wraps
 * together with a NetworkRequestor and a JsonDataProcessor. Each track method fills a fresh map
 * with its own keys. Ad-based calls go through sendEvent, which takes the session id from the
 * advertisement's request id. All calls end in dispatchEvent, which drops the event while the SDK
 * flag is off; otherwise it adds the common fields on a background thread and hands a DataRecord
 * to the controller. refreshHeaders must run to publish header data and to schedule the task that
 * activates the controller, while stopHeaderRefresh deactivates it after uncaught or retryable
 * errors. Request errors and packer storage operations are recorded as events of their own.
 */
package com.nornera.android.ads.tracking;

import android.content.Context;
import android.graphics.PointF;

import com.nornera.android.ads.core.AdSdk;
import com.nornera.android.ads.core.AppIdentity;
import com.nornera.android.ads.core.AppSession;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.profile.DeviceProfile;
import com.nornera.android.ads.profile.DeviceProfileProvider;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.ErrorReporter;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.internal.Clock;
import com.nornera.android.core.internal.DataConfig;
import com.nornera.android.core.internal.DataController;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.internal.DataPacker;
import com.nornera.android.core.internal.DataProcessor;
import com.nornera.android.core.internal.DataRecord;
import com.nornera.android.core.internal.DataTransport;
import com.nornera.android.core.internal.DateFormatter;
import com.nornera.android.core.internal.ErrorBlock;
import com.nornera.android.core.internal.ErrorCallback;
import com.nornera.android.core.internal.ErrorListener;
import com.nornera.android.core.internal.ErrorParser;
import com.nornera.android.core.internal.Internal;
import com.nornera.android.core.internal.JsonDataProcessor;
import com.nornera.android.core.internal.NetworkRequestor;
import com.nornera.android.core.internal.RequestError;
import com.nornera.android.core.internal.RequestMetricsMapper;
import com.nornera.android.core.internal.RequestSigner;
import com.nornera.android.core.internal.Size;
import com.nornera.android.core.internal.StorageRecord;
import com.nornera.android.core.internal.StorageStatsMapper;
import com.nornera.android.core.internal.Task;
import com.nornera.android.core.internal.ThreadPools;
import com.nornera.android.core.internal.VoidBlock;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.BackoffTask;
import com.nornera.android.core.util.CommonUtils;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Public Event tracker on the system, implemented from the {@link AdEventListener} interface and wrapping the
 * functionality of {@link DataController} for the SDK
 */

public class AdEventReporter
        implements AdEventListener, ErrorListener, Thread.UncaughtExceptionHandler
{

    private static final String logTag = Logger.forClass(AdEventListener.class);

    /**
     * Built in setupPipeline, and every event ends in its send method. The refresh task switches
     * its active state on, and stopHeaderRefresh switches it off.
     */
    protected DataController eventSender;

    /**
     * The same JsonDataProcessor is both the controller's processor and the target of
     * storeHeaders, so the pipeline sees the stored headers.
     */
    protected DataProcessor headerStorage;

    /**
     * Null until the first refreshHeaders. Each refresh stops the previous task before replacing
     * it, and stopHeaderRefresh does nothing while this is still null.
     */
    public BackoffTask headerRefreshTask;

    /**
     * The static block pins this formatter to UTC, so the literal Z in the pattern is accurate:
     * with this pattern, epoch millisecond 0 formats as 1970-01-01T00:00:00.000Z. Both formatters
     * are passed to DateFormatter.format to build the sdt field.
     */
    private static final DateFormat timestampFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    private static final DateFormat timestampParseFormat =
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    /**
     * Passed to the NetworkRequestor; the static block registers the AdvertisementException
     * handler on it once, when the class loads.
     */
    @Internal
    private static final ErrorParser errorHandler = new ErrorParser();

    /**
     * An ErrorCallbackLogger that the constructor builds from the logger, the SDK flag and the log
     * tag; it is then given to the requestor through setSettings.
     */
    private final ErrorCallback scheduler;

    /**
     * Taken from the builder, where it stays null unless setDispatcher was called, and given to
     * the requestor through setDatabase.
     */
    private RequestSigner threadDispatcher;

    /**
     * Supplies each event's timestamp and time zone id, and is also handed to the packer.
     */
    private Clock timeProvider;

    /**
     * Read for the DataConfig both when the pipeline is built and on every refreshHeaders, where
     * its header-storage switch chooses between storing and sending headers.
     */
    private AdManager settingsProvider;

    private ErrorReporter logger;

    static
    {
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timestampParseFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        errorHandler.addHandler(AdvertisementException.ERROR_HANDLER);
    }

    /**
     * Package-private, so instances come from EventReporterBuilder.build. The fields are assigned
     * before setupPipeline because it reads settingsProvider, timeProvider, threadDispatcher and
     * scheduler. AppContext.init runs first so that the later AppContext.getContext calls have a
     * context. Builder values are not checked, so a missing AdManager fails with
     * NullPointerException inside setupPipeline.
     */
    AdEventReporter(final EventReporterBuilder builder)
    {
        AppContext.init(builder.context);
        logger = builder.logger;
        timeProvider = builder.timeProvider;
        settingsProvider = builder.adManager;
        threadDispatcher = builder.dispatcher;
        scheduler = new ErrorCallbackLogger(logger, AdSdk.sdkEnabled, logTag);
        setupPipeline(builder.context);
    }

    /**
     * Builds the parts from the bottom up because each builder needs the previous product: the
     * transport goes into the packer, then the packer, processor and requestor go into the
     * controller. The reporter hands itself to the transport, to the requestor as its listener and
     * to the controller as its exception handler.
     */
    private void setupPipeline(Context context)
    {
        final DataConfig config = settingsProvider.getDataConfig();

        DataTransport transport = new DataTransport(context, config.getUrl(), null, config.getTimeout(), this);

        DataPacker packer = new DataPacker.DataPackerBuilder().setGroupSize(config.getGroupSize())
                .setBatchSize(config.getBatchSize())
                .setOptionalSize(config.isHeaderStorageEnabled() ? config.getOptionalSize() : null)
                .setTransport(transport)
                .setClock(timeProvider)
                .setListener(createEventListener())
                .build();

        NetworkRequestor requestor = new NetworkRequestor.NetworkRequestorBuilder().setContext(context)
                .setErrorParser(errorHandler)
                .setDatabase(threadDispatcher)
                .setSettings(scheduler)
                .setListener(this)
                .setEnabled(config.isEnabled())
                .build();

        headerStorage = new JsonDataProcessor();

        eventSender = new DataController.DataControllerBuilder().setContext(context)
                .setConfig(config)
                .setStorage(packer)
                .setProcessor(headerStorage)
                .setRequestor(requestor)
                .setExceptionHandler(this)
                .build();
    }

    /**
     * Forwards each storage record from the packer to trackStorageOperation, so storage activity
     * is reported as events through this same pipeline.
     */
    private DataPacker.StorageEventListener createEventListener()
    {
        return new DataPacker.StorageEventListener()
        {
            @Override
            public void onStorageOperation(StorageRecord storageRecord)
            {
                trackStorageOperation(storageRecord);
            }
        };
    }

    /**
     * Synchronized so that stopping and replacing headerRefreshTask cannot interleave between
     * threads. The old task is stopped before the flag check, so a refresh while the SDK is
     * disabled still halts it and schedules nothing. Each refresh draws a new random session id
     * for the headers.
     */
    @Override
    public synchronized void refreshHeaders()
    {
        if (headerRefreshTask != null)
        {
            headerRefreshTask.stop();
        }

        if (!AdSdk.sdkEnabled.isEnabled())
        {
            return;
        }

        final String sessionId = CommonUtils.generateUuid();

        // With header storage on, headers are kept in the processor instead of being sent as their
        // own analytics_headers event.
        if (settingsProvider.getDataConfig().isHeaderStorageEnabled())
        {
            storeHeaders(headerStorage, sessionId);
        } else
        {
            sendAnalyticsHeaders(sessionId);
        }

        // The task checks the flag again when it runs, because the SDK may be disabled after
        // scheduling. It only ever activates the controller, and it reports failures through the
        // logger.
        headerRefreshTask = new BackoffTask()
        {
            @Override
            protected void doWork()
            {
                if (AdSdk.sdkEnabled.isEnabled())
                {
                    AdEventReporter.this.eventSender.setActive(true);
                }
            }

            @Override
            protected void onError(Throwable error)
            {
                logger.reportError(logTag, error, AdSdk.sdkEnabled);
            }
        };

        headerRefreshTask.schedule(logTag);
    }

    /**
     * Deactivates the controller before stopping the task; if refreshHeaders has never scheduled a
     * task, the controller is left untouched. Called from uncaughtException and from dispatch
     * errors that DataException classes as retryable.
     */
    public void stopHeaderRefresh()
    {
        if (headerRefreshTask != null)
        {
            eventSender.setActive(false);
            headerRefreshTask.stop();
        }
    }

    /**
     * The header map travels through dispatchEvent like any other event, so the common fields are
     * added on the background thread and nothing is sent while the SDK is disabled.
     */
    public void sendAnalyticsHeaders(String sessionId)
    {
        final Map<String, Serializable> data = buildHeaders();
        dispatchEvent(data, sessionId, "analytics_headers");
    }

    /**
     * Unlike dispatchEvent, this adds the common fields on the calling thread, stamped with the
     * refresh time, and stores the map without an SDK flag check of its own.
     */
    private void storeHeaders(final DataProcessor storage, String sessionId)
    {
        final HashMap<String, Serializable> data = buildHeaders();

        final long timestamp = timeProvider.now();

        addCommonFields(data, sessionId, timestamp);

        storage.setGeneralData(data);
    }

    /**
     * Requires AppContext to be initialised. Device fields are added first, then identity fields;
     * addCommonFields later writes mad_id again with the same call.
     */
    private HashMap<String, Serializable> buildHeaders()
    {
        final Context context = AppContext.getContext();

        HashMap<String, Serializable> data = new HashMap<>();

        data.put("event_type", "analytics_headers");

        addDeviceInfo(data);

        data.put("type", "sdk_analytics");
        data.put("app_session_id", AppSession.sessionId);
        data.put("app_id", String.valueOf(AppIdentity.get(context)
                .getAppId()));
        data.put("mad_id", Device.getAdOrDeviceId(context));
        data.put("ilm_id", Device.getDeviceId(context));
        data.put("os", "android");
        data.put("app_package_name", context.getPackageName());

        return data;
    }

    /**
     * Each operator or country list is added only when it is non-empty. Copying it into an
     * ArrayList gives a value whose static type is Serializable, which the map's value type
     * requires.
     */
    private void addDeviceInfo(Map<String, Serializable> data)
    {
        Context context = AppContext.getContext();

        DeviceProfile currentProfile = DeviceProfileProvider.getDeviceProfile(context);
        data.put("os_version", String.valueOf(currentProfile.getOsVersion()));
        data.put("manufacturer", currentProfile.getManufacturer());
        data.put("model", currentProfile.getModel());
        data.put("density_ratio", currentProfile.getDensityRatio());

        if (!Validator.isNullOrEmpty(currentProfile.getSimCountryIsoList()))
        {
            data.put("sim_country_iso_list", new ArrayList<String>(currentProfile.getSimCountryIsoList()));
        }

        if (!Validator.isNullOrEmpty(currentProfile.getNetCountryIsoList()))
        {
            data.put("net_country_iso_list", new ArrayList<String>(currentProfile.getNetCountryIsoList()));
        }

        if (!Validator.isNullOrEmpty(currentProfile.getSimOperatorList()))
        {
            data.put("sim_operator_list", new ArrayList<String>(currentProfile.getSimOperatorList()));
        }

        if (!Validator.isNullOrEmpty(currentProfile.getNetOperatorList()))
        {
            data.put("net_operator_list", new ArrayList<String>(currentProfile.getNetOperatorList()));
        }

        data.put("con", currentProfile.getConnection());
        data.put("mob_con_type", currentProfile.getMobileConnectionType());
    }

    /**
     * The session id comes from the caller rather than from the advertisement. adUnit must be
     * non-null, since four fields are read from it.
     */
    @Override
    public void trackAdRequest(String sessionId,
                               long loadTime,
                               String requestTaskId,
                               Advertisement adUnit)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "ad_request");
        data.put("load_duration", loadTime);
        data.put("cr_id", adUnit.getCreativeId());
        data.put("ad_id", adUnit.getCampaignId());
        data.put("req_target_id", requestTaskId);
        data.put("ad_unit_type", adUnit.getContentType());
        data.put("ad_content_type", adUnit.getAdType());

        dispatchEvent(data, sessionId, "ad_request");
    }

    /**
     * No advertisement is involved, so the event goes straight to dispatchEvent under the caller's
     * session id.
     */
    @Override
    public void trackAdRequestFailure(String sessionId,
                                      long loadTime,
                                      String errorMessage,
                                      String requestTaskId)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "ad_request_failure");
        data.put("error_msg", errorMessage);
        data.put("load_duration", loadTime);
        data.put("req_target_id", requestTaskId);

        dispatchEvent(data, sessionId, "ad_request_failure");
    }

    @Override
    public void trackWebviewLoading(final Advertisement ad, long loadTime, final long loadTimestamp)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "webview_loading");
        data.put("load_duration", loadTime);
        data.put("load_ts", loadTimestamp);

        sendEvent(data, ad, "webview_loading");
    }

    @Override
    public void trackWebviewLoadingError(Advertisement ad, long loadTime, String errorMessage)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "webview_loading_error");
        data.put("load_duration", loadTime);
        data.put("error_msg", errorMessage);
        sendEvent(data, ad, "webview_loading_error");
    }

    /**
     * click_x, click_y, origin and destination are left out when their source is null, while
     * accepted and click_ts are always present. A coordinate of (12.5, 40.0) gives click_x 12.5
     * and click_y 40.0 as Float values.
     */
    @Override
    public void trackClickCoordinates(final Advertisement ad,
                                      PointF coordinate,
                                      boolean handled,
                                      String origin,
                                      String destination,
                                      long clickTimestamp)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "click_coord");

        if (coordinate != null)
        {
            data.put("click_x", coordinate.x);
            data.put("click_y", coordinate.y);
        }

        data.put("accepted", handled);

        if (origin != null)
        {
            data.put("origin", origin);
        }

        if (destination != null)
        {
            data.put("destination", destination);
        }

        data.put("click_ts", clickTimestamp);

        sendEvent(data, ad, "click_coord");
    }

    @Override
    public void trackClick(final Advertisement ad, final long clickTimestamp)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "click");
        data.put("click_ts", clickTimestamp);

        sendEvent(data, ad, "click");

    }

    /**
     * A Throwable with no message stores error_msg as null; a null error throws
     * NullPointerException.
     */
    @Override
    public void trackClickError(Advertisement ad, Throwable error)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "click_error");
        data.put("error_msg", error.getMessage());

        sendEvent(data, ad, "click_error");
    }

    @Override
    public void trackImpression(final Advertisement ad, final long impressionTimestamp)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "impression");
        data.put("impression_ts", impressionTimestamp);

        sendEvent(data, ad, "impression");
    }

    @Override
    public void trackImpressionError(Advertisement ad, Throwable error)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "impression_error");
        data.put("error_msg", error.getMessage());

        sendEvent(data, ad, "impression_error");
    }

    /**
     * ad_width and ad_height are included only when the advertisement reports a size.
     */
    @Override
    public void trackScreenImpression(Advertisement ad, ScreenImpressionInfo screenImpressionInfo)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "screen_impression_info");
        data.put("viewability_ts", screenImpressionInfo.getViewabilityTimestamp());
        data.put("impression_ts", screenImpressionInfo.getImpressionTimestamp());
        data.put("viewability_duration", screenImpressionInfo.getViewabilityDuration());
        data.put("total_duration", screenImpressionInfo.getTotalDuration());
        data.put("ad_unit_type", ad.getContentType());
        data.put("ad_content_type", ad.getAdType());

        Size banner = ad.getSize();

        if (banner != null)
        {
            data.put("ad_width", banner.width);
            data.put("ad_height", banner.height);
        }

        sendEvent(data, ad, "screen_impression_info");
    }

    /**
     * Parameters are added after event_type and video_event, so a parameter with either key
     * replaces that entry. The record type joins a prefix to the event name: a VideoEvent whose
     * toString is start gives video_start, while event_type stays video.
     */
    @Override
    public void trackVideoEvent(Advertisement ad,
                                VideoEvent videoEvent,
                                Map<String, Object> parameters)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "video");

        data.put("video_event", videoEvent.toString());

        if (parameters != null)
        {
            for (String key : parameters.keySet())
            {
                data.put(key, parameters.get(key)
                        .toString());
            }
        }

        sendEvent(data, ad, "video_" + videoEvent.toString());
    }

    /**
     * Uses the same record type as trackVideoEvent does for that event; only event_type,
     * video_event_error, tells the two apart.
     */
    @Override
    public void trackVideoEventError(Advertisement advertisement, VideoEvent error, String reason)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "video_event_error");

        data.put("video_event", error.toString());
        data.put("error", reason);

        sendEvent(data, advertisement, "video_" + error.toString());
    }

    @Override
    public void trackBackToApp(final Advertisement ad, final long resumeTimestamp)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "back_to_app");

        data.put("load_duration", resumeTimestamp);

        sendEvent(data, ad, "back_to_app");
    }

    @Override
    public void trackPageView(final Advertisement ad, final long animationDuration)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "page_view");

        data.put("delay", animationDuration);

        sendEvent(data, ad, "page_view");
    }

    @Override
    public void trackPageLoad(Advertisement ad, long loadDuration)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "page_load");

        data.put("load_duration", loadDuration);

        sendEvent(data, ad, "page_load");
    }

    @Override
    public void trackBackToAppError(Advertisement ad, Throwable error)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "back_to_app_error");
        data.put("error_msg", error.getMessage());

        sendEvent(data, ad, "back_to_app_error");
    }

    @Override
    public void trackPageViewError(Advertisement ad, Throwable error)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "page_view_error");
        data.put("error_msg", error.getMessage());

        sendEvent(data, ad, "page_view_error");
    }

    /**
     * Called from the packer's storage listener. Each record gets a fresh random session id
     * because it belongs to no advertisement.
     */
    public void trackStorageOperation(final StorageRecord record)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "storage_operation_event");
        data.putAll(StorageStatsMapper.toMap(record));

        dispatchEvent(data, CommonUtils.generateUuid(), "storage_operation_event");
    }

    /**
     * Reached from onRequestError. The mapper's fields are merged in after event_type, and a fresh
     * session id is drawn because no advertisement is involved.
     */
    @Override
    public void trackRequestPerformed(final RequestError requestError)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "request_performed_event");
        data.putAll(RequestMetricsMapper.toMap(requestError));

        dispatchEvent(data, CommonUtils.generateUuid(), "request_performed_event");
    }

    /**
     * Reads item and amount from the reward, so a null reward throws NullPointerException.
     */
    @Override
    public void trackReward(Advertisement advertisement, Reward reward)
    {
        final Map<String, Serializable> data = new HashMap<>();
        data.put("event_type", "reward");

        data.put("item", reward.getItem());
        data.put("amount", reward.getAmount());

        sendEvent(data, advertisement, "reward");
    }

    /**
     * event becomes event_type, yet the record type is always ad_load. Values are cast to
     * Serializable, so a value of any other type throws ClassCastException, and a parameter named
     * event_type replaces the given event.
     */
    @Override
    public void trackAdLoadEvent(Advertisement advertisement,
                                 String event,
                                 Map<String, Object> parameters)
    {
        Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", event);

        if (parameters != null)
        {
            for (String key : parameters.keySet())
            {
                data.put(key, (Serializable) parameters.get(key));
            }
        }
        sendEvent(data, advertisement, "ad_load");
    }

    /**
     * With no advertisement, the ad type fields are omitted and the event is dispatched under a
     * fresh random session id instead of going through sendEvent.
     */
    @Override
    public void trackAdLoad(Advertisement advertisement, long loadTime, boolean success)
    {
        final Map<String, Serializable> data = new HashMap<>();

        data.put("event_type", "ad_load");
        data.put("load_duration", loadTime);
        data.put("success", success);

        if (advertisement != null)
        {
            data.put("ad_unit_type", advertisement.getContentType());
            data.put("ad_content_type", advertisement.getAdType());
            sendEvent(data, advertisement, "ad_load");
        } else
        {
            dispatchEvent(data, CommonUtils.generateUuid(), "ad_load");
        }
    }

    /**
     * Writes a new id back into the advertisement the first time, so later events for the same ad
     * share one session id. For example, an ad with no request id gets id X on its impression, and
     * its following click reuses X.
     */
    private void sendEvent(final Map<String, Serializable> data,
                           final Advertisement ad,
                           final String eventType)
    {
        String sessionId = ad.getAdRequestId();

        if (sessionId == null)
        {
            sessionId = CommonUtils.generateUuid();
            ad.setAdRequestId(sessionId);
        }

        dispatchEvent(data, sessionId, eventType);
    }

    /**
     * Returns without queuing anything while the SDK is disabled. The map is completed on a
     * background thread, so callers must not reuse it, and the timestamp is taken when the block
     * runs, not when the track method was called. Only retryable errors stop the header refresh.
     */
    private void dispatchEvent(final Map<String, Serializable> map,
                               final String sessionId,
                               final String eventType)
    {
        if (!AdSdk.sdkEnabled.isEnabled())
        {
            return;
        }

        Task.newBuilder().finish(ThreadPools.getBackgroundPool()).finish(new VoidBlock()
        {
            @Override
            public void execute()
            {
                final long timestamp = timeProvider.now();

                addCommonFields(map, sessionId, timestamp);

                DataRecord event = new DataRecord(timestamp, map, eventType);

                eventSender.send(event);

            }
        }).runStep(new ErrorBlock()
        {
            @Override
            public void handle(Throwable error)
            {
                if (DataException.isRetryable(error))
                {
                    stopHeaderRefresh();
                }
            }
        }).runStep(AdSdk.sdkEnabled).cancel();
    }

    /**
     * Public, and shared by storeHeaders and the background block. Overwrites any same-named keys
     * already in the map: event_timestamp holds raw epoch milliseconds, sdt holds the same instant
     * formatted in UTC, and sdk_code_version holds a fixed integer.
     */
    public void addCommonFields(final Map<String, Serializable> map,
                                String sessionId,
                                final long timestamp)
    {
        map.put("sdk_code_version", 30514);
        map.put("sdt", DateFormatter.format(new Date(timestamp), timestampFormat, timestampParseFormat));
        map.put("event_timestamp", timestamp);
        map.put("event_time_zone", timeProvider.getTimeZoneId());
        map.put("session_id", sessionId);
        map.put("mad_id", Device.getAdOrDeviceId(AppContext.getContext()));
    }


    /**
     * Installed as the controller's exception handler. The error is reported and the controller
     * deactivated, and nothing is rethrown.
     */
    @Override
    public void uncaughtException(Thread t,
                                  Throwable error)
    {
        logger.reportError(logTag, error, AdSdk.sdkEnabled);
        stopHeaderRefresh();
    }

    /**
     * The context is ignored; each request error becomes a request_performed_event.
     */
    @Override
    public void onRequestError(Context context,
                               RequestError requestError)
    {
        trackRequestPerformed(requestError);
    }

    /**
     * The setters do no validation, and dispatcher defaults to null. build runs the constructor,
     * which assembles the whole pipeline immediately.
     */
    public static class EventReporterBuilder
    {

        private Context context;

        private AdManager adManager;

        private ErrorReporter logger;

        private Clock timeProvider;

        private RequestSigner dispatcher = null;

        public EventReporterBuilder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public EventReporterBuilder setAdManager(AdManager adManager)
        {
            this.adManager = adManager;
            return this;
        }

        public EventReporterBuilder setLogger(ErrorReporter logger)
        {
            this.logger = logger;
            return this;
        }

        public EventReporterBuilder setTimeProvider(Clock timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public EventReporterBuilder setDispatcher(RequestSigner dispatcher)
        {
            this.dispatcher = dispatcher;
            return this;
        }

        public AdEventReporter build()
        {
            return new AdEventReporter(this);
        }
    }
}

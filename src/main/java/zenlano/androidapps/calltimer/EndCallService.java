/*
 * Runs a foreground service that times phone calls and can end them when a limit is reached.
 * onCreate reads settings, holds a partial wake lock, starts a handler thread and posts an ongoing
 * notification. Intents arriving in onStart carry an ACTION_NAME code, and the activate and
 * offhook codes are passed to ServiceHandler, which starts an OutgoingCountdown or
 * IncomingCountdown. Countdown ticks go to tickSource, which holds the sound and call-end
 * notifiers, and a finished outgoing countdown ends the call through CallEnder and may redial.
 * When crossCalls or countSummary is on, call time inside the free-hour window is added to
 * crossUsedTime and saved in fastsavedprefs, and onDestroy tears everything down before handing a
 * call summary to CallSummary.
 */
package zenlano.androidapps.calltimer;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.role.RoleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import zenlano.androidapps.calltimer.ads.AdIntentService;
import zenlano.androidapps.calltimer.ads.AdsManager;
import zenlano.androidapps.calltimer.ads.CallSummary;
import zenlano.androidapps.calltimer.ads.DynaNativeAd;
import zenlano.androidapps.calltimer.ads.NewNativeAdMemo;
import zenlano.androidapps.calltimer.intermod.CallStateHolder;
import zenlano.androidapps.calltimer.utils.CallCounter;
import zenlano.androidapps.calltimer.utils.CallStopNotifier;
import zenlano.androidapps.calltimer.utils.ChannelNotificationContext;
import zenlano.androidapps.calltimer.utils.ContactHelper;
import zenlano.androidapps.calltimer.utils.DrawOverReceiver;
import zenlano.androidapps.calltimer.utils.NotificationHelper;
import zenlano.androidapps.calltimer.utils.SharedStringHolder;
import zenlano.androidapps.calltimer.utils.TimeUtils;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements TickSource itself, keeping up to two listeners in observers indexed by priority; the
 * countdowns, however, send their ticks to the separate tickSource object, to which onCreate adds
 * the sound and call-end notifiers.
 */
public class EndCallService extends Service implements TickSource
{
  /**
   * Wall-clock time of the dial, taken from the START_TIME extra of the activate intent;
   * non-precise timing and used-time accounting both measure from it.
   */
  private static long dialStartTime;
  private static volatile boolean running;
  private static int notificationId = R.anim.abc_fade_out;
  /**
   * Fixed pool created in onCreate and shut down in onDestroy; the widget contact marker is
   * submitted to it.
   */
  public static ExecutorService executor;
  boolean debugEnabled;
  private boolean countSummary;
  /**
   * Length in seconds that the outgoing countdown was started with; the first tick compares it
   * with a possibly changed timerSeconds to work out how far to shift the countdown.
   */
  private long timerTotalSeconds;
  /**
   * Remaining free time in milliseconds from adjustDuration, set on the first outgoing tick only
   * when crossCalls is on.
   */
  private long adjustedDuration;
  /**
   * Time used across calls, restored from and saved to fastsavedprefs. When crossRound is set it
   * is treated as minutes, since adjustDuration multiplies it by 60000; otherwise it is
   * milliseconds.
   */
  private long crossUsedTime;
  private long firstTickSeconds;
  private long secondTickSeconds;
  /**
   * Call limit in seconds: the minutes and seconds settings from onCreate, replaced by the
   * remaining balance when crossCalls is on, or by maxTimerSeconds for an incoming call without
   * auto hangup.
   */
  private long timerSeconds;
  /**
   * Elapsed-realtime start of the latest countdown, written by each countdown constructor.
   */
  private long timerStartElapsed;
  private long dialWindow;
  private long offhookTime;
  /**
   * Wall-clock answer time; 0 means not answered, and each new OutgoingCountdown resets it so a
   * previous call's value is not reused. Precise timing waits for it to become positive.
   */
  private volatile long answerTime;
  /**
   * The minutes setting; prepareEndAds reports a balance only when beginbalance differs from it.
   */
  private long defaultBalance;
  /**
   * Starting balance in minutes from the beginbalance setting, which defaults to the minutes
   * setting.
   */
  private long totalBalance;
  /**
   * Seconds added in precise mode to outgoing limits shorter than itself, giving the countdown
   * room to run until the answer is known.
   */
  private long extraSeconds;
  /**
   * 24 hours; used as the limit for incoming calls when auto hangup is off.
   */
  private final long maxTimerSeconds;
  /**
   * Contact group whose members are not timed; 0 makes isMemberOfGroup return false for every
   * number.
   */
  private long excludedGroupId;
  long notifyInterval;
  long notifyWhen;
  /**
   * Log tag. */
  private final String logTag = "CallTimer";
  final int sdkVersion = Build.VERSION.SDK_INT;
  final int poolSize = 4;
  final int retryLimit = 7;
  /**
   * Set once the remote service connects; sendMessageToRemote drops messages while it is null.
   */
  private Messenger remoteMessenger;
  private final ServiceConnection serviceConnection;
  private int connectionState;
  private volatile boolean connectionBound;
  /**
   * Content intent of the ongoing notification; tapping it starts this service with
   * SEND_DISABLE_TIMER, which cancels timing and stops the service.
   */
  PendingIntent timerPendingIntent = null;
  PowerManager powerManager;
  private TelephonyManager telephonyManager;
  PowerManager.WakeLock wakeLock;
  /**
   * The single countdown in use; a new one replaces the reference, and onDestroy cancels whichever
   * is current.
   */
  private CountdownTimer activeTimer = null;
  private CallStateHolder callStateHolder = CallStateHolder.getInstance();
  /**
   * Reused by buildTimeText; it must exist before the first buildNotificationText call in
   * onCreate.
   */
  StringBuilder timeTextBuilder;
  StringBuilder timeLeftBuilder;
  private HandlerThread handlerThread = null;
  private volatile Looper looper;
  /**
   * Handler on handlerThread's looper, so timer start and answer handling run off the main thread.
   */
  private volatile ServiceHandler serviceHandler;
  CallEndNotifier callEndNotifier;
  SoundNotifier soundNotifier;
  NotificationManager notificationManager;
  Notification notification = null;
  Notification.Builder notificationBuilder = null;
  private boolean crossRound;
  private int defaultMode;
  private boolean phoneListenerRegistered;
  /**
   * Call phase: set to 1 on ringing, to 2 once the incoming timer has started, and back to 0 on
   * call end or before a redial. Offhook starts an incoming timer only in phase 1.
   */
  private volatile int callPhase;
  private int ignoredCount;
  /**
   * Counts phone-state callbacks since registration; the first one is ignored.
   */
  private volatile int callStateCount;
  /**
   * Free window hours of the local day; 0 to 24 means the whole day is free and skips the window
   * arithmetic.
   */
  private int freeFrom;
  private int freeTo;
  private int pendingCount;
  private int startId;
  private final int defaultStateValue;
  private Thread workerThread;
  /**
   * Set by the disable action; it blocks the automatic hangup and is reported as isdisable in the
   * summary.
   */
  private boolean callCanceled;
  private volatile boolean preciseMode;
  /**
   * Set when the limit is reached; the phone listener passes its negation as the manual-hangup
   * flag to finishIfNeeded.
   */
  private volatile boolean elapsed;
  private volatile boolean callStarted;
  /**
   * True while an outgoing timer governs the call; used-time saving and the wait for a redial both
   * require it.
   */
  private volatile boolean timerRunning;
  private boolean secondSimCall;
  private boolean redialEnabled;
  /**
   * Makes saveUsedTime count a call once; cleared when a new outgoing timer is activated.
   */
  private boolean usedTimeSaved;
  private boolean crossCalls;
  boolean periodicNotification;
  private boolean autoHangup;
  private boolean rooted;
  private boolean widgetEnabled;
  private boolean usedWidgetEnabled;
  private boolean optimizerEnabled;
  private boolean preViberEnd;
  private boolean incomingCall;
  private boolean incomingEnabled;
  private boolean excludeGroup;
  /**
   * Cleared when the dialed number belongs to the excluded group; both countdowns cancel
   * themselves and stop the service on their next tick when it is false.
   */
  private boolean timingAllowed;
  /**
   * True from the moment the limit is reached with redial on until the redial intent is about to
   * start; it keeps the service alive on a manual hangup and holds back an incoming timer.
   */
  private volatile boolean redialing;
  /**
   * True from ringing until call end; while set, activate and action 11 intents are ignored
   * because they belong to the incoming call.
   */
  private volatile boolean incomingActive;
  private String redialSetting;
  private String dialedNumber;
  private String incomingNumber;
  private final TickSource tickSource;
  /**
   * Pending intent from the action 11 bundle, handed to CallEnder each time a call is ended; it
   * stays null if that action never arrived.
   */
  private PendingIntent endCallIntent;
  private final AdSettingsManager adSettings = new AdSettingsManager();
  /**
   * Two slots indexed by each listener's getPriority value, so priorities must be 0 or 1.
   */
  TickListener[] observers;
  Process process;	
  boolean serviceActive = true;
  
  
  /**
   * Sets defaults; onCreate overwrites most of them from the settings.
   */
  public EndCallService()
  {  
    connectionState = 1;
    maxTimerSeconds = 24 * 60 * 60;
    crossUsedTime = 0;
    notifyInterval = 60;
    notifyWhen = 10;
    extraSeconds = 60;
    firstTickSeconds = 3;
    secondTickSeconds = 6;
    defaultMode = 4;
    defaultStateValue = 4;
    phoneListenerRegistered = false;
    callCanceled = false;
    startId = 0;
    timerSeconds = 300;
    callPhase = 0;
    offhookTime = 0L;
    answerTime = 0L;
    dialWindow = 0L;
    ignoredCount = 0;
    callStateCount = 0;
    pendingCount = 0;
    timerRunning = false;
    preciseMode = false;
    secondSimCall = false;
    workerThread = null;
    excludedGroupId = 0L;
    dialedNumber = "";
    excludeGroup = false;
    timingAllowed = true;
    redialSetting = null;
    redialEnabled = false;
    redialing = false;
    elapsed = false;
    callStarted = false;
    autoHangup = true;
    widgetEnabled = false;
    crossCalls = true;
    defaultBalance = 5L;
    freeFrom = 0;
    freeTo = 24;
    crossUsedTime = 0L;
    countSummary = false;
    crossRound = false;
    usedWidgetEnabled = false;
    adjustedDuration = 0L;
    tickSource = new NotificationScheduler();
    observers = new TickListener[2];
    notified = false;
    
    incomingCall = false;
    incomingActive = false;
    incomingEnabled = false;
    incomingNumber = "";
    
    // On connect, wraps the binder in a Messenger and queues message 1 with a 1 ms delay; on
    // disconnect, queues message 3 and clears the messenger.
    serviceConnection = new ServiceConnection(){
      
      @Override
      public void onServiceConnected(ComponentName name, IBinder service){
        Log.i(logTag, "===Remote service connected");
        remoteMessenger = new Messenger(service);
        sendMessageToRemote(new Bundle(), 1, 1l);
        connectionBound = true;
      }
      
      @Override
      public void onServiceDisconnected(ComponentName name){
        sendMessageToRemote(new Bundle(), 3, 1l);
        remoteMessenger = null;
        connectionBound = false;
      }
    };
  }


  /**
   * Splits seconds into minutes and seconds without zero padding: 299 gives " - 4 : 59" and 65
   * gives " - 1 : 5". Values under 60, negative ones included, go straight into the seconds part,
   * so -1 gives " - 0 : -1". The shared builder is returned, so the caller must copy it before the
   * next call; the string concatenation in the callers does so.
   */
  private CharSequence buildTimeText(long timeLeft)
  {
    long seconds = 0;
    if(timeLeft < 60){
      seconds = timeLeft;
    } else {
      seconds = timeLeft % 60;
    }
    long minutes = (timeLeft - seconds) / 60;
    timeTextBuilder.setLength(0);
    timeTextBuilder = timeTextBuilder.append(" - ").append(minutes).append(" : ").append(seconds);
    return timeTextBuilder;
  }

  /**
   * Order matters on Android O and later: startForeground runs first with a placeholder
   * notification, since a service started with startForegroundService must enter the foreground
   * promptly, and the full notification later replaces it under the same id. Below O,
   * startForeground is called only at the end, with the full notification.
   */
  @Override
  public void onCreate()
  {
  	if(sdkVersion >= Build.VERSION_CODES.O) {
		  startForeground(notificationId, new ChannelNotificationContext(getApplicationContext()).
				buildOngoingNotification(getText(R.string.app_name).toString(), getText(R.string.app_name).toString()).
				build());
	}
	  Log.i(logTag, "=== EC service thread ID: " + Thread.currentThread().getId() +
		  ", Priority:" + android.os.Process.getThreadPriority(android.os.Process.myTid()));
    AdsManager.getInstance().setServiceActive(true);
    callStateHolder.setServiceRunning(true);
    // A new pool for each service instance; onDestroy shuts it down.
    executor = Executors.newFixedThreadPool(poolSize);
    SharedPreferences settingPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    final String settingsName = "fastsavedprefs";
    SharedPreferences fastPrefs = getSharedPreferences(settingsName, Context.MODE_PRIVATE);
    long minutes = 5L;
    long seconds = 0L;
    if(settingPrefs != null){
      preciseMode = settingPrefs.getBoolean("precisemode", false);
      preciseMode = false;
      callStateHolder.setPreciseMode(preciseMode);
      // Registered only when the default preferences are available; unregisterListeners checks
      // phoneListenerRegistered before undoing it.
      registerPhoneListener();
      excludedGroupId = settingPrefs.getLong("excludedGroupId", 0);
      excludeGroup = settingPrefs.getBoolean("excludegroup", false);
      String defMin = getString(R.string.default_minutes);
      // If the stored value is not a number, minutes keeps its default of 5.
      try{
        minutes = Long.parseLong(settingPrefs.getString("minutes", defMin)); 		
      } catch (NumberFormatException e){
        e.printStackTrace();
      }
      defaultBalance = minutes;

      try{
        seconds = Long.parseLong(settingPrefs.getString("seconds", "0"));
      } catch (NumberFormatException e){
        e.printStackTrace();
        seconds = 0L;
      }
      secondSimCall = settingPrefs.getBoolean("secondsimcall", false);	
      redialSetting = settingPrefs.getString("redial_setting", null);
      incomingEnabled = settingPrefs.getBoolean("incomingcall", false);
      autoHangup = settingPrefs.getBoolean("autohangup", true);
      widgetEnabled = settingPrefs.getBoolean("widget_is_enable", false);
      periodicNotification = settingPrefs.getBoolean("periodicnotification", false);
      notifyWhen = Long.parseLong(settingPrefs.getString("notificationwhen", "10"));
      notifyInterval = Long.parseLong(settingPrefs.getString("notificationinterval", "60"));
      crossCalls = settingPrefs.getBoolean("crosscalls", false);
      // beginbalance defaults to the minutes value just parsed, so with no separate setting
      // totalBalance equals defaultBalance.
      totalBalance = Long.parseLong(settingPrefs.getString("beginbalance", "" + minutes));
      freeFrom = Integer.parseInt(settingPrefs.getString("crossfreefrom", "0"));
      freeTo = Integer.parseInt(settingPrefs.getString("crossfreeto", "24"));
      countSummary = settingPrefs.getBoolean("countsummary", false);
      // Used time from earlier calls is restored so the balance carries over between service
      // instances.
      crossUsedTime = fastPrefs.getLong("crossused", 0L);
      rooted = fastPrefs.getBoolean(FeatureKeys.isRootedKey, false);
      usedWidgetEnabled = fastPrefs.getBoolean("ut_widget_is_enable", false);
      crossRound = settingPrefs.getBoolean("crossround", false);
      preViberEnd = settingPrefs.getBoolean("pre_viber_end", false);
      debugEnabled = settingPrefs.getBoolean("enabledebug", false);
      if(debugEnabled){
          DebugFlags.enabled = true;
      }
    }
    if(DebugFlags.enabled){
      Log.d(logTag, "Service created");
    }

    // Precise mode counts from the answer, lengthens the margin to two minutes and shortens the
    // tick settings to one second.
    if(preciseMode){
      optimizerEnabled = true;
      extraSeconds = 2 * 60;
      firstTickSeconds = 1;
      secondTickSeconds = 1;
      if(DebugFlags.enabled){
        Log.d(logTag, "Optimizer is enable");
      }
    }
    // Redial is on for any stored setting except "none"; a missing setting leaves it off.
    if(redialSetting != null){
      if(!redialSetting.equals("none")){
        redialEnabled = true;
      } else{
        redialEnabled = false;
      }
    } else{
      redialEnabled = false;
    }

    // For example, 5 minutes and 30 seconds give a limit of 330 seconds.
    timerSeconds = minutes * 60 + seconds;
    powerManager = ((PowerManager)getSystemService(POWER_SERVICE));
    if(powerManager != null)
    {
      // A partial wake lock keeps the CPU running so the countdown continues with the screen off;
      // onDestroy releases it.
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CallTimer:LockForTimer");
    }	
    if(wakeLock != null)
    {
      wakeLock.acquire();
    }
    soundNotifier = new SoundNotifier(getApplicationContext());
    // Both notifiers receive ticks through tickSource, which the countdowns call on every tick
    // that does not end the call.
    tickSource.addObserver(soundNotifier);
    callEndNotifier = new CallEndNotifier();
    tickSource.addObserver(callEndNotifier);

    // Foreground priority for the handler thread that starts the timers.
    if(handlerThread == null)
    {
      handlerThread = new HandlerThread("CallTimer", android.os.Process.THREAD_PRIORITY_FOREGROUND);
    }
    handlerThread.start();
    looper = handlerThread.getLooper();
    serviceHandler = new ServiceHandler(looper);

    if(sdkVersion >= Build.VERSION_CODES.O){
      notificationBuilder = new ChannelNotificationContext(this).buildOngoingNotification("Call Timer", "");
    } else{
      notificationBuilder = new Notification.Builder(EndCallService.this).setSmallIcon(R.drawable.icon);
    }
    timeLeftBuilder = new StringBuilder(getText(R.string.notification_time_left));
    timeTextBuilder = new StringBuilder();
    // ACTION_NAME carries the action code that onStart switches on.
    Intent intent = new Intent(this, EndCallService.class);
    // action 5 disables the timer
    intent.putExtra("ACTION_NAME", CallTimerConstants.SEND_DISABLE_TIMER);
    // On O and later the notification restarts the service with getForegroundService, matching how
    // it runs there.
    if(sdkVersion >= Build.VERSION_CODES.O){
      timerPendingIntent = PendingIntent.getForegroundService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    } else{
      timerPendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
    CharSequence text = buildNotificationText();
    notificationBuilder.setContentTitle(getText(R.string.notification_disable_timer)).setContentText(text)
    .setTicker(text)
    .setContentIntent(timerPendingIntent);
    notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    notification = notificationBuilder.build();
    // On O and later the service is already in the foreground, so notify only replaces the
    // placeholder content under the same id.
    if(sdkVersion >= Build.VERSION_CODES.O){
      notificationManager.notify(notificationId, notification);
    } else {
      startForeground(notificationId, notification);
    }
}
  
  /**
   * Builds the notification text from the limit and used time; it is empty when auto hangup is
   * off. With timerSeconds 300, the countdown part reads " - 4 : 59". Used minutes round
   * milliseconds up and add one on exact minutes: 90000 ms gives 2 and 120000 ms gives 3. With
   * crossRound, crossUsedTime is already in minutes and is shown as it is. Cross calls show used
   * minutes and the remaining balance; count summary alone shows used minutes and the countdown.
   */
  private CharSequence buildNotificationText()
  {
    long timeLeft = timerSeconds - 1;
    CharSequence text = "";
    if(autoHangup){      
      CharSequence fromText = "";
      if(preciseMode){
        fromText = getText(R.string.notification_from_answer);
      } else {
        fromText = getText(R.string.notification_from_dial);
      }
      long usedMinutes = 0;
      if(crossUsedTime != 0L){
        usedMinutes = (crossUsedTime - crossUsedTime % 60000l) / 60000l + 1l;
      }
      if(crossRound){
        usedMinutes = crossUsedTime;
      }
      if(!crossCalls && !countSummary){
        text = getText(R.string.notification_time_left) + "" +
          buildTimeText(timeLeft) + " " + fromText;
      } else if(!crossCalls){
        text = getText(R.string.notification_used_time) + " " + usedMinutes + ", " +
          getText(R.string.notification_time_left) + "" +
          buildTimeText(timeLeft) + " " + fromText;
      } else {
        text = getText(R.string.notification_used_time) + " " + usedMinutes + ", " +
        getText(R.string.notification_current_balance) + " " +  
        (totalBalance - usedMinutes);
      }
    }   
    return text;
  }

  /**
   * TelephonyManager.listen reports the current call state right after registration, so
   * callStateCount is reset here and the listener skips that first report.
   * registerComponentCallbacks routes onTrimMemory calls to this service.
   */
  private void registerPhoneListener()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    callStateCount = 0;
    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    phoneListenerRegistered = true;
    registerComponentCallbacks(this);
    if(DebugFlags.enabled){
      Log.d(logTag, "Events registered");
    }
  }

  /**
   * Refreshes the notification, then picks the countdown length. In precise mode a limit shorter
   * than extraSeconds is lengthened: 30 seconds becomes 30 + 120 = 150, because the real stop is
   * decided in onTick from the answer time and the countdown must not finish before that.
   */
  private void startOutgoingTimer(long startTime)
  {
    timerRunning = true;
    if(notificationBuilder != null){
      notificationBuilder.setContentText(buildNotificationText())
        .setTicker(buildNotificationText());
      notification = notificationBuilder.build();
    }
    if (notificationManager != null) {
      notificationManager.notify(notificationId, notification);
    }
    if(timerSeconds < extraSeconds && preciseMode){
      timerTotalSeconds = timerSeconds + extraSeconds;
    } else {
      timerTotalSeconds = timerSeconds;
    }
    // One-second ticks; the first tick may shift the countdown through extendTime, and later ticks
    // may finish it early.
    activeTimer = new OutgoingCountdown(timerTotalSeconds * 1000, 1000);
    activeTimer.start();
  }

  /**
   * Starts the timer for an answered incoming call. With auto hangup, a 300-second limit gives a
   * 299-second countdown and text counting from the answer; without it the limit becomes 24 hours.
   * timerRunning is cleared afterwards, so finishIfNeeded neither saves used time nor waits for a
   * redial when this call ends.
   */
  private void startIncomingTimer(long startTime)
  {
    // timeLeft is read before timerSeconds may be replaced below. Without auto hangup it is set to
    // the maximum as well.
    long timeLeft = timerSeconds  - 1;
    CharSequence text = "";
    if(autoHangup){      
      CharSequence fromText = getText(R.string.notification_from_answer);
      text = getText(R.string.notification_time_left) + "" + buildTimeText(timeLeft) + " " + fromText;
    } else {
      timerSeconds = maxTimerSeconds;
      timeLeft = timerSeconds;
      text = getText(R.string.notification_not_hangup) + "";
    }
    if(notificationBuilder != null){
      notificationBuilder.setContentText(text);
      notificationBuilder.setTicker(text);
      notification = notificationBuilder.build();
    }
    notificationManager.notify(notificationId, notification);
    // IncomingCountdown ends the call in onFinish and never redials.
    activeTimer = new IncomingCountdown(timeLeft * 1000, 1000);

    activeTimer.start();
    timerRunning = false;
    if(DebugFlags.enabled){
      Log.d(logTag, "Incoming timer activated");
    }
  }

  /**
   * Redials after a pause. On Android Q and later, the call-redirection role and overlay
   * permission are both required, otherwise the service stops, and the number comes from
   * SharedStringHolder instead of the argument. The pause is 3, 5, 7 or 9 seconds by setting and
   * blocks the current thread through waitMillis. callPhase goes back to 0 so a following offhook
   * is not taken for an answered incoming call, and redialing is cleared before the call intent
   * starts.
   */
  private void redialNumber(String phoneNumber) {
    if (sdkVersion >= Build.VERSION_CODES.Q){
      RoleManager roleManager = null;
      try {
        roleManager = (RoleManager)EndCallService.this.getSystemService(Context.ROLE_SERVICE);
      } catch (Exception e){
        e.printStackTrace();
        stopSelf();
      }
      if(roleManager == null){
        stopSelf();
        return;
      }
      Log.i(logTag, "===Phone number before update: " + phoneNumber);
      boolean canDraw = false;
      try{
        canDraw = Settings.canDrawOverlays(getApplicationContext());
      } catch (Exception e){
        e.printStackTrace();
      }

      if(!roleManager.isRoleHeld(RoleManager.ROLE_CALL_REDIRECTION) || !canDraw){
        stopSelf();
        return;
      } else {
        Log.i(logTag, "===Phone number available");
        phoneNumber = SharedStringHolder.getInstance().getValue();
      }
    }

    
    Log.i(logTag, "===Redialing ...number: " + phoneNumber);
    if(TextUtils.isEmpty(phoneNumber)){
      stopSelf();
      return;
    }
    
    long redialWait = 3000L;
    if(redialSetting.equals("three")){
      redialWait = 3000L;
    } else if(redialSetting.equals("five")){
      redialWait = 5000L;
    } else if(redialSetting.equals("seven")){
      redialWait = 7000l;
    } else if(redialSetting.equals("nine")){
      redialWait = 9000l;
    } else{
      stopSelf();
    }
    waitMillis(redialWait);
    callPhase = 0;
    try {
      Uri uri = Uri.fromParts("tel", phoneNumber, null);
      Intent redialIntent = new Intent(Intent.ACTION_CALL, uri);
      redialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      redialing = false;
      // ACTION_CALL needs the CALL_PHONE permission; without it the service stops instead.
      if(getApplicationContext().checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
        startActivity(redialIntent);
      }else{
        stopSelf();
      }
    } catch (NullPointerException npe) {
      Log.e(logTag, "Error: null pointer exception occur when create uri for redial");
      stopSelf();
    } catch (Exception e) {
      Log.e(logTag, "Error: exception occur when create uri for redial");
      stopSelf();
    }
  }

  /**
   * Wait for the specified number of miliseconds.
   * @param msDuration the miliseconds to wait.
   */
  private void waitMillis(long msDuration) {
    if(DebugFlags.enabled){
      Log.d(logTag, "Wait for " + msDuration + " miliseconds");
    }
    // wait can return before the deadline, through notify or a spurious wakeup, so the loop
    // recomputes the remaining time until the end is reached.
    long end = System.currentTimeMillis() + msDuration;
    while(System.currentTimeMillis() < end) {
      synchronized(this) {
        try {
          wait(end - System.currentTimeMillis());
        } catch(Exception e) {
          Log.e(logTag, "Error calling function wait: " + e.toString());
        }
      }
    }
  }
  
  
  /**
   * Used by the incoming countdown; a failed hangup stops the service.
   */
  private void endCurrentCall(){
        if(!endCallNow()){
          Log.e(logTag, "Cannot end incoming call");
          stopSelf();
        }
        else if (DebugFlags.enabled){
          Log.d(logTag, "End call successful");
        }
  }
  
  /**
   * Vibration runs on its own thread so it does not delay the redial, which blocks while waiting.
   */
  private void vibrateOnEnd(){
      try{
        Executors.newSingleThreadExecutor().execute(new Runnable(){

          @Override
          public void run()
          {
            AlertPlayer alertPlayer = new AlertPlayer(EndCallService.this.getApplicationContext(), false);
            alertPlayer.vibrateForDuration();
          }
          
        });
      } catch(Exception e){
        Log.e(logTag, "===Error: can't vibrate on end call");
        e.printStackTrace();
      }
  }

  /**
   * Runs when the outgoing limit is reached, from onFinish or from the early-stop check in onTick.
   * elapsed is set first so the phone listener later reports the resulting idle state as not
   * manual. The call is ended only with auto hangup and when the timer was not disabled. With
   * redial on, a successful hangup vibrates and redials; any failed hangup stops the service.
   */
  private void onTimeElapsed()
  {
    elapsed = true;
    if(redialEnabled){
      redialing = true;
    }
    if(DebugFlags.enabled){
      Log.d(logTag, "onTimeElapsed run");
    }
    if(autoHangup && !callCanceled){
      // The number is copied before ending the call so the redial uses the number dialed for this
      // call.
      String phoneNumber = dialedNumber;
      boolean endSuccess = endCallNow();
      long timeOnHangup = System.currentTimeMillis();
      if(redialEnabled){
        if(endSuccess){
          if(DebugFlags.enabled){
            Log.d(logTag, "End call successful");
          }
          redialing = true;
          vibrateOnEnd();
          redialNumber(phoneNumber);	
          if(DebugFlags.enabled){
            Log.d(logTag, "===Redialing flag: " + redialing);
          }
        } else {
          redialing = false;
          Log.e(logTag, "End call failed " + System.currentTimeMillis());
          stopSelf();
        }
      } else if(endSuccess){
        if(DebugFlags.enabled){
          Log.d(logTag, "End call successful");
        }
      } else {
        Time currentTime = new Time();
        Log.e(logTag, "End call failed " + currentTime.toString());
        stopSelf();
      }
    } 
  }


  /**
   * Returns how long, in milliseconds from the given wall-clock start, the call may run within the
   * free hours. The balance is totalBalance minutes less used time: 100 minutes with 30 used under
   * crossRound gives 70 × 60000 = 4200000 ms. When the whole day is free, that balance is the
   * result.
   */
  private long adjustDuration(long rawlongaTime)
  {
		
    //adjusted duration in milisecond
    long adjustedTime = totalBalance * 60 * 1000 - (crossRound ? crossUsedTime * 60 * 1000 : crossUsedTime);
    if(freeFrom == 0 && freeTo == 24){
      if(DebugFlags.enabled){
        Log.d(logTag, "Adjusted duration hour : " + DateUtils.formatElapsedTime(adjustedTime / 1000));
      }
      return adjustedTime;
    }
    // The zone offset at that time, daylight saving included, is added. Shifting into local time
    // lets the modulo below find local midnight.
    long answerTime = rawlongaTime + TimeZone.getDefault().getOffset(rawlongaTime);

    //the free time
    long today = answerTime - answerTime % (24*60*60*1000);
    long cheapFrom = today + freeFrom * 60 * 60 *1000;
    long cheapTo = today + freeTo * 60 * 60 *1000;
    // Places the window relative to the local start. For 8 to 18 with a start at 20:00, the window
    // has passed and moves to tomorrow. For 22 to 6 with a start at 23:00, the end moves to 06:00
    // tomorrow; with a start at 02:00, the beginning moves back to 22:00 yesterday. Equal hours
    // other than 0 and 24 give an empty window.
    if(freeTo > freeFrom){
      if(answerTime >= cheapTo){
        cheapFrom += (24*60*60*1000);
        cheapTo += (24*60*60*1000);
      }
    } else if(freeFrom > freeTo){
      if(answerTime >= cheapTo ){
        cheapTo += (24*60*60*1000);
      } else{
        cheapFrom -= (24*60*60*1000);
      }
    }
    // By default the call may run to the window end. If the balance fits inside the window, a
    // start inside it gets the smaller of the time to window end and the balance, and a start
    // before it gets the balance plus the wait until it opens: window 8 to 18, start 07:00 and 60
    // minutes left give 2 hours. A balance longer than the window leaves the result at the window
    // end.
    long endFreeCall = cheapTo - answerTime;
    if(adjustedTime <= cheapTo - cheapFrom){
      if(answerTime >= cheapFrom){
        endFreeCall = Math.min(endFreeCall, adjustedTime);
      } else{
        endFreeCall = adjustedTime + cheapFrom - answerTime;
      }
    } 
    if(DebugFlags.enabled){
      Log.d(logTag, "Adjusted duration hour : " + DateUtils.formatElapsedTime(endFreeCall / 1000));
    }
    return endFreeCall;
  }


  //end time in milisecond
  private long getFreeTimeUsed(long answerTime, long endTime){
  	// Returns the part of a call from answerTime to endTime that fell inside the free window, in
  	// milliseconds, or in the unit TimeUtils.toMinutesRoundedUp returns when crossRound is set. A
  	// zero start means no start was recorded and counts nothing. With the whole day free, the full
  	// length rounded down to whole seconds is used.
  	if(answerTime == 0){
      return 0;
    }
    
    long usedTime = 0;
    if(freeFrom == 0 && freeTo == 24){
      if(DebugFlags.enabled){
        Log.d(logTag, "END TIME: " + endTime);
        Log.d(logTag, "BEGIN TIME: " + answerTime);
      }
      usedTime = TimeUtils.roundDownToSecond(endTime - answerTime);
      if(crossRound){
        usedTime = TimeUtils.toMinutesRoundedUp(usedTime);
      }
      return usedTime;
    }
    //free time to use
    long timeZoneOffset = TimeZone.getDefault().getOffset(answerTime);
    // Both ends are shifted by the offset at the start, so the window is placed as in
    // adjustDuration.
    long localAnswerTime = answerTime + timeZoneOffset;
    long localEndTime = endTime + timeZoneOffset;
    long today = localAnswerTime - localAnswerTime % (24*60*60*1000);
    long cheapFrom = today + freeFrom * 60 * 60 *1000;
    long cheapTo = today + freeTo * 60 * 60 * 1000;
    if(freeTo > freeFrom){
      if(localAnswerTime >= cheapTo){
        cheapFrom += (24*60*60*1000);
        cheapTo += (24*60*60*1000);
      }
    } else if(freeFrom > freeTo){
      if(localAnswerTime >= cheapTo ){
        cheapTo += (24*60*60*1000);
      } else{
        cheapFrom -= (24*60*60*1000);
      }
    }
    if(DebugFlags.enabled){
      Calendar date = Calendar.getInstance();
      int zoneOffset = date.get(Calendar.ZONE_OFFSET);
      Log.d(logTag, "GMT offset mili: " + zoneOffset + " Free from: " + freeFrom + " Free to: " + freeTo);
      date.setTimeInMillis(localAnswerTime - timeZoneOffset);
      Log.d(logTag, "GMT time at answer: " + date.toString());
      Log.d(logTag, "Begin Mark: ======= " + cheapFrom);
      Log.d(logTag, "Begin connect time: " + localAnswerTime);
      Log.d(logTag, "End time is:        " + localEndTime);
      Log.d(logTag, "End mark: ========= " + cheapTo);
    }
    // Only the overlap of call and window counts, truncated to whole seconds and then given one
    // more second: window 8 to 18 and a call from 17:59:30 to 18:05 count 30000 + 1000 = 31000 ms.
    // A call entirely outside the window counts 0.
    if(localEndTime >= cheapFrom && localAnswerTime <= cheapTo ){
      long cheapTimeBegin = Math.max(localAnswerTime, cheapFrom);
      long cheapTimeEnd = Math.min(localEndTime, cheapTo);
      long endMiliSeconds = cheapTimeEnd - cheapTimeBegin;
      endMiliSeconds = endMiliSeconds - endMiliSeconds % 1000;//round to seconds
      endMiliSeconds += 1000;
      if(crossRound){
        endMiliSeconds = TimeUtils.toMinutesRoundedUp(endMiliSeconds);
      }
      return endMiliSeconds;
    }
    return 0;
  }


  /**
   * Adds the current call's free-window time to crossUsedTime and persists it. Precise mode
   * measures from the answer once it is known, otherwise from the dial. It can be reached from
   * both the phone listener and a cancel intent; once a non-zero duration has been stored,
   * usedTimeSaved turns later calls into no-ops. A zero result returns before the save and leaves
   * the flag false, so a later end of the same call may still count.
   */
  private synchronized void saveUsedTime(long endTime)
  {
    Log.d(logTag, "===Saving used time: " + !usedTimeSaved);
    if (!usedTimeSaved) {
      long currentCallDuration = 0;
      long start = System.currentTimeMillis();
      if(preciseMode && answerTime > 0){
        currentCallDuration = getFreeTimeUsed(answerTime, endTime);
      } else {
        currentCallDuration = getFreeTimeUsed(dialStartTime, endTime);
      }
      if(DebugFlags.enabled){
        Log.d(logTag, "Current call duration in millis: " + currentCallDuration);
      }
      crossUsedTime += currentCallDuration;
      if(DebugFlags.enabled){
        Log.d(logTag, "Used time cross calls: " + crossUsedTime);
      }
      long end = System.currentTimeMillis();
      if(DebugFlags.enabled){
        Log.d(logTag, "Function getFreeTimeUsed execution time: " + (end - start));
      }
      if(currentCallDuration == 0){
        return;
      }
      
      final String settingsName = "fastsavedprefs";
      SharedPreferences fastPrefs = getSharedPreferences(settingsName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = fastPrefs.edit();
      editor.putLong("crossused", crossUsedTime);
      // commit writes synchronously, so the new total is stored before the widget is told to
      // refresh.
      editor.commit();
      usedTimeSaved = true;
      if(DebugFlags.enabled){
        Log.d(logTag, "saveUsedTime runned successfully");
      }
      // The used-time widget is refreshed only when used time is being tracked and that widget is
      // enabled.
      if((crossCalls || countSummary) && usedWidgetEnabled){
        Intent intent = new Intent(getApplicationContext(), UsedTimeWidget.class);
        intent.setAction("zenlano.androidapps.calltimer.action.usedtimechanged");
        sendBroadcast(intent);				    
      }
    } 
  }


  /**
   * Activation resets the per-call flags for a new outgoing call; cancel marks the call over,
   * returns callPhase to 0 and ends any incoming-call state.
   */
  private void handleState(int state)
  {
    switch (state){
      case CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER:  
        usedTimeSaved = false;
        elapsed = false;
        callStarted = false;
        timerRunning = true;
        break;
      case CallTimerConstants.SEND_ACTION_CANCEL_TIMER:
        callStarted = true;
        callPhase = 0;
        incomingActive = false;
        break;
      default:
        break;
    }
  }

  /**
   * {@code onStartCommand} will be called by the system, and which will result in {@code onStart} to be called.
   * @return START_NOT_STICKY
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId )
  {
    if(DebugFlags.enabled){
      Log.d(logTag, "onStartCommand called");
    }
    // All action handling happens in onStart.
    this.onStart(intent, startId);
    // The system does not restart the service after killing it for memory.
    return START_NOT_STICKY;
  }

  /**
   * Dispatches on the ACTION_NAME code. A handler message holding START_TIME, or the current time
   * when that extra is absent, is prepared for every action but sent only for activate and
   * offhook, which then run on the handler thread.
   */
  @Override
  public void onStart( Intent intent, int startId )
  {
    if(DebugFlags.enabled){
      Log.d(logTag, "onStart called");
    }
    if (intent == null)
    {
      Log.e(logTag, "Start with no intent not accepted");
      return;
    }
    
    this.startId = startId;
    int actionId = intent.getIntExtra("ACTION_NAME", 0);
    boolean isManualHangup = intent.getBooleanExtra("ISMANUALHANGUP", false);

    if(DebugFlags.enabled){
      Log.i(logTag, "===Action ID: " + actionId);
    }

    Long currentTime = intent.getLongExtra("START_TIME", System.currentTimeMillis());
    Message message = serviceHandler.obtainMessage();
    message.what = actionId;
    message.obj = currentTime;
    
    switch(actionId){
      // An activate intent during an incoming call is ignored; otherwise the flags are reset, the
      // dialed number and start time are kept, and the outgoing timer is started through the
      // handler.
      case CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER:
        if(incomingActive){
          Log.i(logTag, "===Belong to incoming call");
          return;
        }
        Log.i(logTag, "===Outgoing call");
        handleState(CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER);
        dialedNumber = intent.getStringExtra("sendPhoneNumber");
        if(DebugFlags.enabled){
      	  Log.d(logTag, "Dialed number is: " + dialedNumber);
        }
        
        dialStartTime = intent.getLongExtra("START_TIME", System.currentTimeMillis());
        serviceHandler.sendMessage(message);
        
        scheduleCallAd(1);
        break;
      case CallTimerConstants.SEND_ACTION_CANCEL_TIMER:
        handleState(CallTimerConstants.SEND_ACTION_CANCEL_TIMER);
        finishIfNeeded(startId, isManualHangup);
        break;
      // Disabling sets callCanceled before stopping, so onTimeElapsed will not hang up and the
      // summary reports the timer as disabled.
      case CallTimerConstants.SEND_DISABLE_TIMER:
      	callCanceled = true;
      	NotificationHelper.showText(R.string.notification_timer_call_canceled);
        stopSelf();
        break;
      case CallTimerConstants.SEND_ACTION_RINGING:
        incomingCall = true;
        incomingActive = true;
        // A ringing report during an incoming call already being timed keeps the first caller's
        // number.
        if(callPhase != 2){
          callPhase = 1;
          incomingNumber = intent.getStringExtra("sendPhoneNumber");
          Log.d(logTag, "Incoming number is: " + incomingNumber);
        }
        
        break;
      case CallTimerConstants.SEND_ACTION_OFFHOOK:
        // Offhook matters only with incoming timing enabled. It starts a timer only after a
        // ringing report and while no outgoing timer runs; with redial on, it is also held back
        // during a redial.
        if(!incomingEnabled){
          break;
        }      	
        incomingStartTime = intent.getLongExtra("START_INCOMING_CALL", SystemClock.elapsedRealtime());
        Log.d(logTag, "===Offhook action: " + callPhase);
        callStateHolder.setMuted(false);
        if(callPhase == 1 && !timerRunning){
          if(!redialEnabled){
            incomingCall = true;
            serviceHandler.sendMessage(message);
            break;
        }     
          if(!redialing){
            incomingCall = true;
            serviceHandler.sendMessage(message);
          }
        } 
        break;
      // Action 11 only stores the pending intent used to end calls, and it is ignored during an
      // incoming call.
      case 11:
        if(incomingActive){
          Log.i(logTag, "===Belong to incoming call");
          return;
        }
        Bundle dataBundle = intent.getBundleExtra("callbundleextra");
        if(dataBundle != null){
          endCallIntent = dataBundle.getParcelable("parcelpending");
        }   
        break;
      default:
        break;
    }
  }


  /**
   * A zero delay sends at once; any other delay posts the send on a Handler bound to the calling
   * thread's looper. remoteMessenger is checked when the send runs, and send failures are only
   * logged.
   */
  private void sendMessageToRemote(final Bundle data, final int what, final long delay){
    if(delay == 0l){
      Message msg = Message.obtain();
      msg.setData(data);
      msg.what = what;
      try{
        if(remoteMessenger != null){
          remoteMessenger.send(msg);
        }    
      } catch (Exception e){
        e.printStackTrace();
      }
    } else {
      Handler handler = new Handler();
      Runnable myRunnable = new Runnable()
      {
        @Override
        public void run()
        {
          Message msg = Message.obtain();
          msg.setData(data);
          msg.what = what;
          try{
            if(remoteMessenger != null){
              remoteMessenger.send(msg);
            }    
            } catch (Exception e){
            e.printStackTrace();
        }
      }
      };	
      handler.postDelayed(myRunnable, delay);
    }
  }

  /**
   * Posts heads-up notification 6: tapping it opens the overlay permission screen for the package,
   * and its Ok button broadcasts to DrawOverReceiver.
   */
  private void showOverlayPermissionNotification()
  {
    Context context = getApplicationContext();
    Intent overlayRequestIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
    overlayRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    overlayRequestIntent.setData(Uri.parse("package:zenlano.androidapps.calltimer"));
    PendingIntent requestDrawIntent = PendingIntent.getActivity(context, 0, overlayRequestIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    String requestDrawText = getString(R.string.notif_full_feature) + " " + getString(R.string.request_allow_draw);
    ChannelNotificationContext notificationContext = new ChannelNotificationContext(context);
    Notification.Builder notificationBuilder = notificationContext.buildHeadsUpNotification("Permission need", requestDrawText);
    notificationBuilder.setContentIntent(requestDrawIntent);
    notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(requestDrawText));
    final Intent intent = new Intent(context, DrawOverReceiver.class);
    PendingIntent drawOverPending = PendingIntent.getBroadcast(context, 0,
        intent, PendingIntent.FLAG_IMMUTABLE);
    notificationBuilder.addAction(new Notification.Action(android.R.drawable.btn_default, "Ok", drawOverPending));
    notificationContext.notify(6, notificationBuilder);
  }

  /**
   * Returns true whenever overlay permission is needed, whether or not CallCounter allowed the
   * notification this time, so prepareEndAds skips the call summary in both cases.
   */
  private boolean showOverlayPermissionIfNeeded(){
    if(needsOverlayPermission()){
      try{
        boolean canShow = CallCounter.getInstance().tick();
        if(canShow){
          showOverlayPermissionNotification();
        }
      } catch(Exception e){
        e.printStackTrace();
      }
      
      return true;
    }
    return false;
  }
  
  /**
   * On Android Q and later, permission is needed when canDrawOverlays is false or throws.
   */
  private boolean needsOverlayPermission(){
    boolean viewPermission = false;
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
      try{
        viewPermission = Settings.canDrawOverlays(getApplicationContext());
      } catch(Exception e){
        e.printStackTrace();
        return true;
      }
      if(!viewPermission){
        return true;
      }
    }
    else if(totalBalance == 4763){
      return true;
    }
    return false;
  }
  
  /**
   * Applies ad settings for the call direction at most once per service instance, and not at all
   * while overlay permission is missing.
   */
  private void scheduleCallAd(int direction){
    if(needsOverlayPermission()){
      return;
    }
    if(!adScheduled){
  	  Bundle adParams = new Bundle();
  	  adParams.putInt("direction", direction);
      new AdSettingsManager().applySettings(direction);
      adScheduled = true;  
    }
    
  }
  /**
   * Set by scheduleCallAd and never cleared within a service instance.
   */
  boolean adScheduled;
  boolean notified;
  private int finishCode;
  private long incomingStartTime;
  /**
   * Saves used time for an outgoing timed call, then decides whether to stop. A manual hangup
   * stops the service unless a redial is pending on an outgoing timer. Otherwise the service stays
   * while redial is on and the outgoing timer runs, so onTimeElapsed can redial; in every other
   * case it stops.
   */
  private void finishIfNeeded(int startId, boolean isManualHangup){
    finishCode = startId;
    Log.d(logTag, "===Elapsed flag: " + elapsed);
    if((crossCalls || countSummary) && timerRunning){
      saveUsedTime(System.currentTimeMillis());
    }
    if(isManualHangup){
      if(redialEnabled && redialing && timerRunning){
      } else{
        stopSelf();
      }
    } else{
      if(redialEnabled && timerRunning){
      } else{
        Log.d(logTag, "===Stopping service");
  			stopSelf();
      }
    }
  }
  
  /**
   * A new CallEnder for each hangup, given the pending intent from action 11, which may be null.
   */
  private boolean endCallNow()
  {
    CallEnder ender = new CallEnder();
    ender.setPendingIntent(endCallIntent);
    return(ender.endCall());
  }

  /**
   * Tears down in order: shared flags, executor, phone listener, countdown, handler looper and
   * worker thread, then notification, observers and wake lock. The call summary comes last, after
   * the timer can no longer change the used time.
   */
  @Override
  public void onDestroy()
  {
    AdsManager manager = AdsManager.getInstance();
    manager.setServiceActive(false);
    callStateHolder.setServiceRunning(false);
    // shutdown lets submitted marker tasks finish but accepts no new ones.
    if(!executor.isShutdown()){
      executor.shutdown();
    }
    unregisterListeners();  
    if(activeTimer != null)
    {
      activeTimer.cancel();
      if(DebugFlags.enabled){
        Log.d(logTag, "Cancel Timer onDestroy");
      }
      activeTimer = null;
    }

    // quit drops messages still waiting in the queue, so a queued timer start is discarded.
    looper.quit();
    if(workerThread != null){
      if(!workerThread.isInterrupted()){
        try{
          workerThread.interrupt();
        } catch (Exception e){
          e.printStackTrace();
        }
        
      }
      workerThread = null;
    }
    Log.d(logTag, "===== Call timer service destroyed =====");
    NotificationHelper.showText(R.string.notification_service_stop);
    notificationManager.cancel(notificationId);
    if (soundNotifier != null) {
      removeObserver(soundNotifier);
      soundNotifier = null;
    }
    if (callEndNotifier != null)
    {
      removeObserver(callEndNotifier);
      callEndNotifier = null;
    }
    wakeLock.release();
    prepareEndAds();
  }

  //called on destroy
  private void prepareEndAds(){  
    // Builds the end-of-call summary unless overlay permission is needed. total stays 0 when
    // beginbalance equals the minutes setting, and remain is total less used time, converted with
    // TimeUtils.toMinutesRoundedUp unless crossRound already stores minutes. The number shown is
    // the incoming or dialed one, and the contact name is looked up with a temporary context.
    if(showOverlayPermissionIfNeeded()){
      return;
    }
    AdsManager.getInstance().setCallEnded(true);
    long total = 0;
    if((totalBalance != defaultBalance)){
      total = totalBalance;
    }
    long remain = total - (crossRound ? crossUsedTime:TimeUtils.toMinutesRoundedUp(crossUsedTime));
    String phoneNumber;
    if (incomingCall) {
      phoneNumber = incomingNumber;
    } else {
      phoneNumber = dialedNumber;
    }
  
    String contactName = "";
    ContactHelper.setContext(getApplicationContext());
    contactName = ContactHelper.findContactName(phoneNumber);
    ContactHelper.setContext(null);
    boolean isVideo = callStateHolder.getCallActive();
    int disconnectCause = callStateHolder.getCallState();
    boolean recording = callStateHolder.getRecording();
    // Keys are read back under the same names in displayAds; the "incoming" key carries the
    // recording flag.
    Bundle retBundle = new Bundle();  
    retBundle.putLong("total", total);
    retBundle.putLong("currentbl",remain);
    retBundle.putString("phonenumber", phoneNumber);
    retBundle.putString("contactname", contactName);
    retBundle.putBoolean("isdisable", callCanceled);
    retBundle.putBoolean("video", isVideo);
    retBundle.putInt("disconcause", disconnectCause);
    retBundle.putBoolean("incoming", recording);
    displayAds(retBundle);
  }

  /**
   * Unpacks the summary bundle with defaults for missing keys (disconnect cause 2, empty strings,
   * zero amounts) and passes the values to a new CallSummary.
   */
  private void displayAds(Bundle retBundle){	
  	Log.i(logTag, "===Displaying ads===");
    if(retBundle == null){
      Log.i(logTag, "===Bundle null===");
      return;
    }
    boolean isVideo = retBundle.getBoolean("video", false);
    int disconnectCause = retBundle.getInt("disconcause", 2);
    boolean recording = retBundle.getBoolean("incoming", false);
    CallSummary callSummary = new CallSummary();
    callSummary.setCallInfo(isVideo, disconnectCause, recording);
    long remainAmount = retBundle.getLong("currentbl", 0);
    long total = retBundle.getLong("total", 0);
    String contactName = retBundle.getString("contactname", "");
    callSummary.onCallEnded(
      retBundle.getString("phonenumber", ""),
      contactName,
      remainAmount,
      total,
      retBundle.getBoolean("isdisable", false));
  }

  /**
   * A listener replaces any earlier one with the same priority; a priority outside 0 and 1 throws
   * ArrayIndexOutOfBoundsException.
   */
  @Override
  public void addObserver(TickListener observer)
  {
    observers[observer.getPriority()] = observer;
    return;
  }

  /**
   * Clears the slot by priority, whichever listener currently holds it.
   */
  public void removeObserver(TickListener observer)
  {
    observers[observer.getPriority()] = null;
    return;	
  }	

  /**
   * Stops phone-state callbacks with LISTEN_NONE and removes the component callbacks that deliver
   * onTrimMemory.
   */
  private void unregisterListeners(){
    if(phoneListenerRegistered){
      telephonyManager = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
      if(telephonyManager != null){
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager = null;
      }
      phoneListenerRegistered = false;
      if(DebugFlags.enabled){
        Log.d(logTag, "Unregister Phone State Changed");
      }
    }  
    unregisterComponentCallbacks(this);
  }


  /**
   * Forwards to the filled slots in index order, so priority 0 runs before priority 1.
   */
  @Override
  public void onTick(long milisUntilFinished)
  {
    if(DebugFlags.enabled){
      Log.d(logTag, "Number of observer: " + observers.length);
    }
    for(int i = 0; i < observers.length; i++){
      if(observers[i] != null){
        observers[i].onTick(milisUntilFinished);
      }
    }
  }

  /**
   * Only the critical level acts: the ad service is asked to stop if it is running; otherwise the
   * cached native ad is destroyed, and the memo is cleared in finally even if destroying throws.
   */
  @Override
  public void onTrimMemory(int level)
  {
    switch(level){
      case TRIM_MEMORY_RUNNING_MODERATE:
        Log.d(logTag, "===MEMORY RUNNING_MODERATE EC===");
        break;
      case TRIM_MEMORY_RUNNING_LOW:
        Log.d(logTag, "===MEMORY LOW from endcall===");
        break;
      case TRIM_MEMORY_RUNNING_CRITICAL:
        Log.i(logTag, "===MEMORY CRITICAL from endcall===");
        if(debugEnabled){
          new CallStopNotifier().showLowMemoryNotification();
        }
        if(AdsManager.getInstance().isAdServiceRunning()){
          Context context = getApplicationContext();
          if(context != null){
            try{
              context.startService(new Intent(context, AdIntentService.class).setAction("stopService"));
            } catch(Exception e){
              e.printStackTrace();
            }
          }
        } else {
          try{
            DynaNativeAd cachedAd = NewNativeAdMemo.getInstance().getNativeAd();
            if(cachedAd != null){
              cachedAd.onAdDestroyed();
            }
          } catch(Exception e){
            e.printStackTrace();
          } finally {
            NewNativeAdMemo.getInstance().setDynaNative(null);
          }
        }
        break;
      case TRIM_MEMORY_UI_HIDDEN:
        Log.d(logTag, "===MEMORY RUNNING_MODERATE EC===");
        break;
      case TRIM_MEMORY_BACKGROUND:
        Log.d(logTag, "===MEMORY BACKGROUND EC ===");
        break;
      case TRIM_MEMORY_MODERATE:
        Log.d(logTag, "===MEMORY MOMERATE EC===");
        break;
      case TRIM_MEMORY_COMPLETE:
        Log.d(logTag, "===MEMORY COMPLETED EC===");
        break;
      default:
        break;
    }
    super.onTrimMemory(level);
  }
  
  /**
   * Reacts only to the idle state, read again from TelephonyManager rather than taken from the
   * callback argument. The first callback after registration reports the existing state and is
   * skipped: registering during a call gives count 1 and returns, and the next change gives count
   * 2 and is handled. The counter stops at Integer.MAX_VALUE so it cannot wrap to a negative value
   * and skip callbacks again.
   */
  final PhoneStateListener phoneStateListener = new PhoneStateListener(){
     @Override
     public void onCallStateChanged(int callstate, String phoneNumber){
       super.onCallStateChanged(callstate, phoneNumber);
       TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
       int callstate2 = telephonyManager.getCallState();
       Log.d(logTag, "======LISTENER STATE CHANGE TO: " + callstate2 + ", COUNT: " + callStateCount);
       
       
       if(callStateCount < Integer.MAX_VALUE){
         ++callStateCount;
       }
       if(callStateCount < 2){
         return;
       }
       
       if(DebugFlags.enabled){
         Log.d(logTag, "Call state: " + callstate);
       }
       if(callstate2 == TelephonyManager.CALL_STATE_IDLE)
       {
         handleState(CallTimerConstants.SEND_ACTION_CANCEL_TIMER);
         // An idle state before the limit counts as a manual hangup, and one after it as an
         // automatic hangup.
         finishIfNeeded(startId, !elapsed);
       }
     }

  };
  
  /**
   * Countdown for outgoing calls. It can finish through onFinish or earlier from onTick when
   * elapsed real time since the dial or answer reaches the limit less 500 ms, which ties the stop
   * to the call rather than to the countdown's own start.
   */
  private final class OutgoingCountdown extends CountdownTimer
  {
    volatile boolean precisionAdjusted;
    volatile boolean timeAdjusted;
  	volatile boolean spareFlag;
  	volatile boolean otherFlag;
  	long tickCount;
  	long spareTime;
  	long startElapsed;
  	long startWallClock;
  	
    public OutgoingCountdown(long millisInFuture, long countDownInterval)
    {
      super(millisInFuture, countDownInterval);
      precisionAdjusted = false;
      timeAdjusted = false;
      spareFlag = false;
      otherFlag = false;
      tickCount = 0;
      spareTime = 0L;
      startElapsed = 0;
      startWallClock = 0;
      
      // Both clocks are taken together so wall-clock start times can be turned into
      // elapsed-realtime offsets.
      startElapsed = SystemClock.elapsedRealtime();
      startWallClock = System.currentTimeMillis();
      timerStartElapsed = startElapsed;
      // Cleared so a previous call's answer is not used for this one.
      answerTime = 0l;
     
    }

    @Override
    public void onFinish()
    {
      if(DebugFlags.enabled){
        Log.d(logTag, "===onFinish run");
      }
      onTimeElapsed();
    }


    @Override
    public void onTick(long millisUntilFinished)
    {
    	tickCount++;
    	if(DebugFlags.enabled){
  		  Log.d(logTag, "Tick number: " + tickCount);
  	  }
      long currentTime = System.currentTimeMillis();
      long current;
  
      // An excluded-group result from ContactCheckTask stops timing on the next tick.
      if(!timingAllowed){
        this.cancel();
        NotificationHelper.showText(R.string.notification_timer_call_canceled);
        stopSelf();
        return;
      }
      if(preciseMode){
        if(answerTime > 0){
          // Runs once after the answer is known. With crossCalls, the limit becomes the remaining
          // free time counted from the answer. The gap combines the answer delay, one second and
          // the change in limit, and goes to extendTime.
          if(!precisionAdjusted){
            if(crossCalls){
              adjustedDuration = adjustDuration(answerTime);
              timerSeconds = adjustedDuration / 1000L;
            }
            long difAfterAdjust = (answerTime - startWallClock) - 1000 -
            ((timerTotalSeconds - timerSeconds) * 1000);
            Log.i(logTag, "===Time gap: " + difAfterAdjust);
            extendTime(difAfterAdjust);
            precisionAdjusted = true;
          }
          current = SystemClock.elapsedRealtime();
          // Stops when the time since the answer reaches the limit less 500 ms: the elapsed time
          // since construction, less the construction-to-answer gap, is compared with the limit.
          if (current - startElapsed >= (timerSeconds * 1000 - 500) + (answerTime - startWallClock)){
            if(DebugFlags.enabled){
              Log.d(logTag, "Timer precise delay, auto disconnect the other way");
            }
            this.cancel();
            onFinish();
            return;
          }
        }
      } else {
        // Runs once, on the first tick. Example: dial 2000 ms before construction and the limit
        // unchanged at 300 s give a gap of -2000 - 1000 - 0 = -3000. If crossCalls cuts the limit
        // to 240 s, the gap becomes -3000 - 60000 = -63000.
        if(!timeAdjusted){
          if(crossCalls){
            adjustedDuration = adjustDuration(dialStartTime);
            timerSeconds = adjustedDuration / 1000l;
          }
          long difAfterAdjust = (dialStartTime - startWallClock) - 1000 -
          ((timerTotalSeconds - timerSeconds) * 1000);
          extendTime(difAfterAdjust);
          if(DebugFlags.enabled){
            Log.d(logTag, "TIME ADJUSTED. Time gap is: " + difAfterAdjust);
          }
          timeAdjusted = true;
        }
        current = SystemClock.elapsedRealtime();
        // Time since the dial: if the dial was 2 s before construction, 298 s of countdown give
        // 300000 ms, which passes 300 × 1000 - 500 = 299500 and ends the call.
        long currRealtime = current - startElapsed - (startWallClock - dialStartTime);
        if(currRealtime >= (timerSeconds * 1000 - 500)){
          if(DebugFlags.enabled){
            Log.d(logTag, "Timer delay, auto disconnect the other way");
          }
          this.cancel();
          onFinish();
          return;
        }
      }
      // Ticks reach the notifiers only while the call continues.
      tickSource.onTick(millisUntilFinished);
    }
  }

  /**
   * Countdown for answered incoming calls: there is no limit adjustment, and when it finishes the
   * call is ended without a redial.
   */
  private final class IncomingCountdown extends CountdownTimer
  {
  	boolean extended;
  	boolean timeAdjusted;
  	boolean spareFlag;
  	boolean otherFlag;
  	long tickCount;
  	long spareTime;
  	long startElapsed;
  	long startWallClock;
  	
    public IncomingCountdown(long millisInFuture, long countDownInterval)
    {
      super(millisInFuture, countDownInterval);
      extended = false;
      timeAdjusted = false;
      spareFlag = false;
      otherFlag = false;
      tickCount = 0;
      spareTime = 0L;
      startElapsed = 0;
      startWallClock = 0;
      
      startElapsed = SystemClock.elapsedRealtime();
      startWallClock = System.currentTimeMillis();
      timerStartElapsed = startElapsed;
     
    }

    @Override
    public void onFinish()
    {
      endCurrentCall();
    }


    /**
     * Allows a single extension; later calls are ignored.
     */
    @Override
    public void extendTime(long millisFromCall){
      if(!extended){
        super.extendTime(millisFromCall);
        extended = true;
      }
    }
    
    @Override
    public void onTick(long millisUntilFinished)
    {
      tickCount++;
      long currentTime = System.currentTimeMillis();
      if(!timingAllowed){
        this.cancel();
        NotificationHelper.showText(R.string.notification_timer_call_canceled);
        stopSelf();
        return;
      }
      tickSource.onTick(millisUntilFinished);
    }
    
  }


  

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }


  /**
   * Runs on handlerThread. msg.obj is the Long time prepared in onStart.
   */
  private final class ServiceHandler extends Handler
  {
    public ServiceHandler(Looper looper)
    {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg)
    {
      int actionId = msg.what;
      final Long currentTime = (Long) msg.obj;
      Log.d(logTag, "===ServiceHandler thread ID: " + Thread.currentThread().getId() +
      	", Priority:" + android.os.Process.getThreadPriority(android.os.Process.myTid()));

      switch(actionId){
        case 11:
          // The answer time is kept only outside the ringing phase, so an incoming call's answer
          // does not feed the outgoing precise timing.
          if(callPhase != 1){
            answerTime = currentTime;
          }
          else{
            if(DebugFlags.enabled){
              Log.d(logTag, "===INCOMING CALL ...");
            }
          }
          break;
        case CallTimerConstants.SEND_ACTION_OFFHOOK:
          offhookTime = currentTime;
          startIncomingTimer(offhookTime);
          // Once the phase is 2, further offhook reports start no second timer, and a later
          // ringing report keeps the number.
          callPhase = 2;
          break;
        case CallTimerConstants.SEND_ACTION_TIME_ELAPSED:
          onTimeElapsed();
          break;
        case CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER:
          if(DebugFlags.enabled){
            Log.d(logTag, "===BEGIN DIAL TIME: " + dialStartTime);
          }
          startOutgoingTimer(currentTime);
          
          // The widget marker runs on the executor and the group check on an AsyncTask; the group
          // result reaches timingAllowed later, so the countdown may already have ticked before it
          // stops.
          if(widgetEnabled){
            ContactMarker marker = new ContactMarker();
            marker.setContactName(dialedNumber);
            marker.setContext(getApplicationContext());
            try{
              executor.submit(marker);
            }catch(Exception e){
              e.printStackTrace();
            }
          }
          if(excludeGroup){
            new ContactCheckTask().execute(dialedNumber);
          }
          break;
        default:
          break;
      }

    }
    
  }

  /**
   * Checks in the background whether the number belongs to the excluded group; a true result makes
   * applyResult clear timingAllowed.
   */
  private final class ContactCheckTask extends AsyncTask<String, Void, Boolean>
  {


    @Override
    protected void onPostExecute(Boolean result)
    {
      applyResult(result);
    }

    /**
     * <p>This method should be invoked on a background thread because
     * it requires access to ContentProvider.</p>
     */
    @Override
    protected Boolean doInBackground(String... params) {
      return checkNumber(params);
    }

    /**
     * Any exception counts as not in the group, so timing continues.
     */
    protected Boolean checkNumber(String... params){
      String phoneNumber = params[0];
      boolean number = false;
      try{
        number = isInContactGroup(phoneNumber);
      } catch (Exception e){
        e.printStackTrace();
      }
      
      return number;
    }
    
    protected void applyResult(Boolean result){
  	  if(DebugFlags.enabled){
  	    Log.d(logTag, "The this call shouldn't be timing? " + result);
      }
      timingAllowed = !result;
    }
    
    /**
     * Finds the contact by phone number with PhoneLookup, takes the lookup key of the first match
     * and closes the cursor before the group query. An empty number or no match returns false.
     */
    private boolean isInContactGroup(String phoneNumber){
      if(TextUtils.isEmpty(phoneNumber)){
        Log.e(logTag, "Phone number string can't be null or empty in function isGrouped");
        return false;
      }
      
      Uri callerUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
        Uri.encode(phoneNumber));
      if(DebugFlags.enabled){
        Log.d(logTag, "Contact URI: " + callerUri.toString());
      }
      
      String[] projection = new String[]{
        ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.LOOKUP_KEY};
      Cursor number = getContentResolver().query(callerUri, projection, null, null, null);
      if(number == null || number.getCount() <= 0){
        if(number != null){
          number.close();
        }
        Log.w(logTag, "Phone number is not in contact list");
        return false;
      }
      
      number.moveToFirst();
      int nameId = number.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
      int lookupId = number.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY);
      String lookup = number.getString(lookupId);
      if(DebugFlags.enabled){
        Log.d(logTag, "Contact name is: " + number.getString(nameId));
      }
      
      number.close();
      return isMemberOfGroup(lookup, excludedGroupId);
    }
    
    /**
     * Counts the group-membership data rows of that contact whose group id equals groupId. The
     * lookup key is bound as a selection argument; the group id, a long, is written into the
     * selection text.
     */
    private boolean isMemberOfGroup(String lookupKey, long groupId){
  	  if(lookupKey == null || (groupId == 0)){
  	    Log.w(logTag, "Either Group ID = 0 or lookup key = null");
        return false;
      }
  	  
  	  Uri groupUri = ContactsContract.Data.CONTENT_URI;
  	  if(DebugFlags.enabled){
        Log.d(logTag, "Group URI: " + groupUri.toString());
      }
  	  
  	  String[] groupProjection = new String[]{
        ContactsContract.CommonDataKinds.GroupMembership.DATA1
      };
  	  
      String selection = ContactsContract.Data.LOOKUP_KEY + " = ? AND " +
      		ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE + " = '" +
      		ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND " +
      		ContactsContract.CommonDataKinds.GroupMembership.DATA1 + " = " + groupId;
      Cursor queryCursor = getContentResolver().query(groupUri, groupProjection, selection,
          new String[]{lookupKey}, null);
      if(queryCursor == null){
        return false;
      }
      
      int count = queryCursor.getCount();
      queryCursor.close();
      if(DebugFlags.enabled){
    	Log.d(logTag, "Count: " + count);
      }
      if(count > 0){
        return true;
      }
      return false;
    }
    
  }

}

/*
 * Base IntentService for work that must run while a wake lock is held and that decides whether a
 * phone number passes include or exclude filters. onStartCommand acquires the shared lock from
 * WakeLockSingleton and reloads three mode flags from the default preferences. onHandleIntent then
 * runs the subclass's handleIntent on the worker thread and releases the lock afterwards. The
 * filter helpers read pattern lists and specific-contact lists through database adapters, opening
 * and closing each adapter per query. Intents are neither redelivered nor restarted after the
 * process is killed.
 */
package zenlano.androidapps.calltimer.utils;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import zenlano.androidapps.calltimer.DebugFlags;
import zenlano.androidapps.calltimer.data.ExcludeMaskAdapter;
import zenlano.androidapps.calltimer.data.IncludeMaskAdapter;
import zenlano.androidapps.calltimer.data.SpecificContactAdapter;
import zenlano.androidapps.calltimer.data.SpecificExcludeAdapter;

import java.util.Collection;
import java.util.regex.PatternSyntaxException;

/**
 * Base class for services that facilitate starting wakeful IntentService processing.
 *
 */
public abstract class WakefulFilter extends IntentService {

    /**
     * Reloaded from preferences on every start command, so handleIntent sees the current
     * settings.
     */
    public boolean excludeMode=false;
    /**
     * includeMode, excludeMode and ready are all loaded in onStartCommand; within this class only
     * excludeMode is read, by matchesContactPattern.
     */
    public boolean includeMode = false;
    public boolean ready = true;

    public WakefulFilter(String s) {
        super(s);
        setIntentRedelivery(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PowerManager.WakeLock wl = WakeLockSingleton.getLock(getApplicationContext());
        wl.acquire();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        includeMode = preferences.getBoolean("speccontactwchar", false);
        excludeMode = preferences.getBoolean("excludenumbernew", false);
        ready = preferences.getBoolean("startstop", true);
        // Debug logging can be switched on here but is never switched off by this method, so once
        // set it stays on for the process.
        if (preferences.getBoolean("enabledebug", false)) {
            DebugFlags.enabled = true;
        }
        if (DebugFlags.enabled) {
            Log.d("CallTimer", "onStartCommand of WakefulFilter");
        }
        // super queues the intent for onHandleIntent. The lock is taken before that so the device
        // stays awake until the worker runs.
        super.onStartCommand(intent, flags, startId);

        return START_NOT_STICKY;

    }

    @Override
    protected final void onHandleIntent(Intent intent) {

        // Release in finally, so a throwing handleIntent cannot leave the wake lock held.
        try {
            handleIntent(intent);
        } finally {
            PowerManager.WakeLock wl = WakeLockSingleton.getLock(getApplicationContext());
            // isHeld guards against releasing a lock that is no longer held, which would throw.
            if (wl.isHeld() == true) {
                wl.release();
            }
        }

    }

    protected abstract void handleIntent(Intent intent);

    /**
     * Returns true for an empty number, so calls with no number pass the include filter. Otherwise
     * the number is looked up as a contact, and it passes if that contact is in the specific
     * contact list or the number matches an include pattern.
     */
    protected boolean matchesIncludeList(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return true;
        }
        ContactHelper.setContext(getApplicationContext());
        // a specific contact entry is checked first, then the include patterns
        boolean blocked= false;
        if (!TextUtils.isEmpty(phoneNumber)) {
            ContentValues cv= ContactHelper.lookupContactByNumber(phoneNumber);
            boolean is=false;

            if(isSpecificContact(cv)){
                is= true;
            }else if(matchesContactPattern(phoneNumber)){
                is= true;
            }
            blocked=is;
        }

        return blocked;
    }

    /**
     * In exclude mode, a hit on one of the include adapter's exclude patterns vetoes the match
     * before the include patterns are tried. Each stored pattern is turned into a prefix regex: +,
     * # and * are escaped so they are literal, dashes are dropped, and .* is appended because
     * String.matches needs the whole number to match. For example, +44-20 becomes \+4420.*, which
     * matches +442071234567 but not 442071234567. Other regex characters in a pattern stay active,
     * and a pattern that fails to compile is logged and skipped.
     */
    private boolean matchesContactPattern(String phNo) {
        IncludeMaskAdapter adapter = new IncludeMaskAdapter(getApplicationContext());
        adapter.open();
        if(excludeMode){
            Collection<String> col = adapter.getExcludeWildChars();
            if(matchesAnyPattern(col,phNo) == true){
                adapter.close();
                return false;
            }
        }
        Collection<String> col = adapter.getWildChars();
        adapter.close();
        // An empty include list means no number matches.
        if (col.isEmpty() || TextUtils.isEmpty(phNo)) {
            return false;
        }
        for (String s : col) {
            String buff = (s.replace("+", "\\+")
                    .replace("#", "\\#")
                    .replace("*", "\\*"))
                    .replace("-", "")
                    .concat(".*");
            Log.d("CallTimer","Phone pattern: "+buff);
            try {
                if (phNo.matches(buff)) {

                    return true;
                }
            } catch (PatternSyntaxException e) {
                Log.d("CallTimer", "Invalid phone pattern: " + buff);
            }
        }
        return false;
    }

    private boolean isSpecificContact(ContentValues cv){
        SpecificContactAdapter adapter = new SpecificContactAdapter(getApplicationContext());
        adapter.open();
        boolean is =adapter.exists(cv);
        adapter.close();
        return is;

    }
    /**
     * Applies the same prefix-pattern conversion and matching as matchesContactPattern to the
     * given list; an empty list or an empty number gives false.
     */
    private boolean matchesAnyPattern(Collection<String> col, String phNo) {
        if (col.isEmpty() || TextUtils.isEmpty(phNo)) {
            return false;
        }
        for (String s : col) {
            String buff = (s.replace("+", "\\+")
                    .replace("#", "\\#")
                    .replace("*", "\\*"))
                    .replace("-", "")
                    .concat(".*");
            Log.d("CallTimer","Phone pattern: "+buff);
            try {
                if (phNo.matches(buff)) {

                    return true;
                }
            } catch (PatternSyntaxException e) {
                Log.d("CallTimer", "Invalid phone pattern: " + buff);
            }
        }
        return false;
    }

    private boolean isSpecificExcluded(ContentValues cv){
        SpecificExcludeAdapter adapter = new SpecificExcludeAdapter(getApplicationContext());
        adapter.open();
        boolean is=adapter.exists(cv);
        adapter.close();
        return is;

    }

    /**
     * Unlike matchesIncludeList, an empty number is never filtered. A pattern hit short-circuits the ||,
     * which skips the specific exclude list query.
     */
    protected boolean matchesExcludeList(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        ContactHelper.setContext(getApplicationContext());
        // the exclude patterns are checked first, then the specific excluded contacts
        boolean filtered= false;
        if (!TextUtils.isEmpty(phoneNumber)) {
            ContentValues cv= ContactHelper.lookupContactByNumber(phoneNumber);
            // The patterns are checked against the raw number, while the looked-up contact values
            // feed only the specific exclude check.
            filtered = matchesPatternList(phoneNumber)
             || isSpecificExcluded(cv);
        }

        return filtered;
    }

    /**
     * Prefix-matches the number against the exclude adapter's patterns, converted the same way as
     * in matchesContactPattern; an empty list gives false.
     */
    private boolean matchesPatternList(String phNo) {
        ExcludeMaskAdapter adapter = new ExcludeMaskAdapter(getApplicationContext());
        adapter.open();
        Collection<String> col = adapter.getWildChars();
        adapter.close();
        if (col.isEmpty() || TextUtils.isEmpty(phNo)) {
            return false;
        }
        for (String s : col) {
            String buff = (s.replace("+", "\\+")
                    .replace("#", "\\#")
                    .replace("*", "\\*"))
                    .replace("-", "")
                    .concat(".*");
            Log.d("CallTimer","Phone pattern: "+buff);
            try {
                if (phNo.matches(buff)) {
                    return true;
                }
            } catch (PatternSyntaxException e) {
                Log.d("CallTimer", "Invalid phone pattern: " + buff);
            }
        }
        return false;
    }
}

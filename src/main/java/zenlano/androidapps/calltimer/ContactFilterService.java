/*
 * Decides, once per start request, whether a call's number falls under the include rules, and if
 * so hands it to EndCallService. A number qualifies when its looked-up contact is in the
 * specific-contact table or the number matches a stored include mask. When the request marks
 * exclusions, a matching exclude mask vetoes the mask test but not the contact test. The request's
 * extras supply the number, call start time and ring start time, which are forwarded unchanged.
 */
package zenlano.androidapps.calltimer;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import zenlano.androidapps.calltimer.data.IncludeMaskAdapter;
import zenlano.androidapps.calltimer.data.SpecificContactAdapter;
import zenlano.androidapps.calltimer.utils.ContactHelper;

import java.util.Collection;
import java.util.regex.PatternSyntaxException;

public class ContactFilterService extends Service {
    /**
     * Set from each start request and read by matchesPhonePattern, so it applies only to the
     * request being handled.
     */
    boolean excluded = false;
    private SharedPreferences prefs = null;

    public ContactFilterService() {
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        String phoneNumber = intent.getStringExtra("sendPhoneNumber");
        long startTime = intent.getLongExtra("START_TIME", System.currentTimeMillis());
        long currentTime = SystemClock.elapsedRealtime();
        // Without the ring-start extra this equals currentTime, so the comparison below takes the
        // timer-activation branch.
        long incomingCall = intent.getLongExtra("START_INCOMING_CALL", currentTime);
        excluded = intent.getBooleanExtra("isexcluded", false);

        if(DebugFlags.enabled)
            Log.d("CallTimer", "Current time: " + currentTime + " Begin ring time:" + incomingCall);

        boolean result = isBlocked(phoneNumber);
        if(result) {
            Intent in = new Intent(getApplicationContext(), EndCallService.class);
            // A ring start earlier than now marks an incoming call. The ringing action is set only
            // when the specificIncomingKey flag is on; otherwise EndCallService starts with no
            // action name.
            if(currentTime > incomingCall) {
                prefs = getSharedPreferences("fastsavedprefs", Context.MODE_PRIVATE);
                Boolean freeInclusion = prefs.getBoolean(FeatureKeys.specificIncomingKey, false);
                if(freeInclusion) {
                    in.putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_RINGING);
                }
            } else {
                in.putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER);
            }
            in.putExtra("sendPhoneNumber", phoneNumber)
                .putExtra("START_TIME", startTime)
                .putExtra("START_INCOMING_CALL", incomingCall);
            getApplicationContext().startService(in);
        }

        if(DebugFlags.enabled)
            Log.d("CallTimer", "Contact filter excecution time : " + (SystemClock.elapsedRealtime() - currentTime));

		return START_NOT_STICKY;
	}

    private boolean isBlocked(String number) {
        ContactHelper.setContext(getApplicationContext());
        // isEmpty short-circuits, so neither lookup runs for a null or empty number; the contact
        // match is tried before the masks.
        return (!TextUtils.isEmpty(number) && (matchesContentFilter(ContactHelper.lookupContactByNumber(number)) || matchesPhonePattern(number)));
    }
    
    private boolean matchesPhonePattern(String phoneNumber) {
        IncludeMaskAdapter maskAdapter = new IncludeMaskAdapter(getApplicationContext());
        boolean found = false;
        maskAdapter.open();
        // A matching exclude mask returns false at once, after closing the adapter. The adapter is
        // also closed before include masks are matched, so it stays open only while reading.
        if(excluded) {
            if(matchesAnyPattern(maskAdapter.getExcludeWildChars(), phoneNumber)) {
                maskAdapter.close();
                return false;
            }
        }
        Collection<String> maskList = maskAdapter.getWildChars();
        maskAdapter.close();
        if((!maskList.isEmpty()) && (!TextUtils.isEmpty(phoneNumber))) {
            for(String s : maskList) {
                // Turns a stored mask into a prefix regex: +, # and * become literals, dashes are
                // removed and ".*" is appended, since matches needs the whole string. Example:
                // "+7-912" becomes "\+7912.*" and matches "+79121234567". A mask that still forms
                // a bad regex is logged and skipped.
                String replaceSymbols = s.replace("+", "\\+").replace("#", "\\#").replace("*", "\\*").replace("-", "").concat(".*");
                Log.d("CallTimer", "Phone pattern: " + replaceSymbols);
                try {
                    if(phoneNumber.matches(replaceSymbols)) {
                        found = true;
                        break;
                    }
                } catch (PatternSyntaxException e) {
                    Log.d("CallTimer", "Invalid phone pattern: " + replaceSymbols);
                }
            }
        }
        return found;
    }

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
    private boolean matchesContentFilter(ContentValues contentValues){
        SpecificContactAdapter specificContactAdapter = new SpecificContactAdapter(getApplicationContext());
        specificContactAdapter.open();
        boolean found = specificContactAdapter.exists(contentValues);
        specificContactAdapter.close();

        return found;
    }
    
    /**
     * Applies the same mask conversion and prefix match to any given collection, with the same
     * skip-on-bad-pattern handling.
     */
    private boolean matchesAnyPattern(Collection<String> patternCollection, String phoneNumber) {
        boolean found = false;
        if(!patternCollection.isEmpty() && !TextUtils.isEmpty(phoneNumber)) {
            for(String s: patternCollection) {
                String replaceSymbols = s.replace("+", "\\+").replace("#", "\\#").replace("*", "\\*").replace("-", "").concat(".*");
                Log.d("CallTimer", "Phone pattern: " + replaceSymbols);
                try {
                    if(phoneNumber.matches(replaceSymbols)) {
                        found = true;
                        break;
                    }
                } catch (PatternSyntaxException e) {
                    Log.d("CallTimer", "Invalid phone pattern: " + replaceSymbols);
                }
            }
        }
        return found;
    }
}

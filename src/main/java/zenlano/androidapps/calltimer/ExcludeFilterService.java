/*
 * Works as the opposite gate to the include check: a call goes on to EndCallService with the
 * timer-activation action unless it is excluded. A call is excluded when its number matches a
 * stored exclude mask or its looked-up contact is in the specific-exclude table. Number and start
 * time come from the start request and are forwarded. The service keeps no state between requests.
 */
package zenlano.androidapps.calltimer;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import zenlano.androidapps.calltimer.data.ExcludeMaskAdapter;
import zenlano.androidapps.calltimer.data.SpecificExcludeAdapter;
import zenlano.androidapps.calltimer.utils.ContactHelper;

import java.util.Collection;
import java.util.regex.PatternSyntaxException;

public class ExcludeFilterService extends Service {

    public ExcludeFilterService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String phoneNumber = intent.getStringExtra("sendPhoneNumber");
        long startTime = intent.getLongExtra("START_TIME", System.currentTimeMillis());

        boolean result = isExcluded(phoneNumber);
        // An excluded number ends the request without starting anything; a null or empty number
        // counts as not excluded and so activates the timer.
        if(result) {
            return START_NOT_STICKY;
        } else {
            Intent in = new Intent(getApplicationContext(), EndCallService.class);
            in.putExtra("ACTION_NAME", CallTimerConstants.SEND_ACTION_ACTIVATE_TIMER)
                .putExtra("sendPhoneNumber", phoneNumber)
                .putExtra("START_TIME", startTime);
            getApplicationContext().startService(in);
        }

        return START_NOT_STICKY;
    }

    private boolean isExcluded(String number) {
        boolean exclude = false;
        ContactHelper.setContext(getApplicationContext());
        if(!TextUtils.isEmpty(number)) {
            ContentValues customer = ContactHelper.lookupContactByNumber(number);
            // The mask test runs first; the contact rule is checked only when no mask matches.
            if(matchesExcludePattern(number) || matchesExcludeRule(customer)) {
                exclude = true;
            }
        }

        return exclude;
    }

    private boolean matchesExcludePattern(String phoneNumber) {
        ExcludeMaskAdapter maskAdapter = new ExcludeMaskAdapter(getApplicationContext());
        boolean found = false;
        maskAdapter.open();
        Collection<String> maskList = maskAdapter.getWildChars();
        maskAdapter.close();
        if((!maskList.isEmpty()) && (!TextUtils.isEmpty(phoneNumber))) {
            for(String s : maskList) {
                // Uses the same conversion as the include masks: escaped +, # and *, dashes
                // dropped, ".*" appended for a prefix match. Bad patterns are logged with the
                // exception and skipped.
                String replaceSymbols = s.replace("+", "\\+").replace("#", "\\#").replace("*", "\\*").replace("-", "").concat(".*");
                Log.d("CallTimer", "Phone pattern: " + replaceSymbols);
                try {
                    if(phoneNumber.matches(replaceSymbols)) {
                        found = true;
                        break;
                    }
                } catch (PatternSyntaxException e) {
                    Log.w("CallTimer", "Invalid phone pattern: " + replaceSymbols, e);
                }
            }
        }
        return found;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean matchesExcludeRule(ContentValues contentValues){
        SpecificExcludeAdapter specificExcludeAdapter = new SpecificExcludeAdapter(getApplicationContext());
        specificExcludeAdapter.open();
        boolean found = specificExcludeAdapter.exists(contentValues);
        specificExcludeAdapter.close();
        return found;
    }
}

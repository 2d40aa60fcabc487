/*
 * Keeps a home-screen widget showing the call-timer on/off toggle, the current date and up to nine
 * most-contacted contacts as tap-to-call slots. Every broadcast the provider receives, including
 * system updates, only enqueues work for UpdatePhoneService. That service queries the contacts
 * provider off the main thread, builds a RemoteViews and pushes it to all instances of the widget.
 * WidgetInterfaceService flips the shared "startstop" preference, enables or disables the
 * call-event components to match, and broadcasts the new state straight back to this provider,
 * which triggers a redraw. Both services read and write the default shared preferences, so the
 * drawn toggle reflects the "startstop" value committed before each rebuild.
 */
package zenlano.androidapps.calltimer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.JobIntentService;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import zenlano.androidapps.calltimer.ads.AdsManager;
import zenlano.androidapps.calltimer.utils.PermissionUtils;
import zenlano.androidapps.calltimer.utils.PhoneChooserActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CallTimerWidget extends AppWidgetProvider {

    /**
     * View ids of the nine contact slots, filled in order; the array's length caps how many
     * contacts buildRemoteViews places.
     */
    private static int[] phoneNumberViewIds = { R.id.phoneNumber1, R.id.phoneNumber2, R.id.phoneNumber3,
                                                R.id.phoneNumber4, R.id.phoneNumber5, R.id.phoneNumber6,
                                                R.id.phoneNumber7, R.id.phoneNumber8, R.id.phoneNumber9 };

    /**
     * The ids are ignored because the rebuilt view is applied to every instance through the
     * provider's component name, not per instance.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent in = new Intent();

        UpdatePhoneService.enqueueUpdate(context, in);
    }

    /**
     * Records in the default preferences that a widget instance exists; onDisabled clears the same
     * key when the last one is removed, and both commit synchronously so the value is stored when
     * the callback returns.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("widget_is_enable", true);
        editor.commit();

        if (DebugFlags.enabled)
            Log.d("CallTimer", "Widget is enable now");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("widget_is_enable", false);
        editor.commit();

        if (DebugFlags.enabled)
            Log.d("CallTimer", "Widget is disable now");
    }

    /**
     * A redraw is enqueued for every action before the base class dispatches it. Standard widget
     * broadcasts therefore also reach onUpdate and enqueue two redraws, while the custom
     * state-change broadcast from WidgetInterfaceService gets only this one.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (DebugFlags.enabled)
            Log.d("CallTimer", "OnReceive:Action: " + action);

        Intent in = new Intent();
        UpdatePhoneService.enqueueUpdate(context, in);

        super.onReceive(context, intent);
    }

    public static class UpdatePhoneService extends JobIntentService {
        /**
         * The job id passed to enqueueWork must stay the same for all work of one service class,
         * which is why each service here uses its own fixed constant.
         */
        static void enqueueUpdate(Context context, Intent work) {
            enqueueWork(context, UpdatePhoneService.class, 1002, work);
        }

        /**
         * The work intent carries nothing; each run rebuilds the whole widget from the contacts
         * provider and preferences and replaces the views of every instance.
         */
        @Override
        protected void onHandleWork(Intent intent) {
            RemoteViews view = buildRemoteViews(this);

            ComponentName componentName = new ComponentName(this, CallTimerWidget.class);
            AppWidgetManager wManager = AppWidgetManager.getInstance(this);
            wManager.updateAppWidget(componentName, view);

            if (DebugFlags.enabled)
                Log.d("CallTimer", "===Widget update view");
        }

        /**
         * Builds the views in stages. Without contacts permission it returns the bare layout, with
         * neither toggle nor date set. Otherwise it sets the toggle image, its click and the date,
         * then walks the most-contacted contacts and fills slots.
         */
        public RemoteViews buildRemoteViews(Context context) {
            String[] projection = {
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER,
                    ContactsContract.Contacts.TIMES_CONTACTED
            };

            Uri people = ContactsContract.Contacts.CONTENT_URI;

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);

            // Check runtime permissions using our PermissionUtils
            if (!PermissionUtils.hasContactsPermission(context)) {
                return remoteViews;
            }

            // Contacts are sorted by how often they were contacted, highest first; the LIMIT
            // appended to the sort clause caps the result at ten rows, one more than there are
            // slots.
            Cursor contactsCursor = context.getContentResolver().query(people, projection, null, null, "times_contacted DESC LIMIT 10");

            boolean currentStartStop = true;
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            currentStartStop = settings.getBoolean("startstop", true);
            
            if (DebugFlags.enabled){
                Log.d("CallTimer", "===Widget building remote view");
                Log.i("CallTimer", "=== Widget thread ID: " + Thread.currentThread().getId() + ", Priority:" + Process.getThreadPriority(Process.myTid()));
            }
            // Request code 0 with FLAG_UPDATE_CURRENT makes every rebuild reuse one PendingIntent
            // for the toggle; on S and above an explicit mutability flag is required, hence the
            // version split.
            Intent intent = new Intent(context, WidgetInterfaceReceiver.class);

            PendingIntent changeStateIntent;
            
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                changeStateIntent = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                changeStateIntent = PendingIntent.getBroadcast(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            if(DebugFlags.enabled)
                Log.d("CallTimer", "Call timer state when update widget. State: " + currentStartStop);

            // The toggle picture shows the current state: the "on" check when startstop is true
            // (the default when unset), the disabled check otherwise.
            if(currentStartStop) {
                remoteViews.setInt(R.id.imageButton1, "setBackgroundResource", R.drawable.btn_check_on_holo_light);
            } else {
                remoteViews.setInt(R.id.imageButton1, "setBackgroundResource", R.drawable.btn_check_on_disabled_holo_light);
            }

            remoteViews.setOnClickPendingIntent(R.id.imageButton1, changeStateIntent);
            // Day, month and four-digit year; the text changes only when an update runs.
            remoteViews.setTextViewText(R.id.widDateText, DateFormat.format("dd/MM/yyyy", new Date()));

            // A null cursor still yields a usable view with the toggle and date already set.
            if (null == contactsCursor)
                return remoteViews;

            int number = contactsCursor.getCount();
            if (DebugFlags.enabled)
                Log.i("CallTimer", "Number of phone in contacts is: " + number);

            // The slot index j advances only for contacts flagged as having a phone number, so
            // others use no slot. The loop ends when the cursor runs out or all nine slots are
            // used, whichever comes first.
            if(number > 0) {
                contactsCursor.moveToFirst();
                int j = 0;

                do {
                    String id = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = contactsCursor.getString(contactsCursor.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));

                    // HAS_PHONE_NUMBER is read as text and parsed; only a positive value leads to
                    // a phone lookup.
                    int hasPhoneNumber = Integer.parseInt(contactsCursor.getString(contactsCursor
                            .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));

                    int countContact = contactsCursor.getInt(contactsCursor
                            .getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED));

                    if (DebugFlags.enabled)
                        Log.d("CallTimer", name + " - Times contacted: " + countContact);

                    if (hasPhoneNumber > 0) {

                        // Fetches every phone row for this contact id; the row count decides
                        // whether the slot dials directly or opens a chooser.
                        Cursor phoneCursor = context.getContentResolver().query
                                (ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                        new String[]{id}, null);

                        if (null != phoneCursor) {
                            // Exactly one number: the slot shows the name, and tapping it starts
                            // ACTION_CALL on a tel: URI built from that number.
                            if (phoneCursor.getCount() == 1) {
                                phoneCursor.moveToNext();
                                String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex
                                        (ContactsContract.CommonDataKinds.Phone.NUMBER));

                                remoteViews.setTextViewText(phoneNumberViewIds[j], name);
                                Uri callUri = Uri.fromParts("tel", phoneNumber, null);
                                Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
                                PendingIntent slotIntent;
                                // Truncated current time as request code keeps each PendingIntent
                                // distinct so slots don't overwrite one another's extras; ten codes
                                // a millisecond, one per slot, keep slots apart within an update
                                // and from the slots of the next one.
                                int loopKey = (int) System.currentTimeMillis() * 10 + j;

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                    slotIntent = PendingIntent.getActivity(context, loopKey, callIntent,
                                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                } else {
                                    slotIntent = PendingIntent.getActivity(context, loopKey, callIntent,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                remoteViews.setOnClickPendingIntent(phoneNumberViewIds[j], slotIntent);
                            } else if (phoneCursor.getCount() > 0) {
                                remoteViews.setTextViewText(phoneNumberViewIds[j], name);
                                Intent in = new Intent(context, PhoneChooserActivity.class).addFlags(
                                        Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                                | Intent.FLAG_FROM_BACKGROUND);

                                ArrayList<String> phones = new ArrayList<String>();
                                // The fresh cursor sits before its first row, so moveToNext visits
                                // every row.
                                while (phoneCursor.moveToNext()) {
                                    String phoneNumber = phoneCursor.getString(phoneCursor
                                            .getColumnIndex(ContactsContract.CommonDataKinds
                                                    .Phone.NUMBER));
                                    if(DebugFlags.enabled)
                                        Log.d("CallTimer", "===Contact: " + name + ": " + phoneNumber);

                                    phones.add(phoneNumber);
                                }

                                // The HashSet drops repeated numbers, so rows "123", "123", "456"
                                // give a two-entry list. It also loses the cursor order, so
                                // element 0 need not be the first row.
                                Set<String> set = new HashSet<>(phones);
                                CharSequence[] phoneNumberList = new CharSequence[set.size()];
                                phoneNumberList = set.toArray(phoneNumberList);
                                if(DebugFlags.enabled)
                                    Log.d("CallTimer", "===First number: " + phoneNumberList[0]);

                                in.putExtra("phoneNumberList", phoneNumberList);
                                PendingIntent slotIntent;
                                int loopKey = (int) System.currentTimeMillis() * 10 + j;

                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                                    slotIntent = PendingIntent.getActivity(context, loopKey, in,
                                            PendingIntent.FLAG_MUTABLE);
                                } else {
                                    slotIntent = PendingIntent.getActivity(context, loopKey, in,
                                            PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                remoteViews.setOnClickPendingIntent(phoneNumberViewIds[j], slotIntent);
                            }
                            phoneCursor.close();
                        }
                        // The index moves on even when the phone cursor is null or empty, leaving
                        // that slot's text as the layout has it.
                        j++;
                    }
                    if ((!contactsCursor.moveToNext()) || (j >= phoneNumberViewIds.length))
                        break;
                } while (true);
            }
            contactsCursor.close();

            return remoteViews;
        }
    }

    /**
     * Performs one on/off toggle per queued work item, so running it twice restores the starting
     * state.
     */
    public static class WidgetInterfaceService extends JobIntentService {
        static void enqueueStateChange(Context context, Intent work) {
            enqueueWork(context, WidgetInterfaceService.class, 1003, work);
        }

        @Override
        protected void onHandleWork(Intent intent) {

            if (DebugFlags.enabled)
                Log.d("CallTimer", "===Change state service running");
            Log.i("CallTimer", "=== Widget button thread ID: " + Thread.currentThread().getId() + ", Priority:" + Process.getThreadPriority(Process.myTid()));
            // The explicit component set below makes this broadcast reach only CallTimerWidget,
            // whose onReceive then rebuilds the views.
            Intent changeStateValue = new Intent("zenlano.androidapps.calltimer.action.changestate");
            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean currentStartStop = settings.getBoolean("startstop", true);
            boolean incomingCallTmp = settings.getBoolean("incomingcall", false);
            // When no saved previous value exists, it defaults to the current "incomingcall"
            // setting.
            boolean incomingBefore = settings.getBoolean(FeatureKeys.incomingBeforeKey, incomingCallTmp);
            ComponentName outGens = new ComponentName(getApplicationContext(), OutEventGen.class);
            ComponentName incoming = new ComponentName(getApplicationContext(), IncomingReceiver.class);
            SharedPreferences.Editor editor = settings.edit();

            // Switching off disables both call-event components without killing the app. The
            // current "incomingcall" value is saved under incomingBeforeKey before being cleared,
            // so switching on can restore it.
            if(currentStartStop) {
                this.getPackageManager().setComponentEnabledSetting(outGens, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                this.getPackageManager().setComponentEnabledSetting(incoming, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                editor.putBoolean(FeatureKeys.incomingBeforeKey, incomingCallTmp);
                editor.putBoolean("incomingcall", false);
                AdsManager.getInstance().setIncomingCall(false);
            } else {
                this.getPackageManager().setComponentEnabledSetting(outGens, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                if(incomingBefore) {
                    this.getPackageManager().setComponentEnabledSetting(incoming, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    editor.putBoolean("incomingcall", true);
                    AdsManager.getInstance().setIncomingCall(true);
                }
            }
            // The new state is committed before the broadcast, so the rebuild it triggers reads
            // the flipped value.
            editor.putBoolean("startstop", !currentStartStop);
            AdsManager.getInstance().setStartStop(!currentStartStop);
            editor.commit();
            changeStateValue.setComponent(new ComponentName(getApplicationContext(), CallTimerWidget.class));
            changeStateValue.putExtra("newstatevalue", !currentStartStop);
            sendBroadcast(changeStateValue);

            Log.i("CallTimer", "===Sending local state change broadcast");
        }

    }

}

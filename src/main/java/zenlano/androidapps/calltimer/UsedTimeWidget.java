/*
 * Home-screen widget that shows the stored used time ("crossused"). Updates and any received
 * broadcast enqueue UpdateUsedTimeService under job id 1005. That service builds the RemoteViews
 * and pushes them to every instance of this provider. onEnabled sets "ut_widget_is_enable" and
 * turns on "countsummary" so usage is counted and reset; onDisabled clears only the widget flag.
 */
package zenlano.androidapps.calltimer;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.widget.RemoteViews;

public class UsedTimeWidget extends AppWidgetProvider {
	
	@Override
	public void onUpdate(Context ctx, AppWidgetManager awm, int[] ints){

		if (DebugFlags.enabled)
			Log.d("CallTimer", "Widget onUpdate called");

        UpdateUsedTimeService.enqueue(ctx, new Intent());
	}

	@Override
	public void onReceive(Context context, Intent intent) {			
		// Every broadcast is queued before super dispatches it, so an update broadcast queues work
		// both here and from onUpdate.
		UpdateUsedTimeService.enqueue(context, intent);
		super.onReceive(context, intent);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		SharedPreferences fastSavedPrefs = context.getSharedPreferences(
				"fastsavedprefs",Context.MODE_PRIVATE );
		SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences.Editor sEditor = fastSavedPrefs.edit();

		sEditor.putBoolean("ut_widget_is_enable", true);
		sEditor.commit();
		
		//enable usage summary counting
		SharedPreferences.Editor dEditor = dPrefs.edit();
        dEditor.putBoolean("countsummary", true);
        dEditor.commit();

		if (DebugFlags.enabled)
			Log.d("CallTimer", "Used Time Widget is enable now");
		
	}

	@Override
	public void onDisabled(Context context) {

		// "countsummary" stays on after the last widget is removed.
		super.onDisabled(context);
		SharedPreferences fastSavedPrefs = context.getSharedPreferences(
				"fastsavedprefs",Context.MODE_PRIVATE );
		SharedPreferences.Editor sEditor = fastSavedPrefs.edit();	
		sEditor.putBoolean("ut_widget_is_enable", false);
		sEditor.commit();

		if (DebugFlags.enabled)
			Log.d( "CallTimer", "Used Time Widget is disable now" );		
	}
	
	public static RemoteViews buildRemoteViews ( Context ctx) {
		RemoteViews ret = new RemoteViews ( ctx.getPackageName(), R.layout.ut_widget );
		
		SharedPreferences dPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences fastSavedPrefs = ctx.getSharedPreferences(
				"fastsavedprefs", Context.MODE_PRIVATE);
		long used = fastSavedPrefs.getLong("crossused", 0);
		// With "crossround" off (the default), milliseconds are shown as whole minutes rounded up,
		// so 90,000 ms gives 1.5 and then 2. With it on, the raw stored number is shown.
		String usedTime = "" + ((!dPrefs.getBoolean("crossround", false)) ?
				roundUpMinutes ( (double) used / (1000 * 60) ) : used);
		ret.setTextViewText(R.id.usedTime, usedTime);
		
		return ret;
	}
	
	/**
	 * Returns the ceiling of the value: 2.0 gives 2 and 2.01 gives 3. For a negative value, -1.5
	 * casts to -1 and stays -1.
	 */
	private static long roundUpMinutes ( double value ) {
		long out = (long) value;
		if ( value > out ) {
			out = out + 1;
		}
		return out;
	}

	public static class UpdateUsedTimeService extends JobIntentService {

        static void enqueue(Context context, Intent intent) {
            enqueueWork(context, UpdateUsedTimeService.class,
                    1005,intent);
        }

        @Override
        protected void onHandleWork(Intent intent) {
            // Builds the views from the current preferences on the job's worker thread.
            RemoteViews widget = buildRemoteViews(this);
            if (DebugFlags.enabled) {
                Log.i("CallTimer", "===update used time widget");
            }
            Log.i("CallTimer", "=== Used time thread ID: "
                            + Thread.currentThread().getId()
                            + ", Priority:"
                            + android.os.Process.getThreadPriority(android.os.Process.myTid())
            );

            // Updating by ComponentName applies the same views to every placed instance of this
            // widget.
            ComponentName w = new ComponentName(this,UsedTimeWidget.class);
            AppWidgetManager m = AppWidgetManager.getInstance(this);
            m.updateAppWidget(w, widget);
        }
    }
}

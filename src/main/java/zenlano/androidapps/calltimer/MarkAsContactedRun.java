/*
 * Given a context and a phone number, looks up the matching contact through ContactUtil and sets
 * its last-contacted time to the current clock. It then sends a local widget update broadcast.
 * Both setters must be called before run, because run reads the fields directly.
 */
package zenlano.androidapps.calltimer;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import zenlano.androidapps.calltimer.utils.ContactUtil;

public class MarkAsContactedRun implements Runnable
{
	private Context mContext = null;
	private String mPhoneNumber = null;
	
	public void setContext(Context con)
	{
		mContext = con;
	}
	
	public void setPhoneNumber(String phoneNumber)
	{
		mPhoneNumber  = phoneNumber;
	}
	
	public void run()
	{
		// ContactUtil keeps its context statically, so it is set before the lookup. An id of 0 or
		// less means no match, and the rest of run is skipped.
		ContactUtil.setContext(mContext);
		long personId = ContactUtil.getContactID(mPhoneNumber); 
		
		if (personId > 0)
		{
			try{
				markAsContacted(mContext.getContentResolver(), personId);
				Intent broadcastUpdate =  new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				// LocalBroadcastManager delivers only to receivers registered inside this process.
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastUpdate);
				if (Config.LOGGING)
				{
					Log.i(Config.LOG_TAG, "Broadcast widget update sent");
				}
			}catch (RuntimeException e)
			{
				Log.e(Config.LOG_TAG, "Error on markAsContacted");
			}finally
			{
				// The context is dropped after the attempt, whether it succeeded or not, but only
				// on the path where a contact was matched.
				mContext = null;
			}
		}
	}
	

	/**
	 * Marks a contact in the Contacts App as "contacted today".
	 * 
	 * @param resolver
	 *            the content resolver to update the contact with
	 * @param personId
	 *            the contact id
	 */
	private void markAsContacted(ContentResolver resolver, long personId)
	{
		Uri personUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.LAST_TIME_CONTACTED, System.currentTimeMillis());
		resolver.update(personUri, values, null, null);
	}
}

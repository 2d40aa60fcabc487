/*
 * Runnable that stamps LAST_TIME_CONTACTED with the current time on the contact found for a name;
 * setContext and setContactName must both be called before run.
 */
package zenlano.androidapps.calltimer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import zenlano.androidapps.calltimer.utils.ContactHelper;

public class ContactMarker implements Runnable {

	private Context context = null;
	private String contactName = null;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public void run() {
		// just a single name
		ContactHelper.setContext(context);
		final long contactId = ContactHelper.findContactId(contactName);
		// An id of zero or less means no match, so nothing is written, and only in that case is
		// the context kept.
		if (contactId <= 0) {
		} else {
			// Update failures are logged and dropped, and the context is cleared either way.
			try {
				markAsContacted(context.getContentResolver(), contactId);
			} catch (RuntimeException e) {
				Log.e("CallTimer", "Error on markAsContacted");
			} finally {
				context = null;
			}
		}
	}

	private void markAsContacted(final ContentResolver contentResolver,
			final long contactId) {
		// Targets the single contact row by appending the id to the contacts content uri.
		final Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, contactId);
		final ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.LAST_TIME_CONTACTED,
				System.currentTimeMillis());
		contentResolver.update(uri, values, null, null);

	}
}

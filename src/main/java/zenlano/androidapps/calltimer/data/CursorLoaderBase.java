/*
 * Loads a cursor off the UI thread and keeps at most one live cursor, closing each one it
 * replaces. loadInBackground calls the subclass's loadCursor. Every result passes through
 * swapCursor, which stores it, delivers it while the loader is started and closes the previous
 * cursor. onStartLoading redelivers a held cursor and reloads when content changed or nothing is
 * held. Reset closes the held cursor.
 */
package zenlano.androidapps.calltimer.data;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

public abstract class CursorLoaderBase extends AsyncTaskLoader<Object> {
    //Cursor currently held by this loader.
    private Cursor cursor;

    /* Runs on the UI thread */
    @Override
    public void deliverResult(Object cursor) {
        // Routing delivery through swapCursor means the held cursor is replaced and the old one
        // closed, instead of being delivered directly.
        swapCursor((Cursor) cursor);
    }

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public void onCanceled(Object cursor) {
        closeCursor((Cursor) cursor);
    }

    public CursorLoaderBase(Context context) {
        super(context);

    }

    public void swapCursor(Cursor c) {
        // After reset nothing will consume the cursor, so it is closed here rather than kept.
        if (isReset()) {
            if (c != null) {
                c.close();
            }
            return;
        }
        Cursor oldCursor = cursor;
        cursor = c;

        if (isStarted()) {
            super.deliverResult(c);
        }
        // The old cursor is closed only after the new one is delivered, and only if it is a
        // different object. That way redelivering the same held cursor from onStartLoading does
        // not close it.
        if (oldCursor != null && oldCursor != c &&
                !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        // Hands a cursor loaded earlier straight back to the client when loading restarts.
        if (cursor != null) {
            swapCursor(cursor);
        }

        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        onStopLoading();

        // Closes the held cursor, since no client will receive it after reset.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    public abstract Cursor loadCursor();
}

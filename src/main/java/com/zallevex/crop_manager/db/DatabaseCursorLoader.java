/*
 * Gives subclasses a cursor loader: loadInBackground runs the query off the main thread,
 * registerContentObserver ties the cursor to mObserver so a data change forces a reload, and
 * deliverResult swaps in the new cursor. The loader owns mCursor, closing it when it is replaced,
 * on reset and when a load is cancelled, and hands it back again on restart instead of querying
 * anew.
 */
package com.zallevex.crop_manager.db;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;

/**
 * Loads a cursor from one of the table adapters off the main thread, and loads it again when
 * the cursor reports a change.
 */
public abstract class DatabaseCursorLoader extends AsyncTaskLoader<Cursor> {

    /**
     * On a change it calls onContentChanged, which reloads at once when started or sets the flag
     * that takeContentChanged reads.
     */
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

    protected DatabaseAdapter mDatabaseAdapter;

    private Cursor mCursor;

    public DatabaseCursorLoader(Context context) {
        super(context);
    }

    @Override
    public abstract Cursor loadInBackground();

    protected void registerContentObserver(Cursor cursor) {
        cursor.registerContentObserver(mObserver);
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old cursor is closed only after the new one is delivered, so views never hold a
        // closed cursor; the same cursor delivered twice stays open.
        if (oldCursor != null && oldCursor != data && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}

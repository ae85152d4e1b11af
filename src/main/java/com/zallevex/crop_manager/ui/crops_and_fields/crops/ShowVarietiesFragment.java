/*
 * Shows the crop varieties for one uid, read from the hosting activity's "fieldUid" intent extra,
 * in a list that falls back to an empty-state text view when there are no rows. A background
 * loader with id 0 queries CropVarietyAdapter.getAllByCrop with that uid and hands the cursor to a
 * VarietyRecyclerAdapter. The fragment builds that adapter in onActivityCreated, which runs after
 * onCreateView has bound the views it uses. The loader is restarted in onCreate, onStart and
 * onResume, so each return to the screen re-queries the data.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.DatabaseCursorLoader;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Objects;

public class ShowVarietiesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    String fieldUid;
    public VarietyRecyclerAdapter adapter;

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Built anew on every restartLoader call, so it captures whatever fieldUid holds at that
        // moment.
        return new VarietyCursorLoader(getActivity(), fieldUid);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader is reset, so the list holds no rows from a
        // discarded query.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        adapter.notifyDataSetChanged();
    }

    public void reloadVarieties() {
        // restartLoader discards any earlier loader with id 0 and its results, so each call forces
        // a fresh query through onCreateLoader.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fieldUid = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("fieldUid");
        adapter = new VarietyRecyclerAdapter(null);
        adapter.activity = getActivity();
        // The same uid goes to the adapter as cropUid, and filterByCrop makes the adapter's
        // refresh after a delete query only that uid's varieties instead of every record.
        adapter.cropUid = fieldUid;
        adapter.filterByCrop = true;
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setEmptyView(mEmptyTextView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fieldUid has not been read yet at this point; the restarts in onStart and onResume run
        // after onActivityCreated has set it.
        reloadVarieties();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_crop_events, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadVarieties();
    }

    @Override
    public void onStart() {
        super.onStart();
        reloadVarieties();
    }

    private static final class VarietyCursorLoader extends DatabaseCursorLoader {
        String fieldUid;

        public VarietyCursorLoader(Context context, String fieldUid) {
            super(context);
            this.fieldUid = fieldUid;
        }

        @Override
        public Cursor loadInBackground() {
            // The adapter singleton is stored in the inherited mDatabaseAdapter field and cast
            // back to CropVarietyAdapter to reach the crop-filtered query.
            mDatabaseAdapter = CropVarietyAdapter.getInstance();
            Cursor cursor = ((CropVarietyAdapter) mDatabaseAdapter).getAllByCrop(fieldUid);
            // Registering the observer lets the loader re-run when the queried data changes; a
            // null cursor is returned without an observer.
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }
}

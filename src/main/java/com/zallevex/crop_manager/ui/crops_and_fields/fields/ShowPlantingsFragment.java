/*
 * Lists the plantings of the field whose uid is in the host activity's "fieldUid" extra. Plantings
 * are queried in a cursor loader's loadInBackground and fed to a PlantingsRecyclerAdapter.
 * onViewCreated reads the uid and builds the adapter. Each loadPlantings call restarts loader 0,
 * whose onCreateLoader builds a PlantingCursorLoader with the current fieldUid. onLoadFinished
 * swaps the new cursor in, and onLoaderReset swaps in null.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.DatabaseCursorLoader;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Objects;

/**
 * Plantings associated with this field
 */
public class ShowPlantingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    /**
     * Built in onViewCreated; the host activity forwards planting-report permission results to it.
     */
    PlantingsRecyclerAdapter plantingsAdapter;
    String fieldUid;

    public ShowPlantingsFragment() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new PlantingCursorLoader(getActivity(), fieldUid);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Remove reference to the old Cursor
        plantingsAdapter.swapCursor((null));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        plantingsAdapter.swapCursor((cursor));
        plantingsAdapter.notifyDataSetChanged();
    }

    public void loadPlantings() {
        // restartLoader drops any earlier loader with id 0 and queries again, so onCreate, onStart
        // and onResume each trigger a fresh query. Only the onStart and onResume calls come after
        // onViewCreated has stored fieldUid.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPlantings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_show_field_plantings, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        loadPlantings();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPlantings();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Objects.requireNonNull(getActivity());
        fieldUid = getActivity().getIntent().getStringExtra("fieldUid");

        // The adapter starts with no cursor; onLoadFinished supplies one.
        plantingsAdapter = new PlantingsRecyclerAdapter(null);
        plantingsAdapter.activity = getActivity();
        plantingsAdapter.fieldUid = fieldUid;
        plantingsAdapter.filterByCrop = false;

        mRecyclerView.setAdapter(plantingsAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setEmptyView(mEmptyTextView);
        // A fixed size plus a 20-item view cache keep scrolled-off planting rows ready for reuse
        // without rebinding.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);

    }

    private static final class PlantingCursorLoader extends DatabaseCursorLoader {

        String fieldUid;

        public PlantingCursorLoader(Context context, String fieldUid) {
            super(context);
            this.fieldUid = fieldUid;

        }

        @Override
        public Cursor loadInBackground() {
            // The adapter singleton is stored in the base loader's mDatabaseAdapter before
            // querying. A non-null cursor is passed to registerContentObserver, and a null one is
            // returned unchanged.
            mDatabaseAdapter = PlantingAdapter.getInstance();
            Cursor cursor = ((PlantingAdapter) mDatabaseAdapter).getAllByField(fieldUid);
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }


}

/*
 * Lists one crop's plantings in a RecyclerView filled from a cursor loader. onViewCreated builds a
 * PlantingsRecyclerAdapter set to filter by the crop and holding the activity; the loader
 * callbacks pass each new cursor to that adapter, or null on reset. The crop uid comes from the
 * activity's "fieldUid" extra, is read in onViewCreated and goes to the loader when the loader is
 * created. The loader restarts in onCreate, onStart and onResume, so the list is queried again
 * each time the fragment comes back into view.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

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
import com.zallevex.crop_manager.ui.crops_and_fields.fields.PlantingsRecyclerAdapter;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Objects;

public class ShowPlantingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {


    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;

    @BindView(R.id.empty_view)
    TextView mEmptyTextView;


    /**
     * Built in onViewCreated; ShowCropActivity reaches it here to forward planting-report
     * permission results.
     */
    PlantingsRecyclerAdapter plantingsAdapter;
    String cropUid;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Takes the cropUid held at the moment of creation, so each restart uses the current
        // value.
        return new PlantingsCursorLoader(getActivity(), cropUid);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor, since a reset loader's data must no longer be used.
        plantingsAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter takes the new cursor, and notifyDataSetChanged then redraws the list from it.
        plantingsAdapter.swapCursor(data);
        plantingsAdapter.notifyDataSetChanged();
    }
    public void loadPlantings(){
        // Restarting id 0 drops any load already under way for that id and calls onCreateLoader
        // again for a fresh query.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPlantings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_field_plantings, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onResume(){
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
        cropUid = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("fieldUid");
        // Starts with no cursor; the first onLoadFinished gives it data.
        plantingsAdapter = new PlantingsRecyclerAdapter(null);
        plantingsAdapter.activity = getActivity();

        plantingsAdapter.cropUid = cropUid;
        plantingsAdapter.filterByCrop = true;
        mRecyclerView.setAdapter(plantingsAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setEmptyView(mEmptyTextView);
        // Tells the RecyclerView that adapter changes do not change its own size.
        mRecyclerView.setHasFixedSize(true);
        // Up to 20 off-screen item views are kept ready for reuse.
        mRecyclerView.setItemViewCacheSize(20);
    }



    /**
     * A static nested class, so it holds no reference to the fragment; it returns the cursor of
     * the given crop's plantings.
     */
    private static final class PlantingsCursorLoader extends DatabaseCursorLoader {
        String cropUid;
        public PlantingsCursorLoader(Context context, String cropUid) {
            super(context);
            this.cropUid = cropUid;
        }

        @Override
        public Cursor loadInBackground() {
            // mDatabaseAdapter comes from DatabaseCursorLoader and is pointed at the planting
            // singleton before each query.
            mDatabaseAdapter = PlantingAdapter.getInstance();
            Cursor cursor = ((PlantingAdapter) mDatabaseAdapter).getAllByCrop(cropUid);
            // A content observer is registered only when the query returned a cursor.
            if (cursor != null) registerContentObserver(cursor);
            return cursor;
        }

    }
}

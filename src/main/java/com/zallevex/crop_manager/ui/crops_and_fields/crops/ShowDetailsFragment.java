/*
 * Shows a crop's name, harvest unit and notes, plus how many plantings and varieties it has.
 * onCreateView only inflates and binds the views; all data is read in onResume, so the figures
 * refresh each time the fragment resumes, for example after coming back from the edit screen. The
 * crop uid comes from the host activity's "fieldUid" intent extra.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.crops;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;

import java.util.Objects;

import app.helper.FarmUtils;
import model.Crop;

public class ShowDetailsFragment extends Fragment {

    @BindView(R.id.tvName)
    TextView tvName;

    @BindView(R.id.tvHarvestUnit)
    TextView tvHarvestUnit;

    @BindView(R.id.tvNotes)
    TextView tvNotes;
    CropAdapter cropAdapter = CropAdapter.getInstance();
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    String cropUid;
    @BindView(R.id.tvVarieties)
    TextView varietiesTv;
    @BindView(R.id.tvPlantings)
    TextView plantingsTv;
    CropVarietyAdapter cropVarietyAdapter = CropVarietyAdapter.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_show_crop, container, false);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireNonNull throws if the fragment is no longer attached to an activity when it
        // resumes.
        cropUid = Objects.requireNonNull(getActivity()).getIntent().getStringExtra("fieldUid");
        Cursor fieldCursor = cropAdapter.getCrop(cropUid);
        // When the crop no longer exists, the views keep whatever text they already showed.
        if (fieldCursor != null) {

            int plantings = plantingAdapter.countByCrop(cropUid);
            int varieties = cropVarietyAdapter.countByCrop(cropUid);
            Crop crop = cropAdapter.buildModelInstance(fieldCursor);

            tvName.setText(crop.getName());
            // The counts are joined with "" to make text, because setText(int) would treat the
            // number as a string resource id.
            plantingsTv.setText("" + plantings);
            varietiesTv.setText("" + varieties);
            // The stored harvest unit is parsed into a unit, and its toString is what the user
            // sees.
            tvHarvestUnit.setText("" + FarmUtils.parseQuantityUnit(crop.getHarvestUnit()).toString());
            tvNotes.setText(crop.getNotes());
        }
        FarmUtils.closeCursor(fieldCursor);
    }
}

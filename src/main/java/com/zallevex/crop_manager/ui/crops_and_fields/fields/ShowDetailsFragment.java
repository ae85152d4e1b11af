/*
 * Shows the details of one field. The view is inflated and bound once. Each time the fragment
 * resumes, it reads the field uid from the host activity's intent, loads that field and the number
 * of its plantings, and writes them into the text views, so changes saved in another screen appear
 * on return.
 */
package com.zallevex.crop_manager.ui.crops_and_fields.fields;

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
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;

import java.util.Objects;

import model.FieldModel;

import app.helper.FarmUtils;

public class ShowDetailsFragment extends Fragment {
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.light_profile)
    TextView lightProfile;
    @BindView(R.id.field_type)
    TextView fieldType;
    @BindView(R.id.status)
    TextView status;
    @BindView(R.id.size)
    TextView size;
    @BindView(R.id.tvPlantings)
    TextView plantingsTv;
    @BindView(R.id.tvNotes)
    TextView tvNotes;

    FieldAdapter fieldAdapter = FieldAdapter.getInstance();
    PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
    String fieldUid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_field, container, false);
        // Binding here fills the @BindView fields through ShowDetailsFragment_ViewBinding;
        // onResume relies on them being set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Throws NullPointerException before the intent is read if the fragment is no longer
        // attached to an activity.
        Objects.requireNonNull(getActivity());
        fieldUid = getActivity().getIntent().getStringExtra("fieldUid");
        Cursor fieldCursor = fieldAdapter.getField(fieldUid);
        // When no field matches the uid, the views keep whatever text they had; the cursor is
        // still passed to closeCursor below.
        if (fieldCursor != null) {
            int totalPlantings = plantingAdapter.countByField(fieldUid);
            FieldModel fieldModel = fieldAdapter.buildModelInstance(fieldCursor);
            tvName.setText(fieldModel.getName());
            size.setText(FarmUtils.formatFloat(fieldModel.getSize()) + "");
            // The count is an int, so appending "" only turns it into text.
            plantingsTv.setText(totalPlantings + "");
            lightProfile.setText(FarmUtils.parseSunExposure(fieldModel.getLightProfile()).toString());
            status.setText(FarmUtils.parseFieldStatus(fieldModel.getStatus()).toString());
            fieldType.setText(FarmUtils.parseSpaceType(fieldModel.getType()).toString());
            tvNotes.setText(fieldModel.getNotes());
        }
        FarmUtils.closeCursor(fieldCursor);
    }
}

package com.zallevex.crop_manager.activities;

import static com.zallevex.crop_manager.Records.add;
import static com.zallevex.crop_manager.Records.crop;
import static com.zallevex.crop_manager.Records.variety;
import static com.zallevex.crop_manager.Screens.idle;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.Records;

import model.CropVariety;
import model.FieldModel;
import model.Planting;

/** Plantings of a variety for the activity screens, and their lists. */
final class ActivitiesFixtures {
    private ActivitiesFixtures() {
    }

    static CropVariety newVariety(String cropName, String varietyName) {
        return variety(crop(cropName), varietyName);
    }

    static Planting newPlanting(CropVariety variety, FieldModel field, String date, String status, String syncStatus) {
        Planting planting = Records.newPlanting(variety.getCrop(), variety, field, date);
        planting.setStatus(status);
        planting.setSyncStatus(syncStatus);
        return add(planting);
    }

    /** Lets the list loaders finish and lays the list out. */
    static RecyclerView list(Activity activity) {
        // The loaders query on a background thread and post the result to the main looper.
        for (int i = 0; i < 15; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        RecyclerView list = activity.findViewById(R.id.item_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    static int rows(Activity activity) {
        return list(activity).getAdapter().getItemCount();
    }
}

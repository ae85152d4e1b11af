/*
 * Supplies ShowCropActivity's view pager with three pages and their tab titles, both keyed by
 * position. getItem picks the fragment and getPageTitle reads the matching entry of TITLES, so the
 * switch and the array must stay in the same order.
 */
package pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.ShowDetailsFragment;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.ShowPlantingsFragment;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.ShowVarietiesFragment;

/**
 * The three tabs of ShowCropActivity: details, varieties and plantings. The pages read the crop
 * uid from the activity's "fieldUid" extra, so they take no arguments.
 */
public class CropPagerAdapter extends FragmentPagerAdapter {
    /**
     * Its length sets getCount. A title added without a matching case in getItem would show a
     * second details page.
     */
    private static final int[] TITLES = {R.string.tab_details, R.string.tab_varieties, R.string.tab_plantings};

    public CropPagerAdapter(@NonNull FragmentManager fm) {
        // Only the page on screen is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 1:
                return new ShowVarietiesFragment();
            case 2:
                return new ShowPlantingsFragment();
            default:
                // Position 0, and any position without a case, shows the details page.
                return new ShowDetailsFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return WalletApplication.getAppContext().getString(TITLES[position]);
    }
}

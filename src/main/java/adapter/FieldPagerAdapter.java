package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.ShowDetailsFragment;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.ShowPlantingsFragment;

/**
 * The two tabs of ShowFieldActivity: details and plantings. The pages read the field uid from the
 * activity's "fieldUid" extra, so they take no arguments.
 */
public class FieldPagerAdapter extends FragmentPagerAdapter {
    private static final int[] TITLES = {R.string.tab_details, R.string.tab_plantings};

    public FieldPagerAdapter(@NonNull FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return position == 1 ? new ShowPlantingsFragment() : new ShowDetailsFragment();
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

/*
 * Feeds the transactions view pager with two pages. Both the fragment and the title are chosen
 * only by whether the position is 0.
 */
package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.ui.transactions.ExpenseListFragment;
import com.zallevex.crop_manager.ui.transactions.IncomeListFragment;

/**
 * The two pages of the transactions screen: page 0 lists incomes, page 1 lists expenses.
 */
public class TransactionsPagerAdapter extends FragmentPagerAdapter {

    public TransactionsPagerAdapter(FragmentManager fm) {
        // Only the page on screen is resumed; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? IncomeListFragment.newInstance() : ExpenseListFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Fixed at two. getItem and getPageTitle treat every position other than 0 as the expense
        // page.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return WalletApplication.getAppContext().getString(position == 0 ? R.string.income : R.string.Expense);
    }
}

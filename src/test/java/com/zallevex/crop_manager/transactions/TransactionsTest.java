/*
 * Tests the income and expense forms and the two-tab transactions list under Robolectric, and
 * provides static helpers that CategoriesTest also imports. Each test first writes the records it
 * needs through Records and the adapter singletons. It then builds an activity, drives the widgets
 * with the Screens helpers, and reads the saved rows back through IncomeAdapter or ExpenseAdapter.
 * Row actions go through rowMenu, which calls a view holder's menu listener directly, so a list
 * must be laid out before its rows are picked. currentList returns the list of the visible tab,
 * and the screens that start are checked from the intents Robolectric queues.
 */
package com.zallevex.crop_manager.transactions;

import static com.zallevex.crop_manager.Records.INSERT;
import static com.zallevex.crop_manager.Records.add;
import static com.zallevex.crop_manager.Records.crop;
import static com.zallevex.crop_manager.Records.field;
import static com.zallevex.crop_manager.Records.newHarvest;
import static com.zallevex.crop_manager.Records.planting;
import static com.zallevex.crop_manager.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.Records;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.activities.harvests.CreateHarvestActivity;
import com.zallevex.crop_manager.ui.transactions.CreateExpenseActivity;
import com.zallevex.crop_manager.ui.transactions.CreateIncomeActivity;
import com.zallevex.crop_manager.ui.transactions.TransactionsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import enums.HarvestType;
import enums.SpecificToField;
import enums.SpecificToPlanting;
import enums.ViewGrouping;
import model.ExpenseModel;
import model.FieldModel;
import model.Harvest;
import model.Income;
import model.IncomeCategory;
import model.Planting;
import sync.SyncStatus;

/**
 * Income and expenses: the two create forms, the two lists of the transactions screen with their
 * type filters, and editing and deleting from the list rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    // ---- records the forms pick from ----

    static IncomeCategory newIncomeCategory(String name) {
        // The category is inserted at once, so callers can compare its getUid() with the category
        // saved on an income or show its name in the category spinner.
        IncomeCategory category = new IncomeCategory();
        category.setName(name);
        IncomeCategoryAdapter.getInstance().addRecord(category, INSERT);
        return category;
    }

    /**
     * Unlike newIncomeCategory and newExpense, this does not store the income. Callers either add
     * it or pass it to addRecord, usually after setting a category or a harvest. Every income gets
     * the same fixed date, so a later setDate is how a test changes the list order.
     */
    static Income newIncome(String type, String name, double amount, String syncStatus) {
        Income income = Records.newIncome(type, name, amount, "2026-04-01");
        income.setSyncStatus(syncStatus);
        return income;
    }

    /**
     * Stores the expense right away with a fixed amount of 20 and a fixed date, and returns
     * whatever add returns.
     */
    static ExpenseModel newExpense(String type, String name) {
        return add(Records.newExpense(type, name, 20, "2026-04-02"));
    }

    // ---- reading the records and driving the screens ----

    static Income income(String uid) {
        // The cursor goes to buildModelInstance just as getIncome returns it, without a
        // moveToFirst here, and it is closed once the model is built.
        IncomeAdapter adapter = IncomeAdapter.getInstance();
        Cursor cursor = adapter.getIncome(uid);
        Income income = adapter.buildModelInstance(cursor);
        cursor.close();
        return income;
    }

    static Income onlyIncome() {
        // Asserts that exactly one income exists, so a test can read back the single row a form
        // just saved; that row is then loaded again by uid through income().
        Cursor cursor = IncomeAdapter.getInstance().fetchAllRecords();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        cursor.close();
        return income(uid);
    }

    /** Picks an item of a list row's popup menu, as a tap on it would. */
    static void rowMenu(RecyclerView list, int position, int itemId) {
        // A null holder means the row is not laid out or does not exist. The assert reports that
        // case instead of failing with a NullPointerException on the cast below.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        ((PopupMenu.OnMenuItemClickListener) holder).onMenuItemClick(new RoboMenuItem(itemId));
        // The holder itself is cast to the menu listener, so this works only for holders that
        // implement PopupMenu.OnMenuItemClickListener, and no popup is ever shown. idle() runs
        // before the caller looks for the dialog or toast the pick produced.
        idle();
    }

    /** The text of the latest toast (the app's toasts carry their text in a custom view). */
    static String toast() {
        // Returns null when no toast was shown. A toast view without android.R.id.message gives a
        // NullPointerException on the following line.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((android.widget.TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** The list of the page shown: income on tab 0, expenses on tab 1. */
    static RecyclerView currentList(TransactionsListActivity activity) {
        // Page 0 is income, and any other page is taken to be expenses.
        int page = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        String name = page == 0 ? "IncomeListFragment" : "ExpenseListFragment";
        // Fragments are matched by simple class name. If none matches, this throws an
        // AssertionError that carries the name it looked for.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass().getSimpleName().equals(name)) {
                // requireView throws if the fragment has no view yet.
                return fragment.requireView().findViewById(R.id.item_recycler_view);
            }
        }
        throw new AssertionError(name);
    }

    static void layout(RecyclerView list) {
        // Zero passed to measure stands for unspecified size specs. The fixed 1000 by 2000 layout
        // then gives the few rows these tests create a place, so their view holders exist.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
    }

    // ---- tests ----

    @Test
    public void incomeIsRecordedUnderACategoryAndForAPlanting() {
        IncomeCategory sales = newIncomeCategory("Sales");
        FieldModel field = field("North");
        Planting planting = planting(crop("Maize"), field);

        // Under a category, not tied to a field.
        CreateIncomeActivity activity = Robolectric.buildActivity(CreateIncomeActivity.class).setup().get();
        idle();
        // The type spinner is set by HarvestType ordinal, so its item order must follow the enum's
        // order; the category spinner is picked by its label instead.
        select(activity, R.id.typeSpinner, HarvestType.CATEGORY.ordinal());
        selectLabel(activity, R.id.categorySpinner, "Sales");
        select(activity, R.id.specificSpinner, SpecificToField.NO.ordinal());
        type(activity, R.id.amount, "150.5");
        type(activity, R.id.date, "2026-04-10");
        type(activity, R.id.customer, "Market");
        // clickMenuItem returns true when the save item was handled, and a finishing activity
        // shows that the save went through.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_save));
        assertTrue(activity.isFinishing());

        Income byCategory = onlyIncome();
        assertEquals("CATEGORY", byCategory.getType());
        assertEquals(sales.getUid(), byCategory.getIncomeCategory().getUid());
        assertEquals(150.5, byCategory.getAmount(), 0.001);
        assertEquals("Market", byCategory.getCustomerName());
        // NO for specific-to-field leaves the saved income without a field.
        assertNull(byCategory.getField());
        // The first income is deleted so that onlyIncome can check the second save on its own.
        IncomeAdapter.getInstance().deleteRecord(byCategory.getUid());

        // An other-source income for a planting: field, then planting.
        activity = Robolectric.buildActivity(CreateIncomeActivity.class).setup().get();
        idle();
        // The OTHER type takes a typed name in place of a category.
        select(activity, R.id.typeSpinner, HarvestType.OTHER.ordinal());
        type(activity, R.id.name, "Seedlings");
        select(activity, R.id.specificSpinner, SpecificToField.YES.ordinal());
        selectLabel(activity, R.id.fieldSpinner, "North");
        select(activity, R.id.specificToPlantingSpinner, SpecificToPlanting.YES.ordinal());
        // The planting spinner label is built from the planting record fetched by its database id,
        // the same way the form shows it, instead of being written out here.
        selectLabel(activity, R.id.plantingSpinner,
                PlantingAdapter.getInstance().getRecord(PlantingAdapter.getInstance().getID(planting.getUid())).toString());
        type(activity, R.id.amount, "40");
        type(activity, R.id.date, "2026-04-11");
        // Unlike the first save, the return value is not asserted; isFinishing alone is checked.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());

        Income forPlanting = onlyIncome();
        assertEquals("OTHER", forPlanting.getType());
        assertEquals("Seedlings", forPlanting.getName());
        assertEquals(field.getUid(), forPlanting.getField().getUid());
        assertEquals(planting.getUid(), forPlanting.getPlanting().getUid());
        // The planting choice is stored as the enum name string YES.
        assertEquals("YES", forPlanting.getSpecificToPlanting());
    }

    @Test
    public void incomeFormRefusesHarvestTypeMissingInputsAndBadAmounts() {
        CreateIncomeActivity activity = Robolectric.buildActivity(CreateIncomeActivity.class).setup().get();
        idle();
        // Nothing chosen: the required-fields warning.
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Saving with nothing chosen gives the title_fill_required toast, and the form stays open.
        assertEquals(activity.getString(R.string.title_fill_required), toast());

        // Harvest income belongs on its harvest record.
        select(activity, R.id.typeSpinner, HarvestType.HARVEST.ordinal());
        select(activity, R.id.specificSpinner, SpecificToField.NO.ordinal());
        type(activity, R.id.amount, "10");
        type(activity, R.id.date, "2026-04-10");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // Only part of the refusal message is checked, through contains.
        assertTrue(toast().contains("harvest record"));

        // The type changes to OTHER with a name, and the earlier date is kept. The non-numeric
        // amount is then the only wrong input, and it gives number_format_error.
        select(activity, R.id.typeSpinner, HarvestType.OTHER.ordinal());
        type(activity, R.id.name, "Manure");
        type(activity, R.id.amount, "ten");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertEquals(activity.getString(R.string.number_format_error), toast());
        // None of the three attempts closed the form or stored an income.
        assertFalse(activity.isFinishing());
        assertEquals(0, count(IncomeAdapter.getInstance().fetchAllRecords()));
    }

    @Test
    public void expenseIsRecordedForAFieldAndEdited() {
        FieldModel field = field("South");
        CreateExpenseActivity activity = Robolectric.buildActivity(CreateExpenseActivity.class).setup().get();
        idle();
        // The expense type spinner is driven with ViewGrouping ordinals, not HarvestType as on the
        // income form.
        select(activity, R.id.typeSpinner, ViewGrouping.OTHER.ordinal());
        type(activity, R.id.name, "Fuel");
        select(activity, R.id.specificSpinner, SpecificToField.YES.ordinal());
        selectLabel(activity, R.id.fieldSpinner, "South");
        // NO for the planting leaves the saved expense with a null planting.
        select(activity, R.id.specificToPlantingSpinner, SpecificToPlanting.NO.ordinal());
        type(activity, R.id.amount, "75");
        type(activity, R.id.date, "2026-04-12");
        type(activity, R.id.receiptNo, "R-7");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());

        ExpenseAdapter expenses = ExpenseAdapter.getInstance();
        Cursor cursor = expenses.fetchAllRecords();
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        // The model and the uid are both read from row 0 before the cursor is closed.
        ExpenseModel saved = expenses.buildModelInstance(cursor);
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        cursor.close();
        assertEquals("OTHER", saved.getType());
        assertEquals("Fuel", saved.getName());
        assertEquals(field.getUid(), saved.getField().getUid());
        assertNull(saved.getPlanting());

        // The edit form opens filled in, with the type locked; saving writes the new amount.
        Intent edit = new Intent().putExtra("expenseUid", uid);
        activity = Robolectric.buildActivity(CreateExpenseActivity.class, edit).setup().get();
        idle();
        assertEquals("Fuel", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        // Only the amount is retyped; every other field keeps the value loaded from the record.
        assertFalse(activity.findViewById(R.id.typeSpinner).isEnabled());
        type(activity, R.id.amount, "80");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        // Reading by the same uid gives the new amount of 80.
        cursor = expenses.getExpense(uid);
        assertEquals(80, expenses.buildModelInstance(cursor).getAmount(), 0.001);
        cursor.close();
    }

    @Test
    public void syncedIncomeIsEditedOnlyWithTheEditPermission() {
        // The income is stored already SYNCED, which is the case this test uses to reach the
        // permission check.
        Income income = newIncome("OTHER", "Hay", 30, SyncStatus.SYNCED.name());
        add(income);
        // A signed-in user whose role lacks "Edit Records".
        Context c = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        // commit() writes the preferences synchronously, so the form sees this role and this
        // permission list when it saves. The list is comma-separated, and here it lacks Edit
        // Records.
        prefs.edit().putString(c.getString(R.string.key_user_role), "worker")
                .putString(c.getString(R.string.key_user_permissions), "View & Add Income").commit();

        Intent edit = new Intent().putExtra("incomeUid", income.getUid());
        CreateIncomeActivity activity = Robolectric.buildActivity(CreateIncomeActivity.class, edit).setup().get();
        idle();
        assertEquals("Hay", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        type(activity, R.id.amount, "35");
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        // The refusal toast ends with the name of the permission that is needed, and the stored
        // amount stays at 30.
        assertTrue(toast().endsWith("Edit Records"));
        assertEquals(30, income(income.getUid()).getAmount(), 0.001);

        // The same open form is saved again once the permission is added, with no rebuild, so the
        // saved amount becomes 35.
        prefs.edit().putString(c.getString(R.string.key_user_permissions), "View & Add Income, Edit Records").commit();
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        assertTrue(activity.isFinishing());
        assertEquals(35, income(income.getUid()).getAmount(), 0.001);
    }

    @Test
    public void listRowsOpenTheirEditorsAndHarvestIncomeOpensItsHarvest() {
        FieldModel field = field("East");
        Planting planting = planting(crop("Maize"), field);
        Harvest harvest = add(newHarvest(planting, "2026-06-10", 12.5f));
        // The HARVEST income points at the harvest record and takes the harvest's later date, so
        // it sorts first.
        Income fromHarvest = newIncome("HARVEST", "", 300, SyncStatus.NOT_SYNCED.name());
        fromHarvest.setDate("2026-06-10");
        fromHarvest.setHarvest(harvest);
        add(fromHarvest);
        Income other = newIncome("OTHER", "Hay", 30, SyncStatus.NOT_SYNCED.name());
        add(other);
        ExpenseModel expense = newExpense("OTHER", "Fuel");

        TransactionsListActivity activity = Robolectric.buildActivity(TransactionsListActivity.class).setup().get();
        idle();
        RecyclerView incomes = currentList(activity);
        layout(incomes);
        // Both incomes show on tab 0, while the expense sits on the other tab.
        assertEquals(2, incomes.getAdapter().getItemCount());

        // Newest first: the harvest income (June) opens the harvest screen.
        rowMenu(incomes, 0, R.id.context_menu_edit_income);
        // The default of true in getBooleanExtra makes the assert fail if the duplicated extra is
        // missing, so the extra must be present and false.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateHarvestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(harvest.getUid(), started.getStringExtra("harvestUid"));
        assertFalse(started.getBooleanExtra("duplicated", true));

        // The OTHER income at row 1 opens the income form with its incomeUid.
        rowMenu(incomes, 1, R.id.context_menu_edit_income);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateIncomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(other.getUid(), started.getStringExtra("incomeUid"));

        // The expense tab: a tap on the card edits it.
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting tab 1 moves the ViewPager, so currentList now returns the expense fragment's
        // list.
        idle();
        RecyclerView expenses = currentList(activity);
        layout(expenses);
        assertEquals(1, expenses.getAdapter().getItemCount());
        // An expense row edits on a plain tap of its item view, unlike income rows, which use the
        // popup menu.
        expenses.findViewHolderForAdapterPosition(0).itemView.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateExpenseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(expense.getUid(), started.getStringExtra("expenseUid"));

        // The floating button follows the tab.
        activity.findViewById(R.id.fab_new).performClick();
        // With tab 1 selected, the floating button starts CreateExpenseActivity instead of the
        // income form.
        assertEquals(CreateExpenseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowsAreDeletedAfterConfirmationButSyncedOnesAreKept() {
        // Its earlier date puts the synced income at row 1 and the new income at row 0.
        Income synced = newIncome("OTHER", "Old sale", 10, SyncStatus.SYNCED.name());
        synced.setDate("2026-01-01");
        add(synced);
        Income fresh = newIncome("OTHER", "New sale", 20, SyncStatus.NOT_SYNCED.name());
        add(fresh);
        ExpenseModel expense = newExpense("OTHER", "Fuel");

        TransactionsListActivity activity = Robolectric.buildActivity(TransactionsListActivity.class).setup().get();
        idle();
        RecyclerView incomes = currentList(activity);
        layout(incomes);
        // Row 1, the synced income, is refused with deleted_not_allowed and no dialog.
        rowMenu(incomes, 1, R.id.context_menu_delete);
        assertEquals(activity.getString(R.string.deleted_not_allowed), toast());
        // Row 0 needs confirmation; afterwards only the synced income is left.
        rowMenu(incomes, 0, R.id.context_menu_delete);
        confirmLatestDialog();
        assertNull(IncomeAdapter.getInstance().getIncome(fresh.getUid()));
        assertEquals(1, count(IncomeAdapter.getInstance().fetchAllRecords()));
        // The on-screen list drops to one row without the activity being built again.
        assertEquals(1, incomes.getAdapter().getItemCount());

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        RecyclerView expenses = currentList(activity);
        layout(expenses);
        // The single expense is removed after confirmation, and the expense list empties.
        rowMenu(expenses, 0, R.id.context_menu_delete);
        confirmLatestDialog();
        assertNull(ExpenseAdapter.getInstance().getExpense(expense.getUid()));
        assertEquals(0, expenses.getAdapter().getItemCount());
    }

    @Test
    public void eachListIsFilteredByTypeAndSearchText() {
        IncomeCategory sales = newIncomeCategory("Sales");
        Income byCategory = newIncome("CATEGORY", "", 100, SyncStatus.NOT_SYNCED.name());
        byCategory.setIncomeCategory(sales);
        add(byCategory);
        add(newIncome("OTHER", "Hay", 30, SyncStatus.NOT_SYNCED.name()));
        newExpense("OTHER", "Fuel");
        newExpense("OTHER", "Rent");

        TransactionsListActivity activity = Robolectric.buildActivity(TransactionsListActivity.class).setup().get();
        idle();
        RecyclerView incomes = currentList(activity);
        // No layout is needed here, because only adapter counts are read and no view holders.
        assertEquals(2, incomes.getAdapter().getItemCount());
        // Only the menu of the current tab is visible, and the two menus swap when the tab
        // changes.
        assertTrue(menu(activity).findItem(R.id.income_type).isVisible());
        assertFalse(menu(activity).findItem(R.id.expense_type).isVisible());

        // Each filter item changes the count at once: CATEGORY leaves 1, HARVEST leaves 0, and ALL
        // brings back 2.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.income_type_category));
        assertEquals(1, incomes.getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.income_type_harvest);
        assertEquals(0, incomes.getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.income_type_all);
        assertEquals(2, incomes.getAdapter().getItemCount());

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        assertTrue(menu(activity).findItem(R.id.expense_type).isVisible());
        assertFalse(menu(activity).findItem(R.id.income_type).isVisible());
        RecyclerView expenses = currentList(activity);
        assertEquals(2, expenses.getAdapter().getItemCount());
        // Both expenses are OTHER, so the category filter shows none and the other filter shows
        // both.
        shadowOf(activity).clickMenuItem(R.id.expense_type_category);
        assertEquals(0, expenses.getAdapter().getItemCount());
        shadowOf(activity).clickMenuItem(R.id.expense_type_other);
        assertEquals(2, expenses.getAdapter().getItemCount());

        // The search box is the action view of menu_search. setQuery with submit false still
        // filters, and "Ren" leaves only Rent.
        SearchView search = (SearchView) menu(activity).findItem(R.id.menu_search).getActionView();
        search.setQuery("Ren", false);
        assertEquals(1, expenses.getAdapter().getItemCount());
    }
}

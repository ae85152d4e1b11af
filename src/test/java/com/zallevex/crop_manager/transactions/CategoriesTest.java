/*
 * Drives the actions menu and the two category list screens under Robolectric, and checks the
 * results in the database through the category and transaction adapter singletons rather than only
 * on screen. The helpers here set up the shared steps of each test. A test opens a screen, then
 * lays out its RecyclerView so that row view holders exist. It picks a row's popup menu item
 * through TransactionsTest.rowMenu, then answers or confirms the dialog that opens. A refused
 * delete is read from the latest toast, and a completed delete is read back as a null from the
 * adapter's lookup by uid.
 */
package com.zallevex.crop_manager.transactions;

import static com.zallevex.crop_manager.Records.INSERT;
import static com.zallevex.crop_manager.Records.add;
import static com.zallevex.crop_manager.Records.markSynced;
import static com.zallevex.crop_manager.Records.newExpense;
import static com.zallevex.crop_manager.Screens.confirmLatestDialog;
import static com.zallevex.crop_manager.Screens.count;
import static com.zallevex.crop_manager.transactions.TransactionsTest.layout;
import static com.zallevex.crop_manager.transactions.TransactionsTest.newIncome;
import static com.zallevex.crop_manager.transactions.TransactionsTest.newIncomeCategory;
import static com.zallevex.crop_manager.transactions.TransactionsTest.rowMenu;
import static com.zallevex.crop_manager.transactions.TransactionsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.ExpenseCategoryAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeCategoryAdapter;
import com.zallevex.crop_manager.ui.actions.ActionsActivity;
import com.zallevex.crop_manager.ui.actions.expense_categories.ExpenseCategoryListActivity;
import com.zallevex.crop_manager.ui.actions.income_categories.IncomeCategoryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import model.ExpenseCategoryModel;
import model.ExpenseModel;
import model.Income;
import model.IncomeCategory;
import sync.SyncStatus;

/**
 * The farm-setup screens: the actions menu and the expense and income category lists.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    /** Types into the text box of the latest dialog and presses its positive button. */
    static void answerLatestDialog(String text) {
        // Takes the most recent dialog shown anywhere in the test, so this must run right after
        // the step that opens the dialog and before any other dialog appears.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Assumes the text box is the first child of the dialog's custom view; any other view
        // placed ahead of it makes this cast fail.
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        // The text is set before the button is pressed so that it is in place when the dialog's
        // positive action runs.
        input.setText(text);
        confirmLatestDialog();
    }

    /** As the sync does once a record is uploaded. */
    static String name(Cursor cursor) {
        // Reads only the first row, so the cursor should hold the single record looked up by uid.
        // The cursor passed in is closed here, so callers must not use it afterwards.
        cursor.moveToFirst();
        String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        cursor.close();
        return name;
    }

    /**
     * The list is laid out on every call because findViewHolderForAdapterPosition, used by
     * rowMenu, returns null for rows that have not been laid out.
     */
    static RecyclerView list(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.name_recycler_view);
        layout(list);
        return list;
    }

    @Test
    public void actionsCardsOpenTheTwoCategoryLists() {
        // Each card click only queues an intent in Robolectric, and getNextStartedActivity removes
        // it from the queue, so the second check sees the second card's intent.
        ActionsActivity activity = Robolectric.buildActivity(ActionsActivity.class).setup().get();
        activity.findViewById(R.id.cardExpenseCategories).performClick();
        assertEquals(ExpenseCategoryListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.cardIncomeCategories).performClick();
        assertEquals(IncomeCategoryListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expenseCategoryIsCreatedRenamedAndDeleted() {
        ExpenseCategoryAdapter categories = ExpenseCategoryAdapter.getInstance();
        ActivityController<ExpenseCategoryListActivity> controller =
                Robolectric.buildActivity(ExpenseCategoryListActivity.class).setup();
        ExpenseCategoryListActivity activity = controller.get();

        activity.findViewById(R.id.fab_create_expense_name).performClick();
        answerLatestDialog("Seeds");
        // Exactly one row shows that the dialog created one category. Its uid is kept because the
        // later checks look the record up by uid, which stays the same through the rename.
        Cursor cursor = categories.fetchAllRecords("name");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String uid = cursor.getString(cursor.getColumnIndexOrThrow("uid"));
        cursor.close();
        // The screen count must match the single database row.
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());

        // The expense category rows answer to the edit id named context_menu_edit_income; row 0 is
        // the only row.
        rowMenu(list, 0, R.id.context_menu_edit_income);
        answerLatestDialog("Seed and seedlings");
        assertEquals("Seed and seedlings", name(categories.getExpenseCategory(uid)));

        // The list is fetched and laid out again after the rename, so row 0 has a current view
        // holder when the delete item is picked.
        list = list(activity);
        rowMenu(list, 0, R.id.context_menu_delete);
        // The delete waits for confirmation. The category is unsynced and nothing uses it, so it
        // is removed and the lookup by uid gives null.
        confirmLatestDialog();
        assertNull(categories.getExpenseCategory(uid));
    }

    @Test
    public void categoryWithSyncedRecordsIsNotDeleted() {
        // An income category used by a synced income is kept; one used only by new incomes goes.
        IncomeCategory kept = newIncomeCategory("Sales");
        // SYNCED is set on the income before it is inserted, so the category it points to has a
        // synced record.
        Income synced = newIncome("CATEGORY", "", 50, SyncStatus.SYNCED.name());
        synced.setIncomeCategory(kept);
        IncomeAdapter.getInstance().addRecord(synced, INSERT);
        IncomeCategory freeToGo = newIncomeCategory("Tips");
        Income fresh = newIncome("CATEGORY", "", 5, SyncStatus.NOT_SYNCED.name());
        fresh.setIncomeCategory(freeToGo);
        IncomeAdapter.getInstance().addRecord(fresh, INSERT);

        IncomeCategoryListActivity activity = Robolectric.buildActivity(IncomeCategoryListActivity.class).setup().get();
        RecyclerView list = list(activity);
        // Row 0 is Sales and row 1 is Tips, as the trailing comments mark.
        assertEquals(2, list.getAdapter().getItemCount());
        rowMenu(list, 0, R.id.context_menu_delete); // "Sales"
        // No dialog is answered here. The refusal arrives as a toast straight after the menu pick,
        // and the category stays.
        assertEquals(activity.getString(R.string.deleted_not_allowed_some_records), toast());
        assertNotNull(IncomeCategoryAdapter.getInstance().getIncomeCategory(kept.getUid()));

        // An income that is not synced does not block the delete, so after confirmation Tips is
        // gone.
        rowMenu(list, 1, R.id.context_menu_delete); // "Tips"
        confirmLatestDialog();
        assertNull(IncomeCategoryAdapter.getInstance().getIncomeCategory(freeToGo.getUid()));

        // A synced expense category is refused by itself, and so is one with a synced expense.
        ExpenseCategoryModel syncedCategory = new ExpenseCategoryModel();
        syncedCategory.setName("Fuel");
        ExpenseCategoryAdapter.getInstance().addRecord(syncedCategory, INSERT);
        // The category row itself is marked synced, which gives the plain deleted_not_allowed
        // message rather than the some_records one.
        markSynced(ExpenseCategoryAdapter.getInstance(), syncedCategory.getUid());
        ExpenseCategoryModel used = new ExpenseCategoryModel();
        used.setName("Labour");
        ExpenseCategoryAdapter.getInstance().addRecord(used, INSERT);
        // The expense is added and then marked synced by uid, so the synced flag sits on the
        // record and not on its category, Labour.
        ExpenseModel expense = newExpense("CATEGORY", null, 9, "2026-04-02");
        expense.setExpenseCategory(used);
        add(expense);
        markSynced(ExpenseAdapter.getInstance(), expense.getUid());

        // A new activity is built so that its list holds the two new expense categories; both
        // refusals leave the count at two.
        ExpenseCategoryListActivity expenses = Robolectric.buildActivity(ExpenseCategoryListActivity.class).setup().get();
        list = list(expenses);
        rowMenu(list, 0, R.id.context_menu_delete); // "Fuel"
        assertEquals(expenses.getString(R.string.deleted_not_allowed), toast());
        rowMenu(list, 1, R.id.context_menu_delete); // "Labour"
        assertEquals(expenses.getString(R.string.deleted_not_allowed_some_records), toast());
        assertEquals(2, count(ExpenseCategoryAdapter.getInstance().fetchAllRecords("name")));
    }
}

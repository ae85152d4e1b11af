/*
 * Shows treatments in a RecyclerView loaded by a background cursor loader. The option menus set
 * three filters (plan status, type and period) and a search box sets a text filter. Each filter is
 * stored in a field and followed by restartLoader, which makes onCreateLoader build a new
 * TreatmentListLoader from the current values. Each bound row reads its full treatment by uid. A
 * row's popup menu reopens the treatment in the form or deletes it after a sync check and a
 * confirmation. Returning from the form reloads the list in onResume.
 */
package com.zallevex.crop_manager.ui.activities.treatments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.appcompat.widget.PopupMenu;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.DatabaseCursorLoader;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;
import com.zallevex.crop_manager.ui.activities.others.TasksListFragment;
import com.zallevex.crop_manager.ui.util.dialog.DateRangePickerDialogFragment;
import com.zallevex.crop_manager.ui.util.widget.EmptyRecyclerView;

import java.util.Calendar;
import java.util.Date;

import app.helper.FarmUtils;
import enums.PlanStatus;
import enums.TreatmentType;
import model.TreatmentModel;
import recycler.CursorRecyclerAdapter;
import sync.SyncStatus;
import time.DateBuilder;

/**
 * Lists treatments filtered by plan status, type and period (TreatmentAdapter
 * fetchAllRecordsByStatusAndPeriod), or by a search (fetchByFilter). A row opens the treatment for
 * editing; its menu also deletes it while it is not synced.
 */
public class TreatmentsListFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        DateRangePickerDialogFragment.DateRangeListener {

    /** Menu ids of the type filter items are TYPE_ITEM_BASE + TreatmentType ordinal. */
    private static final int TYPE_ITEM_BASE = Menu.FIRST + 1000;

    /**
     * TYPE_ITEM_BASE keeps these ids apart from the menu resource ids; for example, a type with
     * ordinal 3 gets id Menu.FIRST + 1003, and subtracting the base gives 3 back.
     */
    @BindView(R.id.empty_view)
    TextView mEmptyTextView;
    @BindView(R.id.item_recycler_view)
    EmptyRecyclerView mRecyclerView;

    final TreatmentAdapter treatmentAdapter = TreatmentAdapter.getInstance();
    RecyclerAdapter adapter;
    private SearchView searchView;
    /**
     * Null or the non-empty search text; a non-blank value makes the loader ignore the other
     * filters.
     */
    String searchQuery;
    /** "" matches every status, because the adapter compares with LIKE. */
    String planStatus = "";
    /** "" matches every type. */
    String treatmentType = "";
    /**
     * Either a resource entry name of a period menu item such as a "group_by_" or "due_" name, or
     * "group_by_custom"; resolvePeriodRange turns it into a start and end.
     */
    String periodFilter = WalletApplication.getDefaultTasksPeriod();
    /**
     * Set only by a custom range pick, and cleared whenever another period is chosen.
     */
    String startDate = null;
    String endDate = null;

    public static TreatmentsListFragment newInstance() {
        return new TreatmentsListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plantings_list, container, false);
        ButterKnife.bind(this, view);
        mRecyclerView.setEmptyView(mEmptyTextView);
        mEmptyTextView.setText(R.string.label_no_treatments);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.treatments);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Starts without a cursor; onLoadFinished supplies one.
        adapter = new RecyclerAdapter(null);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here shows records added or edited on the form.
        restartLoader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            // Drops the adapter's cursor when the fragment goes away.
            adapter.changeCursor(null);
        }
    }

    public void restartLoader() {
        // Loader id 0 is the only loader, and restarting it always rebuilds it from the current
        // filter fields.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.treatments_menu, menu);
        SubMenu typeMenu = menu.findItem(R.id.menu_group_type).getSubMenu();
        // DEFAULT is left out because it means "no type"; the "all types" item covers that. The
        // check marks reflect the current filters, so a rebuilt menu shows them correctly.
        for (TreatmentType type : TreatmentType.values()) {
            if (type != TreatmentType.DEFAULT) {
                typeMenu.add(R.id.menu_group_type, TYPE_ITEM_BASE + type.ordinal(), Menu.NONE, type.toString())
                        .setCheckable(true).setChecked(type.name().equals(treatmentType));
            }
        }
        menu.findItem(R.id.all_types).setChecked(treatmentType.isEmpty());
        checkSelectedMenuItems(menu);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    void checkSelectedMenuItems(Menu menu) {
        // The status item follows planStatus, and any other value, including "", checks the "all
        // statuses" item.
        MenuItem status = menu.findItem(PlanStatus.PLANNED.name().equals(planStatus) ? R.id.planned
                : PlanStatus.DONE.name().equals(planStatus) ? R.id.done : R.id.all_statuses);
        status.setChecked(true);
        // periodFilter is looked up as an id resource name; if no id has that name, getIdentifier
        // returns 0 and no period item is checked.
        int periodId = getResources().getIdentifier(periodFilter, "id", requireContext().getPackageName());
        MenuItem period = periodId != 0 ? menu.findItem(periodId) : null;
        if (period != null) {
            period.setChecked(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            requireActivity().finish();
            return true;
        }
        if (itemId == R.id.menu_add) {
            Intent intent = new Intent(getActivity(), CreateTreatmentActivity.class);
            startActivity(intent);
            return true;
        }
        // Must come before getResourceEntryName below, because these ids are added in code and
        // have no resource name to look up.
        if (itemId >= TYPE_ITEM_BASE && itemId < TYPE_ITEM_BASE + TreatmentType.values().length) {
            item.setChecked(true);
            treatmentType = TreatmentType.values()[itemId - TYPE_ITEM_BASE].name();
            restartLoader();
            return true;
        }
        if (itemId == R.id.all_types) {
            item.setChecked(true);
            treatmentType = "";
            restartLoader();
            return true;
        }
        if (itemId == R.id.planned || itemId == R.id.done || itemId == R.id.all_statuses) {
            item.setChecked(true);
            planStatus = itemId == R.id.planned ? PlanStatus.PLANNED.name()
                    : itemId == R.id.done ? PlanStatus.DONE.name() : "";
            restartLoader();
            return true;
        }
        if (itemId == R.id.group_by_custom) {
            // The list reloads in onDateRangeSelected once a range is chosen.
            item.setChecked(true);
            periodFilter = "group_by_custom";
            startDate = null;
            endDate = null;
            // The picker runs from a fixed lower bound to one day after now, and
            // onDateRangeSelected is its callback.
            DateRangePickerDialogFragment.newInstance(1577826000000L, new DateBuilder().plusDays(1).toDate().getTime(), this)
                    .show(getParentFragmentManager(), "range_dialog");
            return true;
        }
        // Any other item is recognised by its resource name prefix, and that name becomes
        // periodFilter.
        String key = getResources().getResourceEntryName(itemId);
        if (key.startsWith("group_by_") || key.startsWith("due_")) {
            item.setChecked(true);
            periodFilter = key;
            startDate = null;
            endDate = null;
            restartLoader();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picker's end is exclusive, so the stored end is the day before.
     */
    @Override
    public void onDateRangeSelected(Date start, Date end) {
        // For example, a range whose end date is the day after the last chosen day is stored with
        // the last chosen day as endDate.
        Calendar rangeEnd = Calendar.getInstance();
        rangeEnd.setTime(end);
        rangeEnd.add(Calendar.DATE, -1);
        startDate = FarmUtils.formatIsoDate(start);
        endDate = FarmUtils.formatIsoDate(rangeEnd.getTime());
        restartLoader();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // An empty query becomes null, and an unchanged query returns without reloading, so
        // repeated callbacks cost nothing.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        if (TextUtils.equals(searchQuery, newFilter)) {
            return true;
        }
        searchQuery = newFilter;
        restartLoader();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true consumes the submit; the list already follows the text through
        // onQueryTextChange.
        return true;
    }

    @Override
    public boolean onClose() {
        // Setting the query with submit true goes through onQueryTextChange, which resets
        // searchQuery and reloads. Returning true replaces the SearchView's own close handling.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery(null, true);
        }
        return true;
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // period[0] and period[1] are the start and end passed to the loader together with the
        // other filters.
        String[] period = TasksListFragment.resolvePeriodRange(periodFilter, startDate, endDate);
        return new TreatmentListLoader(requireContext(), searchQuery, planStatus, treatmentType, period[0], period[1]);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        adapter.changeCursor(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        adapter.changeCursor(null);
    }

    class RecyclerAdapter extends CursorRecyclerAdapter<RecyclerAdapter.ItemViewHolder> {

        RecyclerAdapter(Cursor cursor) {
            super(cursor);
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_treatment, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, Cursor c) {
            // Only the uid is read from the list cursor; the full model, including planting and
            // field, is read again for each bound row.
            String uid = c.getString(c.getColumnIndexOrThrow("uid"));
            Cursor cursor = treatmentAdapter.getTreatment(uid);
            if (cursor == null) {
                // A row whose treatment no longer exists is hidden rather than shown with stale
                // data.
                holder.itemView.setVisibility(View.GONE);
                return;
            }
            TreatmentModel treatment = treatmentAdapter.buildModelInstance(cursor);
            FarmUtils.closeCursor(cursor);

            // The holder keeps the uid so its popup menu acts on the row currently bound to it.
            holder.uid = uid;
            holder.itemView.setVisibility(View.VISIBLE);
            holder.name.setText(treatment.getName());
            holder.type.setText(FarmUtils.parseInputCategory(treatment.getType()).toString());
            holder.product.setText(treatment.getProductUsed());
            holder.amount.setText(FarmUtils.formatFloat(treatment.getAmount()));
            holder.date.setText(FarmUtils.toDisplayMonthDate(treatment.getDate()));
            holder.plan.setText(FarmUtils.parseTaskStatus(treatment.getPlanStatus()).toString());
            // Planned treatments are shown in the accent colour and all other statuses in the
            // primary colour.
            holder.plan.setTextColor(getResources().getColor(PlanStatus.PLANNED.name().equals(treatment.getPlanStatus())
                    ? R.color.theme_accent : R.color.theme_primary));
            holder.notes.setText(treatment.getNotes());
            // Holders are recycled, so each optional row is shown or hidden on every bind; setting
            // only one side would leave a row from an earlier treatment.
            if (treatment.getPlanting() != null) {
                holder.plantingRow.setVisibility(View.VISIBLE);
                holder.planting.setText(treatment.getPlanting().getName());
            } else {
                holder.plantingRow.setVisibility(View.GONE);
            }
            if (treatment.getField() != null) {
                holder.fieldRow.setVisibility(View.VISIBLE);
                holder.field.setText(treatment.getField().getName());
            } else {
                holder.fieldRow.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(v -> openTreatment(uid));
        }

        /**
         * Opens the form in edit mode by passing the uid as the "treatmentUid" extra.
         */
        void openTreatment(String uid) {
            Intent intent = new Intent(getActivity(), CreateTreatmentActivity.class);
            intent.putExtra("treatmentUid", uid);
            startActivity(intent);
        }

        /**
         * Only records that are not synced yet may be deleted.
         */
        void confirmDelete(String uid) {
            Cursor cursor = treatmentAdapter.getTreatment(uid);
            if (cursor == null) {
                return;
            }
            // The sync status is read directly from the cursor, and the cursor is closed before
            // the dialog opens.
            String syncStatus = cursor.getString(cursor.getColumnIndexOrThrow("sync_status"));
            FarmUtils.closeCursor(cursor);
            if (!SyncStatus.NOT_SYNCED.name().equals(syncStatus)) {
                FarmUtils.showWarningToast(getString(R.string.deleted_not_allowed));
                return;
            }
            Context context = requireContext();
            new AlertDialog.Builder(context)
                    .setTitle(R.string.title_delete_treatment)
                    .setMessage(R.string.message_delete_treatment)
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete, (dialog, which) -> deleteTreatment(uid, dialog))
                    .setNegativeButton(R.string.cancel_add, (dialog, which) -> dialog.cancel())
                    .show();
        }

        private void deleteTreatment(String uid, DialogInterface dialog) {
            treatmentAdapter.deleteRecord(uid);
            dialog.dismiss();
            FarmUtils.showSuccessToast(getString(R.string.title_deleted));
            // The list reloads so the deleted row disappears.
            restartLoader();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
            TextView name;
            TextView type;
            TextView product;
            TextView amount;
            TextView date;
            TextView plan;
            TextView planting;
            TextView field;
            TextView notes;
            TableRow plantingRow;
            TableRow fieldRow;
            ImageView optionsMenu;
            String uid;

            ItemViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                type = view.findViewById(R.id.type);
                product = view.findViewById(R.id.product);
                amount = view.findViewById(R.id.amount);
                date = view.findViewById(R.id.date);
                plan = view.findViewById(R.id.plan);
                planting = view.findViewById(R.id.planting);
                field = view.findViewById(R.id.field);
                notes = view.findViewById(R.id.notes);
                plantingRow = view.findViewById(R.id.plantingRow);
                fieldRow = view.findViewById(R.id.fieldRow);
                optionsMenu = view.findViewById(R.id.options_menu);
                // Each row's options icon opens the popup menu for the treatment bound to that
                // holder.
                optionsMenu.setOnClickListener(this::showContextMenu);
            }

            private void showContextMenu(View view) {
                PopupMenu popup = new PopupMenu(requireActivity(), view);
                popup.setOnMenuItemClickListener(this);
                popup.getMenuInflater().inflate(R.menu.treatment_context_menu, popup.getMenu());
                popup.show();
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.context_menu_edit_income) {
                    openTreatment(uid);
                    return true;
                }
                if (item.getItemId() == R.id.context_menu_delete) {
                    confirmDelete(uid);
                    return true;
                }
                // Returning false leaves unknown items to other handlers.
                return false;
            }
        }
    }

    /**
     * A non-blank search ignores the status, type and period filters.
     */
    private static final class TreatmentListLoader extends DatabaseCursorLoader {
        /**
         * The filters are copied when the loader is built, so a change to the fragment's fields
         * takes effect only through restartLoader.
         */
        private final String searchQuery;
        private final String planStatus;
        private final String treatmentType;
        private final String startDate;
        private final String endDate;

        TreatmentListLoader(Context context, String searchQuery, String planStatus, String treatmentType,
                            String startDate, String endDate) {
            super(context);
            this.searchQuery = searchQuery;
            this.planStatus = planStatus;
            this.treatmentType = treatmentType;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        @Override
        public Cursor loadInBackground() {
            // mDatabaseAdapter is the superclass field and holds the TreatmentAdapter instance
            // used for the query.
            mDatabaseAdapter = TreatmentAdapter.getInstance();
            TreatmentAdapter treatments = (TreatmentAdapter) mDatabaseAdapter;
            Cursor cursor = !FarmUtils.isBlank(searchQuery)
                    ? treatments.fetchByFilter(searchQuery)
                    : treatments.fetchAllRecordsByStatusAndPeriod(planStatus, treatmentType, startDate, endDate);
            // A null cursor is returned as it is, without registering an observer.
            if (cursor != null) {
                registerContentObserver(cursor);
            }
            return cursor;
        }
    }
}

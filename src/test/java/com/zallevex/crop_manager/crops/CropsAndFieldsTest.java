/*
 * Robolectric tests covering the crop, variety and field forms, the crop and field lists with
 * search, the show screens with their delete rules, and the PDF reports. The helpers at the top
 * start an activity with an optional "fieldUid" extra, which also carries crop uids, and pump the
 * main looper until background loaders deliver. They also lay out a RecyclerView so its rows
 * exist, and count cursors and then close them. Each test seeds records through the Records
 * helpers, drives the screens through menu clicks, typed text and dialogs, and then checks the
 * stored rows through the adapters' singletons. Each delete test pairs a synced record, which must
 * still exist after confirmation, with a new one whose plantings go with it.
 */
package com.zallevex.crop_manager.crops;

import static com.zallevex.crop_manager.Records.*;
import static com.zallevex.crop_manager.Screens.idle;
import static com.zallevex.crop_manager.Screens.noAds;
import static com.zallevex.crop_manager.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.Downloads;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.ui.crops_and_fields.CropsAndFieldsActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.CreateCropActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.CreateCropVarietyActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.CropListActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.CropListFragment;
import com.zallevex.crop_manager.ui.crops_and_fields.crops.ShowCropActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.CreateFieldActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.FieldListActivity;
import com.zallevex.crop_manager.ui.crops_and_fields.fields.ShowFieldActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import model.Crop;
import model.CropVariety;
import model.FieldModel;
import model.Planting;

/**
 * The crops and fields screens: forms, lists with search, delete with its cascade and the synced
 * rule, and the crop and field PDF reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CropsAndFieldsTest {

    // ---- helpers -----------------------------------------------------------------------------

    static <T extends Activity> T start(Class<T> cls, String fieldUid) {
        // The intent names the class explicitly. The "fieldUid" extra is added only for a non-null
        // uid, so a create screen started with null opens empty instead of loading a record.
        Intent intent = new Intent(WalletApplication.getAppContext(), cls);
        if (fieldUid != null) intent.putExtra("fieldUid", fieldUid);
        // setup() takes the activity through create, start and resume. idle() then runs whatever
        // those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Loaders run on background threads; wait for their result to reach the main thread. */
    static void waitFor(BooleanSupplier condition) {
        // The condition is tested before every round, so one that already holds costs nothing.
        // Otherwise it gets at most 200 rounds, each running the queued and delayed UI tasks and
        // then sleeping 20 ms, which is about four seconds at most.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
            idle();
            try {
                // The sleep gives the loader's background thread time to finish before the next
                // round runs its result on the main thread.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so this helper's callers need no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
        // If the condition never held within the rounds, the test fails here with a message
        // instead of on a later, less clear assertion.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static RecyclerView list(Activity activity) {
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the RecyclerView bind its
        // visible rows. findViewHolderForAdapterPosition then returns holders instead of null.
        RecyclerView rv = activity.findViewById(R.id.item_recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /**
     * The spinner position is the enum ordinal, so each spinner must list its enum's values in
     * declaration order.
     */
    static void select(Activity activity, int id, Enum<?> value) {
        ((Spinner) activity.findViewById(id)).setSelection(value.ordinal());
    }

    /**
     * idle() follows the click so that work posted by the save has run before the caller checks
     * the database or isFinishing.
     */
    static void save(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
    }

    /**
     * A null cursor counts as zero, and lookups such as getCrop return null for a missing row. The
     * cursor is closed here, so callers can pass a query straight in.
     */
    static int count(Cursor cursor) {
        int n = cursor == null ? 0 : cursor.getCount();
        if (cursor != null) cursor.close();
        return n;
    }

    static Planting planting(Crop crop, CropVariety variety, FieldModel field) {
        // Every planting made by this helper gets the same start date, and the stored planting is
        // returned for its uid.
        return add(newPlanting(crop, variety, field, "2026-03-01"));
    }

    static Cursor cropNamed(String name) {
        // The name is bound as a selection argument, so only an exact, whole-name match is
        // counted.
        return CropAdapter.getInstance().fetchAllRecords("name = ?", new String[]{name}, null);
    }

    static void confirmDialog() {
        // A dialog must already have been shown by the preceding click. Its positive button is
        // pressed and the result is allowed to settle.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // ---- forms -------------------------------------------------------------------------------

    @Test
    public void cropAndVarietyAreCreatedAndEditedThroughTheirForms() {
        CreateCropActivity form = start(CreateCropActivity.class, null);
        // The name is required: nothing is saved and the form stays open.
        save(form);
        assertFalse(form.isFinishing());
        // Saving without a name must neither close the form nor write a crop.
        assertEquals(0, count(cropNamed("Maize")));

        type(form, R.id.name, "Maize");
        select(form, R.id.harvestUnitSpinner, enums.HarvestUnit.KILOGRAMS);
        save(form);
        assertTrue(form.isFinishing());
        Cursor cursor = cropNamed("Maize");
        assertTrue(cursor.moveToFirst());
        Crop maize = CropAdapter.getInstance().buildModelInstance(cursor);
        cursor.close();
        // The harvest unit is stored as the enum's name, KILOGRAMS.
        assertEquals("KILOGRAMS", maize.getHarvestUnit());

        // Editing: the crop's uid travels under "fieldUid"; the form is filled from the record.
        CreateCropActivity edit = start(CreateCropActivity.class, maize.getUid());
        assertEquals("Maize", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        type(edit, R.id.name, "Sweet maize");
        save(edit);
        // After the rename there is one Sweet maize and no Maize, so the edit updated the existing
        // row instead of adding a second one.
        assertEquals(1, count(cropNamed("Sweet maize")));
        assertEquals(0, count(cropNamed("Maize")));

        // The variety form is handed its crop's uid under "fieldUid" and shows that crop's current
        // name, Sweet maize, in its header.
        Intent varietyIntent = new Intent(WalletApplication.getAppContext(), CreateCropVarietyActivity.class)
                .putExtra("fieldUid", maize.getUid());
        CreateCropVarietyActivity varietyForm = Robolectric.buildActivity(CreateCropVarietyActivity.class, varietyIntent).setup().get();
        idle();
        assertEquals("Sweet maize", ((TextView) varietyForm.findViewById(R.id.primary_text)).getText().toString());
        type(varietyForm, R.id.name, "Golden");
        type(varietyForm, R.id.daysToMaturity, "95");
        type(varietyForm, R.id.harvestWindow, "12");
        select(varietyForm, R.id.lightProfileSpinner, enums.LightProfile.FULL_SUN);
        // Field type left at DEFAULT: refused.
        save(varietyForm);
        // The refused save leaves the crop with no varieties at all.
        assertEquals(0, count(CropVarietyAdapter.getInstance().getAllByCrop(maize.getUid())));
        select(varietyForm, R.id.fieldTypeSpinner, enums.FieldType.GREENHOUSE);
        save(varietyForm);
        Cursor varieties = CropVarietyAdapter.getInstance().getAllByCrop(maize.getUid());
        assertTrue(varieties.moveToFirst());
        CropVariety golden = CropVarietyAdapter.getInstance().buildModelInstance(varieties);
        varieties.close();
        assertEquals("Golden", golden.getName());
        assertEquals(95, golden.getDaysToMaturity());
        assertEquals("GREENHOUSE", golden.getFieldType());

        // Adding "cropVarietyUid" to the same intent turns the form into an edit of Golden, while
        // "fieldUid" still names the crop.
        varietyIntent.putExtra("cropVarietyUid", golden.getUid());
        CreateCropVarietyActivity varietyEdit = Robolectric.buildActivity(CreateCropVarietyActivity.class, varietyIntent).setup().get();
        idle();
        // The edit form is filled from the stored record, so days to maturity reads back as the
        // text "95".
        assertEquals("95", ((TextView) varietyEdit.findViewById(R.id.daysToMaturity)).getText().toString());
        type(varietyEdit, R.id.harvestWindow, "20");
        save(varietyEdit);
        Cursor edited = CropVarietyAdapter.getInstance().getCropVariety(golden.getUid());
        // The cursor from getCropVariety is built into a model without moveToFirst, so it comes
        // back already on its row.
        assertEquals(20, CropVarietyAdapter.getInstance().buildModelInstance(edited).getHarvestWindow());
        edited.close();
    }

    @Test
    public void fieldIsCreatedAndEditedThroughItsForm() {
        CreateFieldActivity form = start(CreateFieldActivity.class, null);
        type(form, R.id.name, "North plot");
        // The size is typed as the text "3.5" and is expected back as the float 3.5.
        type(form, R.id.size, "3.5");
        select(form, R.id.typeSpinner, enums.FieldType.FIELD);
        select(form, R.id.lightProfileSpinner, enums.LightProfile.PARTIAL_SUN);
        select(form, R.id.statusSpinner, enums.FieldStatus.AVAILABLE);
        save(form);
        assertTrue(form.isFinishing());
        // fetchByFilter returns a cursor that needs moveToFirst, unlike getField below, which is
        // built into a model directly.
        Cursor cursor = FieldAdapter.getInstance().fetchByFilter("North plot");
        assertTrue(cursor.moveToFirst());
        FieldModel north = FieldAdapter.getInstance().buildModelInstance(cursor);
        cursor.close();
        assertEquals(3.5f, north.getSize(), 0.001);
        assertEquals("PARTIAL_SUN", north.getLightProfile());

        CreateFieldActivity edit = start(CreateFieldActivity.class, north.getUid());
        assertEquals("North plot", ((TextView) edit.findViewById(R.id.name)).getText().toString());
        select(edit, R.id.statusSpinner, enums.FieldStatus.FULLY_CULTIVATED);
        type(edit, R.id.size, "4");
        save(edit);
        Cursor edited = FieldAdapter.getInstance().getField(north.getUid());
        FieldModel saved = FieldAdapter.getInstance().buildModelInstance(edited);
        edited.close();
        assertEquals("FULLY_CULTIVATED", saved.getStatus());
        // Both the status change and the new size of 4 were written to the same field record.
        assertEquals(4f, saved.getSize(), 0.001);
    }

    // ---- lists -------------------------------------------------------------------------------

    @Test
    public void cropListShowsAndSearchesCropsAndOpensTheirScreens() {
        CropsAndFieldsActivity menu = start(CropsAndFieldsActivity.class, null);
        menu.findViewById(R.id.cardCrops).performClick();
        // The hub's cards only record the intents they start, so each one is checked by its target
        // class name.
        assertEquals(CropListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.cardFields).performClick();
        assertEquals(FieldListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        Crop tomato = crop("Tomato");
        crop("Beans");
        // Two crops are seeded and two rows are expected, although the data layer tests show a
        // default crop row at start, so this list leaves that row out. The crops are added before
        // the list starts so that its first load sees them.
        CropListActivity activity = start(CropListActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.item_recycler_view);
        // Only the adapter count is needed here, so the unlaid-out view is enough. waitFor covers
        // the loader finishing on another thread.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);

        CropListFragment fragment = (CropListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Search is driven through the fragment's listener method directly. The lower-case "tom"
        // matches Tomato.
        fragment.onQueryTextChange("tom");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // list() lays the view out so that the single matching row has a holder to read and click.
        RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(0);
        assertEquals("Tomato", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());

        row.itemView.performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCropActivity.class.getName(), show.getComponent().getClassName());
        // The show screen also receives the crop's uid under "fieldUid".
        assertEquals(tomato.getUid(), show.getStringExtra("fieldUid"));

        activity.findViewById(R.id.fab_new).performClick();
        assertEquals(CreateCropActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fieldListShowsAndSearchesFieldsAndOpensTheirScreens() {
        FieldModel north = field("North plot");
        field("River side");
        FieldListActivity activity = start(FieldListActivity.class, null);
        RecyclerView rv = activity.findViewById(R.id.item_recycler_view);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The empty view is hidden while the list has rows.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        // The field list activity handles the query itself, unlike the crop list, which hands it
        // to its fragment.
        activity.onQueryTextChange("north");
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(0);
        assertEquals("North plot", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        row.itemView.performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowFieldActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(north.getUid(), show.getStringExtra("fieldUid"));

        activity.onQueryTextChange("nothing like this");
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        // A query that matches nothing empties the adapter and shows the empty view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());

        activity.findViewById(R.id.fab_new).performClick();
        assertEquals(CreateFieldActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- show screens and delete ---------------------------------------------------------------

    @Test
    public void showCropListsItsTabsAndDeletesWithTheCascadeUnlessSynced() {
        Crop maize = crop("Maize");
        CropVariety golden = variety(maize, "Golden");
        FieldModel north = field("North plot");
        Planting planting = planting(maize, golden, north);

        ShowCropActivity activity = start(ShowCropActivity.class, maize.getUid());
        assertEquals("Maize", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvVarieties)).getText().toString());
        // The variety and planting counts are shown as plain text, here "1" each.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvPlantings)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_new_variety);
        Intent addVariety = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateCropVarietyActivity.class.getName(), addVariety.getComponent().getClassName());
        // A new variety started from a crop's screen gets that crop's uid under "fieldUid".
        assertEquals(maize.getUid(), addVariety.getStringExtra("fieldUid"));

        // A synced crop is kept.
        Crop kale = crop("Kale");
        markSynced(CropAdapter.getInstance(), kale.getUid());
        ShowCropActivity synced = start(ShowCropActivity.class, kale.getUid());
        shadowOf(synced).clickMenuItem(R.id.action_delete_crop);
        confirmDialog();
        // Kale is marked synced, so confirming its delete still leaves exactly one row.
        assertEquals(1, count(CropAdapter.getInstance().getCrop(kale.getUid())));

        // A new crop goes with its varieties and plantings.
        shadowOf(activity).clickMenuItem(R.id.action_delete_crop);
        confirmDialog();
        // Maize is unsynced, so confirming closes the screen and removes the crop.
        assertTrue(activity.isFinishing());
        assertNull(CropAdapter.getInstance().getCrop(maize.getUid()));
        assertEquals(0, count(CropVarietyAdapter.getInstance().getAllByCrop(maize.getUid())));
        assertNull(PlantingAdapter.getInstance().getPlanting(planting.getUid()));
        // The crop's variety and planting are gone, while the field that the planting used is
        // kept.
        assertNotNull(FieldAdapter.getInstance().getField(north.getUid()));
    }

    @Test
    public void showFieldDeletesWithItsPlantingsUnlessSynced() {
        Crop maize = crop("Maize");
        FieldModel north = field("North plot");
        Planting planting = planting(maize, variety(maize, "Golden"), north);

        ShowFieldActivity activity = start(ShowFieldActivity.class, north.getUid());
        assertEquals("North plot", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tvPlantings)).getText().toString());
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateFieldActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(north.getUid(), edit.getStringExtra("fieldUid"));

        markSynced(FieldAdapter.getInstance(), north.getUid());
        shadowOf(activity).clickMenuItem(R.id.action_delete_field);
        // The field is marked synced only after the screen has loaded, and confirming its delete
        // still leaves its row.
        confirmDialog();
        assertEquals(1, count(FieldAdapter.getInstance().getField(north.getUid())));

        FieldModel south = field("South plot");
        Planting southPlanting = planting(maize, variety(maize, "Early"), south);
        ShowFieldActivity other = start(ShowFieldActivity.class, south.getUid());
        shadowOf(other).clickMenuItem(R.id.action_delete_field);
        confirmDialog();
        assertNull(FieldAdapter.getInstance().getField(south.getUid()));
        assertNull(PlantingAdapter.getInstance().getPlanting(southPlanting.getUid()));
        // Deleting South takes its own planting but leaves the planting on North.
        assertNotNull(PlantingAdapter.getInstance().getPlanting(planting.getUid()));
    }

    @Test
    public void aFieldsPlantingsTabDeletesOneAndStillListsTheOthers() {
        Crop maize = crop("Maize");
        FieldModel north = field("North plot");
        planting(maize, variety(maize, "Golden"), north);
        planting(maize, variety(maize, "Early"), north);

        ShowFieldActivity activity = start(ShowFieldActivity.class, north.getUid());
        // list() runs inside the condition, so the view is laid out again on every round until
        // both plantings are bound. The first row's holder then acts as its own popup listener to
        // pick Delete.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
        ((PopupMenu.OnMenuItemClickListener) list(activity).findViewHolderForAdapterPosition(0))
                .onMenuItemClick(new RoboMenuItem(R.id.context_menu_delete));
        confirmDialog();
        assertEquals(1, count(PlantingAdapter.getInstance().getAllByField(north.getUid())));
        // Both the database and the adapter show one planting, so the tab reloads after a delete
        // from one of its rows.
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    // ---- PDF reports ---------------------------------------------------------------------------

    @Test
    public void cropAndFieldReportsAreWrittenWithTheRecordsNames() throws Exception {
        // A farm without ads may export single-record reports.
        noAds();
        Crop maize = crop("Maize");
        variety(maize, "Golden Bantam");
        FieldModel north = field("North plot");
        planting(maize, variety(maize, "Early Sun"), north);

        // A fresh capture is taken before each report, so the text read back belongs to the report
        // just produced.
        Downloads files = Downloads.capture();
        ShowCropActivity crop = start(ShowCropActivity.class, maize.getUid());
        shadowOf(crop).clickMenuItem(R.id.action_pdf);
        String cropText = files.openedPdfText(crop);
        assertTrue(cropText, cropText.contains("Maize"));
        // The crop report also names the crop's varieties, here Golden Bantam.
        assertTrue(cropText, cropText.contains("Golden Bantam"));

        files = Downloads.capture();
        ShowFieldActivity field = start(ShowFieldActivity.class, north.getUid());
        shadowOf(field).clickMenuItem(R.id.action_pdf);
        String fieldText = files.openedPdfText(field);
        assertTrue(fieldText, fieldText.contains("North plot"));
        // The field report names the crops planted on it.
        assertTrue(fieldText, fieldText.contains("Maize"));

        // The crop list's report lists every crop.
        crop("Beans");
        files = Downloads.capture();
        CropListActivity list = start(CropListActivity.class, null);
        shadowOf(list).clickMenuItem(R.id.print_pdf);
        String listText = files.openedPdfText(list);
        assertTrue(listText, listText.contains("Maize"));
        assertTrue(listText, listText.contains("Beans"));

        // Below API 33 the list asks for storage first; the granted answer reaches the list and
        // the report is printed then.
        files = Downloads.capture();
        // The permission answer is delivered by calling the callback directly with request code
        // 200, and both storage permissions are granted.
        list.onRequestPermissionsResult(200,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(files.openedPdfText(list).contains("Beans"));
    }
}

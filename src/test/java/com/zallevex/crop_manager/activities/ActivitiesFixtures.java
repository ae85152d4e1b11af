package com.zallevex.crop_manager.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
import com.zallevex.crop_manager.db.adapter.DatabaseAdapter;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;

import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.zallevex.crop_manager.app.WalletApplication;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.helper.FarmUtils;
import model.Crop;
import model.CropVariety;
import model.FieldModel;
import model.Planting;

/** Records the activity screens pick from, and small drivers for the screens. */
final class ActivitiesFixtures {
    static final DatabaseAdapter.UpdateMethod INSERT = DatabaseAdapter.UpdateMethod.insert;

    private ActivitiesFixtures() {
    }

    static FieldModel newField(String name) {
        FieldModel field = new FieldModel();
        field.setName(name);
        field.setLightProfile("FULL_SUN");
        field.setType("FIELD");
        field.setStatus("AVAILABLE");
        field.setSize(1f);
        field.setNotes("");
        FieldAdapter.getInstance().addRecord(field, INSERT);
        return field;
    }

    static CropVariety newVariety(String cropName, String varietyName) {
        Crop crop = new Crop();
        crop.setName(cropName);
        crop.setHarvestUnit("KILOGRAMS");
        crop.setNotes("");
        CropAdapter.getInstance().addRecord(crop, INSERT);
        CropVariety variety = new CropVariety();
        variety.setName(varietyName);
        variety.setCrop(crop);
        variety.setLightProfile("FULL_SUN");
        variety.setFieldType("FIELD");
        variety.setDaysToMaturity(90);
        variety.setHarvestWindow(14);
        variety.setNotes("");
        CropVarietyAdapter.getInstance().addRecord(variety, INSERT);
        return variety;
    }

    static Planting newPlanting(CropVariety variety, FieldModel field, String date, String status, String syncStatus) {
        Planting planting = new Planting();
        planting.setDate(date);
        planting.setCrop(variety.getCrop());
        planting.setCropVariety(variety);
        planting.setField(field);
        planting.setPlantedFieldStatus("PARTIALLY_CULTIVATED");
        planting.setFirstHarvestDate(date);
        planting.setStatus(status);
        planting.setAmount(10);
        planting.setSeedCompany("");
        planting.setSeedType("");
        planting.setSeedLotNumber("");
        planting.setSeedOrigin("");
        planting.setNotes("");
        planting.setSyncStatus(syncStatus);
        PlantingAdapter.getInstance().addRecord(planting, INSERT);
        return planting;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    static Menu menu(Activity activity) {
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    static void select(Activity activity, int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    static void selectLabel(Activity activity, int spinnerId, String label) {
        Spinner spinner = activity.findViewById(spinnerId);
        int index = FarmUtils.findLabelIndex(spinner, label);
        assertEquals(label, spinner.getItemAtPosition(index).toString());
        select(activity, spinnerId, index);
    }

    static void type(Activity activity, int editTextId, String text) {
        ((EditText) activity.findViewById(editTextId)).setText(text);
    }

    static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A farm without ads may export reports. */
    static void noAds() {
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(WalletApplication.getAppContext()).edit()
                .putBoolean(WalletApplication.getAppContext().getString(R.string.key_enable_ads), false).commit();
    }

    /** Catches what a report writes into Downloads through the MediaStore. */
    static Map<Uri, ByteArrayOutputStream> captureDownloads() {
        ShadowContentResolver resolver = shadowOf(WalletApplication.getAppContext().getContentResolver());
        Map<Uri, ByteArrayOutputStream> files = new HashMap<>();
        for (int id = 1; id < 60; id++) {
            Uri uri = Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/" + id);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            files.put(uri, out);
            resolver.registerOutputStream(uri, out);
        }
        return files;
    }

    /** The text of the PDF that the screen opened last. */
    static String pdfText(Activity activity, Map<Uri, ByteArrayOutputStream> files) throws Exception {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNotNull(String.valueOf(view.getData()), files.get(view.getData()));
        byte[] pdf = files.get(view.getData()).toByteArray();
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }
}

package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.zallevex.crop_manager.R;

import app.helper.FarmUtils;
import app.helper.PageEventListener;

import j9.e_2;
import j9.h0_2;
import j9.i0_2;
import j9.j0_2;
import j9.p_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import p9.j2;
import p9.l_2;
import p9.n2_2;
import p9.q3_2;

/**
 * Builds a planting PDF report. writeReport must run first because it creates document and writer,
 * which the add methods, setDocumentInfo, closeDocument and newPage all use.
 */
public class PlantingReport {
    Uri uri;
    OutputStream outputStream;
    private p_2 titleFont = new p_2(p_2.b_2.TIMES_ROMAN, 17, 1);
    private p_2 headingFont = new p_2(p_2.b_2.TIMES_ROMAN, 15, 1);
    private p_2 textFont = new p_2(p_2.b_2.TIMES_ROMAN, 15, 1);
    private p_2 captionFont = new p_2(p_2.b_2.TIMES_ROMAN, 14, 1);
    private p_2 dateFont = new p_2(p_2.b_2.TIMES_ROMAN, 20, 1, e_2.g);
    private File reportFile;
    private j9.i0_2 currentSection;
    private j9.k_2 document;
    private Context context;
    q3_2 writer;

    public PlantingReport(Context context) {
        this.context = context;
    }

    /**
     * On Android Q and later this sets uri and outputStream and leaves reportFile null. Earlier
     * versions set only reportFile, and openReport branches on which one is set.
     */
    private void createOutputFile(){

        /*Scoped Directory/ Storage*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Planting_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");

            // If insert returns null, requireNonNull throws NullPointerException. The
            // FileNotFoundException handler does not catch it.
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");

            // The result of mkdir is ignored. A folder that cannot be created surfaces as
            // FileNotFoundException in writeReport, where it is logged.
            if (!folder.exists())
                folder.mkdir();

            reportFile = new File(folder, "Planting_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs on show because the positive button does not exist before the dialog is shown.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialog) {
        View yesButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        yesButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));

        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.setMargins(20, 0, 20, 0);

        yesButton.setLayoutParams(positiveButtonLL);
    }

    private void showReportReadyDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_report_generated));
        builder.setMessage(FarmUtils.fromHtml(activity.getString(R.string.message_report_generated)));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.okay,
                (dialog, which) -> cancelDialog(dialog, which));
        Dialog dialog = builder.create();
        dialog.setOnShowListener(dialogListener -> styleDialogButton(activity, dialogListener));
        dialog.show();
    }

    public void addParagraph(String sectionAttribute){
        try {
            currentSection = new i0_2(sectionAttribute, textFont);
            currentSection.v0(5);
            currentSection.w0(5);
            currentSection.p0(1);
            document.c(currentSection);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * This method has no try and needs currentSection set by addTitle, addParagraph or
     * addRecordsTable first.
     */
    public void addElement(j9.i0_2 sectionAttribute){
        sectionAttribute.p0(1);
        currentSection.add(sectionAttribute);
    }

    public void addLogo(){

        try {
            // This cast runs even when a farm logo exists. A drawable that is not a BitmapDrawable
            // ends in the catch, and no image is added.
            BitmapDrawable bmd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap bmp = FarmUtils.loadLogoBitmap(context);
            j9.s_2 image = null;
            if(bmp != null){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                image = j9.s_2.v0(out.toByteArray());
                // With a ratio of 2, the size passed below is 110 by 55.
                float ratio = image.N() / image.v();
                image.c1(110, 110 / ratio);
            }else {
                Bitmap bitmap = bmd.getBitmap();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                image = j9.s_2.v0(out.toByteArray());
            }

            image.g1(1);
            document.c(image);

            // The prompt appears only when the bundled fallback logo was used.
            if(bmp == null)
                addParagraph("Set farm's logo under app settings!");

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void setDocumentInfo(String title, String author, String subject){
        document.k(title);
        document.j(author);
        document.f(subject);
    }

    public void addWebsiteFooter(){
        try {
            l_2.W(writer.a0(), 1, new j0_2("www.farm-reports.example"), 110,30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addTitle(String title, String description, String date){

        try {
            currentSection = new j9.i0_2();
            addElement(new j9.i0_2(title, titleFont));
            addElement(new j9.i0_2(description, headingFont));
            addElement(new j9.i0_2("Date: " + date, dateFont));
            currentSection.v0(30);
            document.c(currentSection);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    public void openReport(Activity activity){

        if(reportFile != null){
            if(reportFile.exists()){
                // The authority must match the app's declared FileProvider, or getUriForFile
                // throws.
                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", reportFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, "application/pdf");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showReportReadyDialog(activity);
                }
            }else
                FarmUtils.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
        }else if (uri != null){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
            try {
                // outputStream is closed on both the success and the no-viewer path.
                activity.startActivity(intent);
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                showReportReadyDialog(activity);
                try {
                    outputStream.close();
                } catch (IOException f) {
                    f.printStackTrace();
                }
            }
        }
    }

    public void closeDocument() {
        document.close();
    }

    public void addRecordsTable(String[] headers, Cursor cursor) {
        try {

            // The eight widths must match the eight row values and the header count. The 8, 7 and
            // 1 on the title and total cells follow the same count.
            float[] columnWidths = {20f, 12f, 10f, 10f, 10f, 10f, 10f, 15f}; // <-- relative width of each column

            // Section paragraph that holds the table
            currentSection = new j9.i0_2();
            currentSection.b0(textFont);

            n2_2 table = new n2_2(headers.length);
            table.y0(100);
            table.v0(20);
            table.z0(columnWidths); // <-- this is where you set your custom widths

            //Title
            j2 cellTitle = new j2(new j0_2("Records", titleFont));
            cellTitle.C0(8);
            cellTitle.E0(30);
            cellTitle.F0(0);
            cellTitle.H0(4f);
            table.a(cellTitle);

            // Add table headings to table
            for (String s : headers) {
                j2 cell = new j2(new j0_2(s, headingFont));
                cell.H0(4f);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
            }

            // Add table rows to table
            String fieldName;
            String plantingName;
            String plantedDate;
            String unit;
            String notes;
            String status;
            // Taken before the loop, this count feeds the Total row.
            int total = cursor.getCount();
            while (cursor.moveToNext()) {
                plantingName = cursor.getString(cursor.getColumnIndexOrThrow("planting_name"));
                plantedDate = cursor.getString(cursor.getColumnIndexOrThrow("planted_date"));
                fieldName = cursor.getString(cursor.getColumnIndexOrThrow("field_name"));
                unit = cursor.getString(cursor.getColumnIndexOrThrow("harvest_unit"));
                notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));
                float planted = cursor.getFloat(cursor.getColumnIndexOrThrow("planted"));
                status = cursor.getString(cursor.getColumnIndexOrThrow("plating_status"));
                float estimated = cursor.getFloat(cursor.getColumnIndexOrThrow("estimated_yield"));
                float harvested = cursor.getFloat(cursor.getColumnIndexOrThrow("harvested"));

                // For planting "A" on field "B", the first cell reads "A (B)". A null field name
                // becomes "A (null)" through string concatenation. Headers longer than eight throw
                // inside the catch, and the table is lost.
                String row[] = {plantingName + " (" + fieldName + ")", plantedDate, FarmUtils.formatFloat(planted) + "", FarmUtils.formatFloat(estimated) + "", FarmUtils.formatFloat(harvested) + "", FarmUtils.parseQuantityUnit(unit).toString(), FarmUtils.parseCropStatus(status).toString(), notes};

                for (int i = 0; i < headers.length; i++) {
                    j2 cell = new j2(new j0_2(row[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }

            }

            // The Total row is added only for two or more plantings.
            if (total > 1) {
                j2 cellTotalTitle = new j2(new j0_2("Total", headingFont));
                cellTotalTitle.C0(7);
                cellTotalTitle.F0(0);
                cellTotalTitle.S(e_2.c);
                cellTotalTitle.H0(4f);
                table.a(cellTotalTitle);
                j2 valueTotal = new j2(new j0_2(total + "", headingFont));
                valueTotal.C0(1);
                valueTotal.F0(0);
                valueTotal.S(e_2.c);
                valueTotal.H0(4f);
                table.a(valueTotal);
            }

            table.q0(true);
            currentSection.add(table);
            document.c(currentSection);
            // The caller's cursor is closed here, or in the catch when an exception occurred.
            FarmUtils.closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
            FarmUtils.closeCursor(cursor);
        }
    }

    public void writeReport() {
        createOutputFile();
        try {
            document = new j9.k_2(h0_2.k.R());

            PageEventListener event = new PageEventListener();

            // Uses the MediaStore stream on Q and later and reportFile before that, matching
            // createOutputFile.
            writer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? q3_2.h0(document, outputStream) : q3_2.h0(document, new FileOutputStream(reportFile));

            writer.K0(event);
            document.a();

        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    /**
     * Needs document from writeReport; otherwise it throws NullPointerException.
     */
    public void newPage() {
        document.b();
    }

}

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;

import app.helper.FarmUtils;
import app.helper.PageEventListener;
import enums.TreatmentType;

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
 * Builds a treatment PDF report. writeReport must run first because it creates document and
 * writer, which the add methods, setDocumentInfo and closeDocument all use.
 */
public class TreatmentReport {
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
    TreatmentAdapter treatmentAdapter;

    public TreatmentReport(Context context) {
        treatmentAdapter = TreatmentAdapter.getInstance();
        this.context = context;
    }

    /**
     * On Android Q and later this sets uri and outputStream and leaves reportFile null. Earlier
     * versions set only reportFile. openReport and writeReport pick their branch from this split.
     */
    private void createOutputFile(){

        /*Scoped Directory/ Storage*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Treatment_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");

            // If insert returns null, requireNonNull throws NullPointerException. The
            // FileNotFoundException handler does not catch it, so it leaves writeReport, which
            // calls this method outside its try.
            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                resolver.delete(uri, null, null);
                uri = null;
            }
        } else {
            // Before Q this path only names the file; writeReport opens it. The result of mkdir is
            // ignored, so a missing folder shows up later as FileNotFoundException inside
            // writeReport.
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");

            if (!folder.exists())
                folder.mkdir();

            reportFile = new File(folder, "Treatment_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs from the OnShowListener because getButton returns null until the dialog has been shown.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialog) {
        Button yesButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        yesButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        yesButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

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

    /**
     * Replaces currentSection, so later addElement calls add to this paragraph.
     */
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
     * This method has no try, so it needs a non-null currentSection. Called before addTitle,
     * addParagraph or a table method has set one, it throws NullPointerException to the caller.
     */
    public void addElement(j9.i0_2 sectionAttribute){
        sectionAttribute.p0(1);
        currentSection.add(sectionAttribute);
    }

    public void addLogo(){

        try {
            // This cast runs even when a saved logo exists. A drawable that is not a
            // BitmapDrawable throws here, the catch logs it, and no image is added.
            BitmapDrawable bmd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap bmp = FarmUtils.loadLogoBitmap(context);
            j9.s_2 image = null;
            if(bmp != null){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                image = j9.s_2.v0(out.toByteArray());
                // The second size argument is 110 divided by ratio. For example, a ratio of 2
                // gives 110 and 55.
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

            // The prompt is added only when the bundled logo stands in for a missing farm logo. It
            // goes below that image.
            if(bmp == null)
                addParagraph("Set farm's logo under app settings!");

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * This method has no try, so it throws NullPointerException if writeReport has not created
     * document.
     */
    public void setDocumentInfo(String title, String author, String subject){
        document.k(title);
        document.j(author);
        document.f(subject);
    }

    /**
     * Uses writer, so writeReport must have succeeded. Failures are only logged.
     */
    public void addWebsiteFooter(){
        try {
            l_2.W(writer.a0(), 1, new j9.j0_2("www.farm-reports.example"), 110,30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    public void addTitle(String title, String description, String date){

        try {
            // A fresh empty section holds the three title lines. Later addElement calls also land
            // here until another method replaces currentSection.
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
    
    /**
     * If writeReport never ran, both reportFile and uri are null and this does nothing.
     */
    public void openReport(Activity activity){

        if(reportFile != null){
            if(reportFile.exists()){
                // The authority is the package name plus ".provider". It must match a FileProvider
                // declared for the app, or getUriForFile throws.
                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", reportFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, "application/pdf");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // The dialog shows only when no app can open a PDF.
                    showReportReadyDialog(activity);
                }
            }else
                FarmUtils.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
        }else if (uri != null){

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/pdf");
            try {
                activity.startActivity(intent);
                try {
                    // The stream is closed after the viewer is started, whether or not it could be
                    // started.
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

    /**
     * Each row holds exactly two values. Headers longer than two throw
     * ArrayIndexOutOfBoundsException; the catch logs it, and the table is never added. Headers
     * shorter than two drop the total column.
     */
    public void addSummaryTable(String[] headers, String field, String planting, String date, String treatmentType) {
        try {

            // Section paragraph that holds the table
            currentSection = new i0_2();
            currentSection.b0(textFont);

            n2_2 table = new n2_2(headers.length);
            table.y0(100);
            table.v0(20);

            //Title
            j2 cellTitle = new j2(new j0_2("Summary", titleFont));
            cellTitle.C0(2);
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

            // Add table rows to table: every treatment type, or only the selected one
            if (TreatmentType.DEFAULT.name().equals(treatmentType)) {
                for (TreatmentType tt : TreatmentType.values()) {
                    if (TreatmentType.DEFAULT.name().equals(tt.name())) continue;

                    String row[] = {tt.toString(), "" + treatmentAdapter.getTreatmentsTotal(field, planting, date, tt.name())};
                    for (int i = 0; i < headers.length; i++) {
                        j2 cell = new j2(new j0_2(row[i]));
                        cell.F0(0);
                        cell.H0(4f);
                        table.a(cell);
                    }
                }
            } else {
                // Any other value gives one row for that type alone. The type name is passed
                // through unchanged to getTreatmentsTotal.
                String row[] = {FarmUtils.parseInputCategory(treatmentType).toString(), "" + treatmentAdapter.getTreatmentsTotal(field, planting, date, treatmentType)};
                for (int i = 0; i < headers.length; i++) {
                    j2 cell = new j2(new j0_2(row[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            currentSection.add(table);
            document.c(currentSection);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void addRecordsTable(String[] headers, Cursor cursor) {
        try {

            // The eight widths must match the eight values in each row and the header count. The
            // 8, 7 and 1 passed to the cells below follow the same count.
            float[] columnWidths = {12f, 10f, 20f, 20f, 15f, 7f, 7f, 15f}; // <-- relative width of each column

            // Section paragraph that holds the table
            currentSection = new j9.i0_2();
            currentSection.b0(textFont);

            n2_2 table = new n2_2(headers.length);
            table.y0(100);
            table.v0(20);
            table.z0(columnWidths); // <-- this is where you set your custom widths

            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();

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
            Cursor field;
            String fieldName;
            String fieldID;
            String plantingName;
            String plantingID;
            // The count is read before iterating and drives the Total row below.
            int total = cursor.getCount();
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                String product = cursor.getString(cursor.getColumnIndexOrThrow("product_used"));
                String amount = cursor.getString(cursor.getColumnIndexOrThrow("amount"));
                fieldID = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
                plantingID = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

                // A null field cursor leaves the name empty. A non-null one is closed here after
                // the name is read.
                field = fieldAdapter.getField(fieldID);
                fieldName = "";
                if (field != null) {
                    fieldName = field.getString(field.getColumnIndexOrThrow("name"));
                    FarmUtils.closeCursor(field);
                }

                plantingName = "";
                // A blank planting id skips the lookup and leaves the planting name empty.
                if (!FarmUtils.isBlank(plantingID)) {
                    Cursor planting = plantingAdapter.getPlanting(plantingID);
                    if (planting != null) {
                        plantingName = plantingAdapter.buildModelInstance(planting).getName();
                    }
                    FarmUtils.closeCursor(planting);
                }

                // The order is date, type, field, planting, product, amount, status, notes, and it
                // must line up with headers. More than eight headers throws inside the catch, and
                // the table is lost.
                String row[] = {date, FarmUtils.parseInputCategory(type).toString(), fieldName, plantingName, product, amount + "", FarmUtils.parseTaskStatus(status).toString(), cursor.getString(cursor.getColumnIndexOrThrow("notes"))};

                for (int i = 0; i < headers.length; i++) {
                    j2 cell = new j2(new j0_2(row[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }

            }

            // The Total row appears only for two or more records. One record or none gets no
            // total.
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
            // The caller's cursor is closed only when the whole table was built.
            FarmUtils.closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void writeReport() {
        createOutputFile();
        try {
            document = new j9.k_2(h0_2.k.R());

            PageEventListener event = new PageEventListener();

            // Matches the branch in createOutputFile: the MediaStore stream on Q and later,
            // otherwise a new stream on reportFile.
            writer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? q3_2.h0(document, outputStream) : q3_2.h0(document, new FileOutputStream(reportFile));

            writer.K0(event);
            document.a();

        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

}

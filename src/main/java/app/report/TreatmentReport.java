/*
 * Produces a landscape A4 PDF of crop treatments with iText, containing a summary of treatment
 * totals per type and a detailed records table, then opens it in a PDF viewer. writeReport comes
 * first. It picks a MediaStore Downloads entry on Android 10 and later, or a file under the public
 * Downloads folder on older versions, and opens the shared Document and PdfWriter. The content
 * methods append to that document, several through the currentSection paragraph, and the records
 * table looks up field and planting names through their adapters. closeDocument then completes the
 * file, and openReport hands it to a viewer or shows a dialog.
 */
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

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class TreatmentReport {
    /**
     * Null on older Android, and also cleared when the stream cannot be opened, so openReport then
     * skips the MediaStore branch.
     */
    Uri uri;
    /**
     * Stream into the MediaStore entry that the PdfWriter writes through on Android 10 and later;
     * openReport closes it once the viewer or the dialog has been launched.
     */
    OutputStream outputStream;
    /**
     * Style 1 is Font.BOLD, so all five fonts are bold Times Roman and differ only in size and,
     * for dateFont, colour.
     */
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, 1);
    private Font headingFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, 1);
    private Font textFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, 1);
    private Font captionFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, 1);
    private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, 1, BaseColor.PINK);
    /**
     * Target file before Android 10; it stays null on newer versions, which is how openReport
     * picks between FileProvider and the MediaStore uri.
     */
    private File reportFile;
    /**
     * Paragraph under construction; addElement appends to it, so addTitle, addParagraph or a table
     * method must have set it first.
     */
    private Paragraph currentSection;
    private Document document;
    private Context context;
    /**
     * Created in writeReport; addWebsiteFooter draws on its direct content.
     */
    PdfWriter writer;
    /**
     * Adapter from getInstance, taken once here and used by addSummaryTable for per-type totals.
     */
    TreatmentAdapter treatmentAdapter;

    public TreatmentReport(Context context) {
        treatmentAdapter = TreatmentAdapter.getInstance();
        this.context = context;
    }

    /**
     * On Android 10 and later this inserts a Downloads row under Download/My_Crop_Manager named
     * with a timestamp and opens a stream to it. A null insert result makes requireNonNull throw
     * NullPointerException, which writeReport does not catch, because it calls this outside its
     * try. Earlier versions only build the File path, and writeReport's FileOutputStream creates
     * the file.
     */
    private void createOutputFile(){

        /*Scoped Directory/ Storage*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Treatment_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");

            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Removes the row that was just inserted so no empty Downloads entry is left when
                // its stream cannot be opened.
                resolver.delete(uri, null, null);
                uri = null;
            }
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");

            // mkdir creates only the My_Crop_Manager folder, not missing parents, and its result
            // is not checked.
            if (!folder.exists())
                folder.mkdir();

            reportFile = new File(folder, "Treatment_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Called from the show listener because getButton returns null before the dialog is shown. It
     * colours the positive button and its text and sets margins of 20 pixels on each side.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialog) {
        Button yesButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        yesButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        yesButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.setMargins(20, 0, 20, 0);

        yesButton.setLayoutParams(positiveButtonLL);
    }

    /**
     * Fallback when no app handles ACTION_VIEW for application/pdf: it tells the user the report
     * was generated instead of opening it.
     */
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
     * Replaces currentSection with a centred paragraph (alignment 1) with 5 points of spacing
     * above and below and adds it straight to the document. Errors are logged only.
     */
    public void addParagraph(String sectionAttribute){
        try {
            currentSection = new Paragraph(sectionAttribute, textFont);
            currentSection.setSpacingBefore(5);
            currentSection.setSpacingAfter(5);
            currentSection.setAlignment(1);
            document.add(currentSection);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Appends a centred paragraph to currentSection only; it reaches the PDF when currentSection
     * is added to the document, as addTitle does.
     */
    public void addElement(Paragraph sectionAttribute){
        sectionAttribute.setAlignment(1);
        currentSection.add(sectionAttribute);
    }

    /**
     * Adds the logo from settings, or the bundled logo_report drawable followed by a hint
     * paragraph when FarmUtils.loadLogoBitmap returns null. Both are re-encoded to PNG bytes,
     * because iText's Image is built from encoded image data.
     */
    public void addLogo(){

        try {
            // Fetched on every call but used only by the fallback branch; a non-bitmap drawable
            // makes the cast throw into the catch below.
            BitmapDrawable bmd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap bmp = FarmUtils.loadLogoBitmap(context);
            Image image = null;
            if(bmp != null){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                image = Image.getInstance(out.toByteArray());
                // Keeps the aspect ratio at 110 points wide: a 300 by 100 image gives ratio 3.0
                // and is drawn 110 by about 36.7.
                float ratio = image.getWidth() / image.getHeight();
                image.scaleAbsolute(110, 110 / ratio);
            }else {
                Bitmap bitmap = bmd.getBitmap();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The bundled logo is added at its own size, without scaling.
                image = Image.getInstance(out.toByteArray());
            }

            image.setAlignment(1);
            document.add(image);

            if(bmp == null)
                addParagraph("Set farm's logo under app settings!");

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Writes PDF metadata into document, which exists only after writeReport.
     */
    public void setDocumentInfo(String title, String author, String subject){
        document.addTitle(title);
        document.addSubject(author);
        document.addCreator(subject);
    }

    /**
     * Draws the text centred at x 110, y 30 points from the lower-left corner of the current page
     * only, unrotated.
     */
    public void addWebsiteFooter(){
        try {
            ColumnText.showTextAligned(writer.getDirectContent(), 1, new Phrase("www.farm-reports.example"), 110,30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Builds a new currentSection with title, description and a date line via addElement, sets 30
     * points of spacing above, and adds the finished block to the document in one step.
     */
    public void addTitle(String title, String description, String date){

        try {
            currentSection = new Paragraph();
            addElement(new Paragraph(title, titleFont));
            addElement(new Paragraph(description, headingFont));
            addElement(new Paragraph("Date: " + date, dateFont));
            currentSection.setSpacingBefore(30);
            document.add(currentSection);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }
    
    /**
     * Call after closeDocument so the file is complete. Older versions share the file through
     * FileProvider with a read grant, and the authority must be the package name plus .provider.
     * Newer versions pass the MediaStore uri. With neither target available, nothing happens.
     */
    public void openReport(Activity activity){

        if(reportFile != null){
            if(reportFile.exists()){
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
                activity.startActivity(intent);
                // Closed on both outcomes: here after a viewer starts, and in the catch after the
                // dialog is shown.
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

    /**
     * Completes the PDF; iText's Document.close also closes the PdfWriter so the remaining file
     * structure is written.
     */
    public void closeDocument() {
        document.close();
    }

    /**
     * Expects two headers, a type label and a total: the title spans 2 columns and each row array
     * has two entries. The field, planting and date filters go unchanged to getTreatmentsTotal for
     * every row. No widths are set, so the two columns share the page width equally.
     */
    public void addSummaryTable(String[] headers, String field, String planting, String date, String treatmentType) {
        try {

            // Section paragraph that holds the table
            currentSection = new Paragraph();
            currentSection.setFont(textFont);

            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20);

            //Title
            PdfPCell cellTitle = new PdfPCell(new Phrase("Summary", titleFont));
            cellTitle.setColspan(2);
            cellTitle.setMinimumHeight(30);
            cellTitle.setHorizontalAlignment(0);
            cellTitle.setPadding(4f);
            table.addCell(cellTitle);

            // Add table headings to table
            for (String s : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(s, headingFont));
                cell.setPadding(4f);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Add table rows to table: every treatment type, or only the selected one
            if (TreatmentType.DEFAULT.name().equals(treatmentType)) {
                for (TreatmentType tt : TreatmentType.values()) {
                    // DEFAULT gets no row of its own, so every other constant appears exactly
                    // once, each with its own total.
                    if (TreatmentType.DEFAULT.name().equals(tt.name())) continue;

                    String row[] = {tt.toString(), "" + treatmentAdapter.getTreatmentsTotal(field, planting, date, tt.name())};
                    for (int i = 0; i < headers.length; i++) {
                        PdfPCell cell = new PdfPCell(new Phrase(row[i]));
                        cell.setHorizontalAlignment(0);
                        cell.setPadding(4f);
                        table.addCell(cell);
                    }
                }
            } else {
                // The label here comes from FarmUtils.parseInputCategory, whereas the loop above
                // uses the enum's toString.
                String row[] = {FarmUtils.parseInputCategory(treatmentType).toString(), "" + treatmentAdapter.getTreatmentsTotal(field, planting, date, treatmentType)};
                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(row[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            currentSection.add(table);
            document.add(currentSection);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Expects eight headers: columnWidths, the title colspan and the row array each have eight
     * entries, and setWidths rejects a width array whose length differs from the column count.
     * Each record costs one field query and, when it has a planting id, one planting query.
     */
    public void addRecordsTable(String[] headers, Cursor cursor) {
        try {

            float[] columnWidths = {12f, 10f, 20f, 20f, 15f, 7f, 7f, 15f}; // <-- relative width of each column

            // Section paragraph that holds the table
            currentSection = new Paragraph();
            currentSection.setFont(textFont);

            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20);
            table.setWidths(columnWidths); // <-- this is where you set your custom widths

            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();

            //Title
            PdfPCell cellTitle = new PdfPCell(new Phrase("Records", titleFont));
            cellTitle.setColspan(8);
            cellTitle.setMinimumHeight(30);
            cellTitle.setHorizontalAlignment(0);
            cellTitle.setPadding(4f);
            table.addCell(cellTitle);

            // Add table headings to table
            for (String s : headers) {
                PdfPCell cell = new PdfPCell(new Phrase(s, headingFont));
                cell.setPadding(4f);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Add table rows to table
            Cursor field;
            String fieldName;
            String fieldID;
            String plantingName;
            String plantingID;
            // getCount covers the whole cursor, whatever its position; the total row uses it.
            int total = cursor.getCount();
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                String product = cursor.getString(cursor.getColumnIndexOrThrow("product_used"));
                String amount = cursor.getString(cursor.getColumnIndexOrThrow("amount"));
                fieldID = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
                plantingID = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

                // A null lookup result leaves the field cell empty. Otherwise the name is read at
                // the cursor's current position, and the cursor is closed right away.
                field = fieldAdapter.getField(fieldID);
                fieldName = "";
                if (field != null) {
                    fieldName = field.getString(field.getColumnIndexOrThrow("name"));
                    FarmUtils.closeCursor(field);
                }

                plantingName = "";
                // A blank planting id skips the query and leaves the planting cell empty;
                // otherwise the name comes from the model built from the planting cursor.
                if (!FarmUtils.isBlank(plantingID)) {
                    Cursor planting = plantingAdapter.getPlanting(plantingID);
                    if (planting != null) {
                        plantingName = plantingAdapter.buildModelInstance(planting).getName();
                    }
                    FarmUtils.closeCursor(planting);
                }

                // Column order: date, treatment category, field, planting, product, amount, task
                // status, notes. The amount is already a string, so it passes through unchanged.
                String row[] = {date, FarmUtils.parseInputCategory(type).toString(), fieldName, plantingName, product, amount + "", FarmUtils.parseTaskStatus(status).toString(), cursor.getString(cursor.getColumnIndexOrThrow("notes"))};

                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(row[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }

            }

            // Drawn only for two or more records. With 4 rows it adds a grey Total cell spanning 7
            // columns and a cell holding 4, which together fill all 8 columns.
            if (total > 1) {
                PdfPCell cellTotalTitle = new PdfPCell(new Phrase("Total", headingFont));
                cellTotalTitle.setColspan(7);
                cellTotalTitle.setHorizontalAlignment(0);
                cellTotalTitle.setBackgroundColor(BaseColor.GRAY);
                cellTotalTitle.setPadding(4f);
                table.addCell(cellTotalTitle);
                PdfPCell valueTotal = new PdfPCell(new Phrase(total + "", headingFont));
                valueTotal.setColspan(1);
                valueTotal.setHorizontalAlignment(0);
                valueTotal.setBackgroundColor(BaseColor.GRAY);
                valueTotal.setPadding(4f);
                table.addCell(valueTotal);
            }

            table.setComplete(true);
            currentSection.add(table);
            document.add(currentSection);
            // Only the success path closes the records cursor; the catch below logs and nothing
            // more.
            FarmUtils.closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Must run before any content call. It prepares the output target and creates a Document on a
     * rotated, landscape A4 page. It binds a PdfWriter to the MediaStore stream or to a
     * FileOutputStream on reportFile, attaches PageEventListener, and opens the document.
     * Exceptions inside the try are only logged.
     */
    public void writeReport() {
        createOutputFile();
        try {
            document = new Document(PageSize.A4.rotate());

            PageEventListener event = new PageEventListener();

            writer = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? PdfWriter.getInstance(document, outputStream) : PdfWriter.getInstance(document, new FileOutputStream(reportFile));

            writer.setPageEvent(event);
            document.open();

        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

}

/*
 * Builds a landscape A4 PDF of planting records with iText and hands it to a PDF viewer.
 * writeReport must run first. It picks the output target: a MediaStore Downloads entry on Android
 * 10 and later, or a file in the public Downloads folder before that. It then creates the shared
 * Document and PdfWriter and opens the document. The add methods append content to that document,
 * several of them by building it in currentSection first. closeDocument completes the PDF, and
 * openReport then opens a viewer or falls back to a dialog; before writeReport, document and
 * writer are null, so calls that use them fail.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.zallevex.crop_manager.R;

import app.helper.FarmUtils;
import app.helper.PageEventListener;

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

public class PlantingReport {
    /**
     * Set only on Android 10 and later; openReport uses it when reportFile is null.
     */
    Uri uri;
    /**
     * Stream into the MediaStore entry that the PdfWriter writes through on Android 10 and later;
     * openReport closes it after launching the viewer or the dialog.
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
     * tells the two storage paths apart.
     */
    private File reportFile;
    /**
     * Paragraph under construction; addElement appends to it, so addTitle, addParagraph or
     * addRecordsTable must have set it first.
     */
    private Paragraph currentSection;
    private Document document;
    private Context context;
    /**
     * Created in writeReport; addWebsiteFooter draws on its direct content.
     */
    PdfWriter writer;

    /**
     * The context supplies resources, the ContentResolver and the FileProvider lookup.
     */
    public PlantingReport(Context context) {
        this.context = context;
    }

    /**
     * On Android 10 and later this inserts a Downloads row under Download/My_Crop_Manager with a
     * timestamped name and opens a stream to it. A null insert result makes requireNonNull throw
     * NullPointerException, which is not caught here or in writeReport, since that call sits
     * outside its try. Earlier versions only build the File path, and the FileOutputStream in
     * writeReport creates the file.
     */
    private void createOutputFile(){

        /*Scoped Directory/ Storage*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Planting_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");

            uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);

            try {
                outputStream = resolver.openOutputStream(Objects.requireNonNull(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            File folder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");

            // mkdir creates only the My_Crop_Manager folder itself, not missing parents, and its
            // result is not checked.
            if (!folder.exists())
                folder.mkdir();

            reportFile = new File(folder, "Planting_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
        }
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Called from the show listener because getButton returns null until the dialog has been
     * shown. The margins are pixels, 20 on each side of the positive button.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialog) {
        View yesButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        yesButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));

        LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        positiveButtonLL.setMargins(20, 0, 20, 0);

        yesButton.setLayoutParams(positiveButtonLL);
    }

    /**
     * Fallback when no installed app handles ACTION_VIEW for application/pdf: it tells the user
     * the report was generated instead of opening it.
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
     * Replaces currentSection with a new centred paragraph (alignment 1) with 5 points of spacing
     * above and below, and adds it straight to the document. Failures are logged and swallowed.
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
     * Appends a centred paragraph to currentSection without touching the document. The content
     * reaches the PDF only when currentSection itself is added, as addTitle does after its three
     * calls.
     */
    public void addElement(Paragraph sectionAttribute){
        sectionAttribute.setAlignment(1);
        currentSection.add(sectionAttribute);
    }

    /**
     * Adds the logo from settings, or the bundled logo_report drawable plus a hint paragraph when
     * FarmUtils.loadLogoBitmap returns null. Either bitmap is re-encoded to PNG bytes, because
     * iText's Image is built from encoded image data.
     */
    public void addLogo(){

        try {
            // Loaded on every call, though only the fallback branch uses it; a non-bitmap drawable
            // would make the cast throw, and the catch below would log it.
            BitmapDrawable bmd = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap bmp = FarmUtils.loadLogoBitmap(context);
            Image image = null;
            if(bmp != null){
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The quality argument is ignored for PNG, which is lossless.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                image = Image.getInstance(out.toByteArray());
                // Scales to 110 points wide and keeps the aspect ratio: a 400 by 200 image gives
                // ratio 2.0 and ends up 110 by 55.
                float ratio = image.getWidth() / image.getHeight();
                image.scaleAbsolute(110, 110 / ratio);
            }else {
                Bitmap bitmap = bmd.getBitmap();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The bundled logo is added at its own size, unscaled.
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
     * Writes PDF metadata; document exists only after writeReport, so call this afterwards.
     */
    public void setDocumentInfo(String title, String author, String subject){
        document.addTitle(title);
        document.addSubject(author);
        document.addCreator(subject);
    }

    /**
     * Draws the text centred (alignment 1) at x 110, y 30 points from the page's lower-left
     * corner, unrotated, on the current page only; later pages get it only if this is called
     * again.
     */
    public void addWebsiteFooter(){
        try {
            ColumnText.showTextAligned(writer.getDirectContent(), 1, new Phrase("www.farm-reports.example"), 110,30, 0);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Starts a fresh currentSection, fills it with title, description and a date line through
     * addElement, sets 30 points above it, and only then adds the whole block to the document.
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
     * Call after closeDocument so the file is complete. Files from before Android 10 are shared
     * through FileProvider with a read grant, and the authority must be the package name plus
     * .provider. On newer versions the MediaStore uri is passed directly. If neither target
     * exists, nothing happens.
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
                // The stream is closed whether or not a viewer started: here on success and in the
                // catch below otherwise.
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
     * Completes the PDF; iText's Document.close also closes the PdfWriter so the file's remaining
     * structure gets written.
     */
    public void closeDocument() {
        document.close();
    }

    /**
     * Expects eight headers: columnWidths, the title colspan and the row array all have eight
     * entries, and setWidths rejects a width array whose length differs from the column count.
     * Rows are read from the cursor's current position onward, so a fresh cursor yields every row.
     */
    public void addRecordsTable(String[] headers, Cursor cursor) {
        try {

            float[] columnWidths = {20f, 12f, 10f, 10f, 10f, 10f, 10f, 15f}; // <-- relative width of each column

            // Section paragraph that holds the table
            currentSection = new Paragraph();
            currentSection.setFont(textFont);

            PdfPTable table = new PdfPTable(headers.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20);
            table.setWidths(columnWidths); // <-- this is where you set your custom widths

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
            String fieldName;
            String plantingName;
            String plantedDate;
            String unit;
            String notes;
            String status;
            // getCount covers the whole cursor regardless of its position; only the total row uses
            // it.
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

                // Column order: planting (field), planted date, planted, estimated yield,
                // harvested, harvest unit, crop status, notes. The three numbers go through
                // FarmUtils.formatFloat, and the unit and status through the FarmUtils parsers and
                // toString.
                String row[] = {plantingName + " (" + fieldName + ")", plantedDate, FarmUtils.formatFloat(planted) + "", FarmUtils.formatFloat(estimated) + "", FarmUtils.formatFloat(harvested) + "", FarmUtils.parseQuantityUnit(unit).toString(), FarmUtils.parseCropStatus(status).toString(), notes};

                for (int i = 0; i < headers.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(row[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }

            }

            // Drawn only for two or more records. With 3 rows it adds a grey Total cell spanning 7
            // columns and a cell holding 3, which together fill the 8 columns.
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
            // The caller's cursor is closed here, or in the catch when an exception occurred.
            FarmUtils.closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
            FarmUtils.closeCursor(cursor);
        }
    }

    /**
     * Must run before any content call. It prepares the output target and creates a Document on a
     * rotated A4 page, which makes it landscape. It binds a PdfWriter to the MediaStore stream or
     * to a FileOutputStream on reportFile, attaches PageEventListener, and opens the document.
     * Exceptions inside the try are only logged, which can leave document or writer unusable.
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

    /**
     * Moves any later content onto a new page of the open document.
     */
    public void newPage() {
        document.newPage();
    }

}

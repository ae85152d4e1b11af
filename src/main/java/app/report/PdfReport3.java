/*
 * Builds a landscape A4 harvest report as a PDF with iText, and then hands it to a PDF viewer.
 * generate() must run first: it picks the output target through prepareOutput(), creates the
 * document and writer, and opens the document. The add* methods then append logo, title, text and
 * tables. closeDocument() finishes the file, and openReport() views it. From Android Q onward the
 * bytes go through a MediaStore Downloads entry (outputUri/outputStream); on older versions they
 * go to a File under the public Downloads/My_Crop_Manager folder (reportFile). Most methods log
 * exceptions instead of throwing them, so a failed step silently leaves that content out.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.zallevex.crop_manager.db.adapter.HarvestAdapter;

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

import model.Harvest;

import app.helper.FarmUtils;
import app.helper.PageEventListener;

public class PdfReport3 {

    private Context context;
    /**
     * Null until generate() runs, so any add* call made before generate() fails with an exception
     * that is caught and logged.
     */
    private Document document;
    /**
     * Set only by the pre-Q branch of prepareOutput(); openReport() checks it first to choose the
     * legacy viewing path.
     */
    private File reportFile;
    /**
     * MediaStore row for the report on Q and later; reset to null when its stream cannot be
     * opened, which makes openReport() skip the MediaStore branch.
     */
    Uri outputUri;
    OutputStream outputStream;
    /**
     * The paragraph currently being built; addElement() appends to whichever paragraph was
     * assigned here last.
     */
    private Paragraph paragraph;
    /**
     * Kept after generate() so addFooter() can draw on the current page's direct content.
     */
    PdfWriter writer;

    /**
     * Style 1 is iText's bold flag, so each report font is bold Times Roman, at sizes from 14 to
     * 20 points.
     */
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN,17, 1);

    private Font headerFont = new Font(Font.FontFamily.TIMES_ROMAN,15, 1);

    private Font normalFont = new Font(Font.FontFamily.TIMES_ROMAN,15, 1);

    private Font smallFont = new Font(Font.FontFamily.TIMES_ROMAN,14, 1);

    /**
     * Pink 20 pt bold, used for the "Date:" line in addTitle().
     */
    private Font monoBoldFont = new Font(Font.FontFamily.TIMES_ROMAN,20, 1, BaseColor.PINK);

    /**
     * Singleton used by addAdapterTable() to turn each cursor row into a Harvest model.
     */
    HarvestAdapter harvestAdapter;


    public PdfReport3 (Context context) {
        harvestAdapter = HarvestAdapter.getInstance();
        this.context = context;
    }

    /**
     * Chooses where the PDF bytes will go, and does so before the writer exists; each call builds
     * a fresh timestamped file name.
     */
    private void prepareOutput() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, "Harvest_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
            contentValues.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
            // Places the file in Downloads/My_Crop_Manager through the relative path, so no
            // storage permission or mkdir is needed on this branch.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");
            //Insert through ContentProvider, the resolver
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                // If insert returned null, this throws NullPointerException, which the
                // FileNotFoundException catch below does not handle, so it propagates out of
                // prepareOutput() and out of generate().
                Objects.requireNonNull(outputUri);
                outputStream = resolver.openOutputStream(outputUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Removes the pending Downloads row so that no empty entry stays visible once its
                // stream could not be opened.
                resolver.delete(outputUri, null, null);
                outputUri = null;
            }
        }
        else {
            File pdfFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");
            if (!pdfFolder.exists()) {
                // mkdir creates only the last folder level and its result is ignored; if creation
                // fails, the FileOutputStream in generate() throws and that error is only logged.
                pdfFolder.mkdir();
            }
            // Only the path is built here; the file itself is created when generate() opens a
            // FileOutputStream on it.
            reportFile = new File(pdfFolder, "Harvest_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
        }
    }

    /**
     * Static target of the positive button's lambda; cancelling simply dismisses the dialog.
     */
    private static void cancelDialog (DialogInterface dialogInterface, int id) {
        dialogInterface.cancel();
    }
    /**
     * Restyles the positive button with the theme colour and 20 px side margins; it runs from the
     * show listener because the button exists only after show().
     */
    private static void setButtonPropAfterShow(Activity activity, DialogInterface dialog) {
        AlertDialog alertDialog = (AlertDialog) dialog;
        View positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20 , 0 , 20, 0); //left, top, right, bottom
        positiveButton.setLayoutParams(layoutParams);
    }
    /**
     * Fallback shown by openReport() when no installed app can handle ACTION_VIEW for a PDF; the
     * message string is passed through FarmUtils.fromHtml, so it may contain HTML markup.
     */
    private void invokeAlertDialog (Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_report_generated));
        String message = activity.getString(R.string.message_report_generated);
        builder.setMessage(FarmUtils.fromHtml(message));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.okay,
                (dialog, id) -> PdfReport3.cancelDialog(dialog, id));
        //AlertDialog's buttons are null until after .show()
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog ->  PdfReport3.setButtonPropAfterShow (activity, dialog));
        alertDialog.show();
    }
    /**
     * Replaces this.paragraph, so a later addElement() call appends to this paragraph rather than
     * to an earlier one. Alignment 1 is iText's centre alignment.
     */
    public void addParagraph (String text) {
        try{
            this.paragraph = new Paragraph(text, normalFont);
            this.paragraph.setSpacingBefore(5);
            this.paragraph.setSpacingAfter(5);
            this.paragraph.setAlignment(1);
            this.document.add(this.paragraph);
        } catch (Exception e){
            Log.e("addParagraph", e.toString());
        }
    }
    /**
     * Requires this.paragraph to be non-null and does not add anything to the document; the caller
     * must add the container itself, as addTitle() does.
     */
    public void addElement (Paragraph paragraph) {
        paragraph. setAlignment(1);
        this.paragraph.add(paragraph);
    }

    /**
     * Uses the farm logo from FarmUtils.loadLogoBitmap() when present. Otherwise it falls back to
     * the bundled logo_report drawable and adds a hint paragraph under it. Both bitmaps are
     * re-encoded as PNG bytes because iText's Image is built from encoded image data.
     */
    public void addLogo () {
        try{
            // This cast runs even when a farm logo exists, so the resource must be a bitmap
            // drawable or the whole logo step is skipped with only a log entry.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap bitmap = FarmUtils.loadLogoBitmap(context);
            Image image;
            if (bitmap != null){
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
                float desiredWidth = 110;
                // aspectRatio is getWidth() divided by getHeight(), and the height is 110 divided by that. For
                // example, a ratio of 2 gives 110 x 55. The fallback logo is added without this
                // resizing.
                float aspectRatio = image.getWidth() / image.getHeight();
                float desiredHeight = desiredWidth / aspectRatio;
                image.scaleAbsolute(desiredWidth, desiredHeight);
            }else {
                Bitmap bap = bitmapDrawable.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
            }
            image.setAlignment(1);
            this.document.add(image);
            if (bitmap == null) {
                // Added after the image, so the hint appears directly below the fallback logo.
                addParagraph("Set farm's logo under app settings!");
            }
        } catch (Exception e){
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Writes PDF metadata into the document, which must already exist, so call this only after
     * generate().
     */
    public void setDocumentInfo (String title , String author, String subject) {
        this.document.addTitle(title);
        this.document.addSubject(author);
        this.document.addCreator(subject);
    }
    /**
     * Draws outside the normal flow at absolute coordinates (x 110, y 30 points from the
     * bottom-left corner), centred on x, and only on the page that is current at call time; it
     * does not take layout space.
     */
    public void addFooter () {
        try {
            ColumnText.showTextAligned(this.writer.getDirectContent(), 1, new Phrase("www.farmreports.example"), 110, 30, 0);
        } catch (Exception e){
            Log.e("addParagraph", e.toString());
        }
    }
    /**
     * Groups title, subtitle and date as nested centred paragraphs inside one container; the 30 pt
     * spacing before it separates the group from the logo or text above.
     */
    public void addTitle (String title, String subTitle, String date) {
        try {
            String dateStr = "Date: " + date;

            this.paragraph = new Paragraph();
            addElement(new Paragraph(title, titleFont));
            addElement(new Paragraph(subTitle, headerFont));
            addElement(new Paragraph (dateStr, monoBoldFont));
            this.paragraph.setSpacingBefore(30);
            this.document.add(this.paragraph);
        } catch (Exception e){
            Log.e("addTitle", e.toString());
        }
    }
    /**
     * The pre-Q file path takes priority. On Q and later only outputUri is set, so the MediaStore
     * branch runs. If neither is set, nothing happens.
     */
    public void openReport (Activity mAppCompatActivity) {
        if (this.reportFile != null) {
            if (reportFile.exists()) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared by the app, otherwise getUriForFile throws an exception that is not
                // caught here.
                Uri uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider", reportFile);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                // Grants the viewer temporary read access to the content URI; without the grant it
                // could not open the file.
                pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                pdfIntent.setDataAndType(uri, "application/pdf");
                try {
                    mAppCompatActivity.startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    //Report generated alertDialog
                    invokeAlertDialog(mAppCompatActivity);
                }
            } else {
                // Reached when the FileOutputStream never created the file, for example when
                // storage permission was denied.
                FarmUtils.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
            }
        }
        else if (this.outputUri != null) {
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfIntent.setDataAndType(outputUri, "application/pdf");
            try {
                mAppCompatActivity.startActivity(pdfIntent);
                try {
                    // The MediaStore stream is closed on both paths, whether or not a viewer was
                    // found.
                    if (outputStream != null) outputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                //Report generated alertDialog
                invokeAlertDialog(mAppCompatActivity);
                try {
                    if (outputStream != null) outputStream.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }
    /**
     * Closing the iText document writes the remaining page content and the PDF trailer; it must
     * run before openReport(), or the viewer receives an incomplete file.
     */
    public void closeDocument () {
        this.document.close();
    }

    /**
     * Builds the harvest table by reading columns by name from the cursor. The title row spans 11
     * columns and the footer spans 7 + 1 + 3 = 11, so the income total lands in column 8, under
     * the income values (rows index 7). Each row supplies eleven values; an exception anywhere
     * drops the whole table, leaving only a log entry.
     */
    public void addCursorTable (String[] colArray, Cursor cursor) {
        try {
            this.paragraph = new Paragraph();
            paragraph.setFont(normalFont);
            int numColumns = colArray.length;
            PdfPTable table = new PdfPTable(numColumns);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20);

            //Table title
            String tableTitle = "Harvest Records";
            PdfPCell title = new PdfPCell(new Phrase (tableTitle, this.titleFont));
            title.setColspan(11);
            title.setMinimumHeight(30f);
            title.setHorizontalAlignment(0);
            title.setPadding(4);
            table.addCell(title);

            //Headers
            int i = 0;
            while (i < numColumns) {
                PdfPCell header = new PdfPCell(new Phrase(colArray[i], headerFont));
                header.setPadding(4);
                header.setBackgroundColor(BaseColor.MAGENTA);
                header.setHorizontalAlignment(0);
                table.addCell(header);
                i++;
            }
            //Data
            double total = 0;
            // Counted before iterating, so the footer reports every row in the cursor, including
            // rows before a cursor position that was already advanced.
            int count = cursor.getCount();

            // moveToNext starts from the cursor's current position; a freshly queried cursor sits
            // before the first row, so all rows are read.
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column name,
                // which skips the table but still closes the cursor in finally.
                String cropName = cursor.getString(cursor.getColumnIndexOrThrow("crop_name"));
                String variety = cursor.getString(cursor.getColumnIndexOrThrow("crop_variety_name"));
                String qtyUnit = cursor.getString(cursor.getColumnIndexOrThrow("harvest_unit"));
                String harvestDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                float harvestTotal = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
                double harvestIncome = cursor.getDouble(cursor.getColumnIndexOrThrow("amount_income"));
                float harvestRejected = cursor.getFloat(cursor.getColumnIndexOrThrow("amount_rejected"));
                double unitCost = cursor.getDouble(cursor.getColumnIndexOrThrow("unit_cost"));
                String batchNo = cursor.getString(cursor.getColumnIndexOrThrow("batch_no"));
                String harvestState = cursor.getString(cursor.getColumnIndexOrThrow("harvest_final"));
                String notes = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

                // Every income is summed, but cells show "-" for values of zero or below; for
                // example, incomes 120.5 and 0 give a total of 120.5 while the second row shows
                // "-".
                total += harvestIncome;
                String[] rows = {harvestDate, cropName, variety, FarmUtils.formatFloat(harvestTotal) + "", FarmUtils.formatFloat(harvestRejected) + "",
                        FarmUtils.parseQuantityUnit(qtyUnit).toString(),
                        unitCost > 0 ? FarmUtils.formatCurrency(Double.valueOf(unitCost)): "-",
                        harvestIncome > 0 ? FarmUtils.formatCurrency(harvestIncome): "-",batchNo,
                        harvestState,
                        notes};
                int j = 0;
                while (j < numColumns) {
                    // rows has eleven entries, so colArray must not be longer than eleven, or
                    // rows[j] throws and the table is dropped.
                    PdfPCell cell = new PdfPCell(new Phrase(rows[j]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4);
                    table.addCell(cell);
                    ++j;
                }
            }
            //Table footer
            String footer = "Total";
            PdfPCell pdfCell = new PdfPCell(new Phrase(footer, headerFont));
            pdfCell.setColspan(7);
            pdfCell.setHorizontalAlignment(0);
            pdfCell.setBackgroundColor(BaseColor.GRAY);
            pdfCell.setPadding(4);
            table.addCell(pdfCell);

            PdfPCell pdfCell2 = new PdfPCell(new Phrase(FarmUtils.formatCurrency(Double.valueOf(total)) + "", headerFont));
            pdfCell2.setColspan(1);
            pdfCell2.setHorizontalAlignment(0);
            pdfCell2.setBackgroundColor(BaseColor.GRAY);
            pdfCell2.setPadding(4);
            table.addCell(pdfCell2);

            String miscFooter = "Total Harvests = (" + count + ")";
            PdfPCell pdfCell3 = new PdfPCell(new Phrase(miscFooter, headerFont));
            pdfCell3.setColspan(3);
            pdfCell3.setHorizontalAlignment(0);
            pdfCell3.setBackgroundColor(BaseColor.GRAY);
            pdfCell3.setPadding(4);
            table.addCell(pdfCell3);

            // Marks the table as finished before it is added, so iText lays it out in full.
            table.setComplete(true);
            this.paragraph.add(table);
            this.document.add(this.paragraph);

            // The cursor is closed in the finally block, whether or not the table was added.

        } catch (Exception e) {
            Log.e("createTable", e.toString());
        } finally {
            FarmUtils.closeCursor(cursor);
        }
    }

    /**
     * Same layout and footer arithmetic as addCursorTable(), but each row is first mapped to a
     * Harvest model, so column names are resolved inside the adapter instead of here.
     */
    public void addAdapterTable (String[] colArray, Cursor cursor) {
        try {
            this.paragraph = new Paragraph();
            paragraph.setFont(normalFont);
            int numColumns = colArray.length;
            PdfPTable table = new PdfPTable(numColumns);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20);

            //Table title
            String tableTitle = "Harvest Records";
            PdfPCell title = new PdfPCell(new Phrase (tableTitle, this.titleFont));
            title.setColspan(11);
            title.setMinimumHeight(30f);
            title.setHorizontalAlignment(0);
            title.setPadding(4);
            table.addCell(title);

            //Headers
            int i = 0;
            while (i < numColumns) {
                PdfPCell header = new PdfPCell(new Phrase(colArray[i], headerFont));
                header.setPadding(4);
                header.setBackgroundColor(BaseColor.MAGENTA);
                header.setHorizontalAlignment(0);
                table.addCell(header);
                i++;
            }
            //Data
            double total = 0;
            int count = cursor.getCount();

            while (cursor.moveToNext()) {
                // Crop name, variety and harvest unit are read through planting and then crop, so
                // each Harvest must carry a planting with crop and variety, or the table is
                // dropped with a log entry.
                Harvest harvest = harvestAdapter.buildModelInstance(cursor);
                total += harvest.getAmountIncome();
                String[] rows = {harvest.getDate(),
                        harvest.getPlanting().getCrop().getName(), harvest.getPlanting().getCropVariety().getName(),
                        FarmUtils.formatFloat(harvest.getAmount()) + "", FarmUtils.formatFloat(harvest.getAmountRejected()) + "",
                        FarmUtils.parseQuantityUnit(harvest.getPlanting().getCrop().getHarvestUnit()).toString(),
                        harvest.getUnitCost() > 0 ? FarmUtils.formatCurrency(Double.valueOf(harvest.getUnitCost())): "-",
                        harvest.getAmountIncome() > 0 ? FarmUtils.formatCurrency(harvest.getAmountIncome()): "-",
                        harvest.getBatchNo(), harvest.getHarvestFinal(), harvest.getNotes()};
                int j = 0;
                while (j < numColumns) {
                    PdfPCell cell = new PdfPCell(new Phrase(rows[j]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4);
                    table.addCell(cell);
                    ++j;
                }
            }
            //Table footer
            String footer = "Total";
            PdfPCell pdfCell = new PdfPCell(new Phrase(footer, headerFont));
            pdfCell.setColspan(7);
            pdfCell.setHorizontalAlignment(0);
            pdfCell.setBackgroundColor(BaseColor.GRAY);
            pdfCell.setPadding(4);
            table.addCell(pdfCell);

            PdfPCell pdfCell2 = new PdfPCell(new Phrase(FarmUtils.formatCurrency(Double.valueOf(total)) + "", headerFont));
            pdfCell2.setColspan(1);
            pdfCell2.setHorizontalAlignment(0);
            pdfCell2.setBackgroundColor(BaseColor.GRAY);
            pdfCell2.setPadding(4);
            table.addCell(pdfCell2);

            String miscFooter = "Total Harvests = (" + count + ")";
            PdfPCell pdfCell3 = new PdfPCell(new Phrase(miscFooter, headerFont));
            pdfCell3.setColspan(3);
            pdfCell3.setHorizontalAlignment(0);
            pdfCell3.setBackgroundColor(BaseColor.GRAY);
            pdfCell3.setPadding(4);
            table.addCell(pdfCell3);

            table.setComplete(true);
            this.paragraph.add(table);
            this.document.add(this.paragraph);


        } catch (Exception e) {
            Log.e("createTable", e.toString());
        } finally {
            // The cursor is closed whether or not the table was added, so callers must not use it
            // afterwards.
            FarmUtils.closeCursor(cursor);
        }
    }

    /**
     * prepareOutput() runs outside the try, so an exception thrown there reaches the caller
     * instead of being logged.
     */
    public void generate () {
        this.prepareOutput();
        try {
            // A rotated A4 page is landscape, 842 by 595 points, which gives the eleven-column
            // tables room.
            this.document = new Document(PageSize.A4.rotate());
            PageEventListener pageEventListener = new PageEventListener();
            //Use output uri, or file, to create pdfWriter from pdfDoc
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                this.writer = PdfWriter.getInstance(this.document, this.outputStream);
            }else {
                this.writer = PdfWriter.getInstance(this.document, new FileOutputStream(this.reportFile));
            }
            // The page event listener is registered before open() so that it also receives the
            // events of the first page.
            writer.setPageEvent(pageEventListener);
            // The document must be open before any add* call; until then, adding content fails and
            // is only logged.
            this.document.open();
        } catch (Exception e){
            Log.e("createFile", e.toString());
        }
    }
    public void release () {
        // Starts a new page for the following content; iText does not add a page when the current
        // one is still empty.
        this.document.newPage();
    }
}

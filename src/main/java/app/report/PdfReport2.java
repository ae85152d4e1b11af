/*
 * Builds a landscape A4 PDF report with iText and then asks the device to open it in a PDF viewer.
 * generate() must run first: it prepares the output target and opens the shared document. On
 * Android Q and later the target is a MediaStore Downloads entry written through a stream; on
 * older versions it is a file under Downloads/My_Crop_Manager. The addTitle, addLogo, addParagraph
 * and create*Table methods then append content through the shared document and currentElement.
 * closeStream() finishes the document, and openReport() launches a viewer for whichever of
 * outputFile or outputUri was set.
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
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import model.FieldModel;
import model.Planting;

/**
 * Builds PDF reports on fields and plantings and opens the generated file.
 */
public class PdfReport2 {

    /**
     * The fonts are built once in the constructor and all use Times Roman with style 1, which is
     * iText's bold; bodyFont and headingFont are identical at 15 points.
     */
    private Font titleFont;
    private Font headingFont;
    private Font smallFont;
    private Font dateFont;
    private Font bodyFont;
    /**
     * Created by generate(); every content method goes through it, so none of them can work before
     * generate() has run.
     */
    private Document document;
    PdfWriter pdfWriter;
    /**
     * The paragraph that addElement appends to. addParagraph, addTitle and each table method
     * replace it with a new one, so it always belongs to the most recent block.
     */
    private Paragraph currentElement;
    private Context context;
    /**
     * Set only below Android Q; openReport checks it first to choose the file branch.
     */
    private File outputFile;
    /**
     * Set only on Android Q and later, from MediaStore's insert; openReport falls back to it when
     * outputFile is null.
     */
    Uri outputUri;
    /**
     * Opened on Android Q and later and handed to the PdfWriter in generate(); openReport closes
     * it after trying to launch the viewer.
     */
    OutputStream outputStream;
    /**
     * Used by createFieldsByStatusTable to run its own query and by createFieldRecordsTable to
     * turn cursor rows into FieldModel objects.
     */
    private FieldAdapter fieldAdapter;
    PlantingAdapter plantingAdapter;


    /**
     * Only fetches the adapter singletons and prepares fonts; no file or document exists until
     * generate() is called.
     */
    public PdfReport2(Context context) {
        fieldAdapter = FieldAdapter.getInstance();
        plantingAdapter = PlantingAdapter.getInstance();
        this.bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15.0F, 1);
        this.headingFont = new Font(Font.FontFamily.TIMES_ROMAN, 15.0F, 1);
        this.titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17.0F, 1);
        this.smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 14.0F, 1);
        this.dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20.0F, 1, BaseColor.PINK);
        this.context = context;
    }

    /**
     * Sets up the output file (or the MediaStore stream on Android Q onwards) for the writer
     */
    private void createOutputFile() {

        // The same API-level test is repeated in generate(), so the writer gets the stream or the
        // file that this method prepared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            // The display name combines a fixed prefix with FarmUtils.buildFileTimestampName() and
            // a .pdf extension.
            values.put(MediaStore.Downloads.DISPLAY_NAME, "Field_Status_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
            values.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
            // RELATIVE_PATH places the entry in a My_Crop_Manager subfolder of Downloads, the same
            // place the pre-Q branch uses.
            values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");

            // insert returns the content URI of the new Downloads row, and that URI is kept so
            // openReport can pass it to the viewer.
            Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            outputUri = uri;

            // Only FileNotFoundException is caught here; in that case outputStream stays null.
            try {
                Objects.requireNonNull(uri);
                outputStream = resolver.openOutputStream(uri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        } else {

            // Below Q the public Downloads directory is used directly, with a My_Crop_Manager
            // subfolder inside it.
            File sdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");
            // mkdir creates only the last directory level, and its boolean result is not checked.
            if (!sdir.exists()) sdir.mkdir();

            // Only the File object is made here; the file itself comes into being when generate()
            // opens a FileOutputStream on it.
            outputFile = new File(sdir, "Field_Status_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
        }

    }

    /**
     * Its signature matches DialogInterface.OnClickListener so it can serve as the OK button
     * handler; which is not used.
     */
    private static void cancelDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }

    /**
     * Runs from the dialog's OnShowListener, when the dialog has been shown and getButton can
     * return the positive button.
     */
    static private void styleDialogButton(Activity activity, DialogInterface dialogInterface) {

        View positiveButton = ((AlertDialog) dialogInterface)
                .getButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button takes the app's theme_primary colour as its background.
        positiveButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // These margins are in pixels and give the button 20 on its left and right.
        buttonParams.setMargins(20, 0, 20, 0);
        positiveButton.setLayoutParams(buttonParams);
    }

    /**
     * Shown by openReport when no installed activity can handle the PDF view intent. The message
     * text is an HTML string resource that FarmUtils.fromHtml converts.
     */
    private void showReportDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.title_report_generated);
        builder.setMessage(FarmUtils.fromHtml(activity.getString(R.string.message_report_generated)));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.okay,
                (dialog, id) -> cancelDialog(dialog, id));
        AlertDialog alert = builder.create();
        alert.setOnShowListener((dialogInterface) -> styleDialogButton(activity, dialogInterface));
        alert.show();

    }

    /**
     * Adds a centred block of heading text to the document at once. Any failure, including a
     * missing document, is caught and logged under the tag addParagraph.
     */
    public void addParagraph(String text) {
        try {
            // This replaces currentElement, so later addElement calls go into this paragraph,
            // which has already been passed to document.add.
            this.currentElement = new Paragraph(text, this.headingFont);
            // Five points of space above and below keep consecutive paragraphs apart.
            this.currentElement.setSpacingBefore(5.0F);
            this.currentElement.setSpacingAfter(5.0F);
            // Alignment value 1 is iText's centre alignment.
            this.currentElement.setAlignment(1);
            this.document.add(this.currentElement);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Has no try block and needs currentElement to be set, so it must follow addParagraph,
     * addTitle or a table method.
     */
    public void addElement(Paragraph element) {
        // Each appended paragraph is centred, in the same way as addParagraph.
        element.setAlignment(1);
        this.currentElement.add(element);
    }

    // Add logo
    public void addLogo() {

        // Adds a centred logo image at the current position in the document; any failure is caught
        // and logged.
        try {

            Bitmap bitmap;
            Image logoImage;

            // The bundled drawable is loaded and cast to BitmapDrawable on every call, even when a
            // farm logo replaces it.
            BitmapDrawable logoDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);

            // Use the farm's own logo if one is available, otherwise the bundled default
            Bitmap customLogo = FarmUtils.loadLogoBitmap(context);
            if (customLogo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Android ignores the quality setting for PNG because the format is lossless; the
                // bytes are then read back by Image.getInstance.
                customLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                logoImage = Image.getInstance(stream.toByteArray());
                float width = 110;
                // Worked example: getWidth() of 400 and getHeight() of 200 give an aspect of 2, so the size
                // becomes 110 by 55. Only the farm logo is sized here; the bundled one keeps its
                // own size.
                float aspect = logoImage.getWidth() / logoImage.getHeight();
                // getWidth and getHeight return floats, so the aspect keeps its fraction. For
                // example, 300 by 200 gives 1.5 and a height of about 73.3.
                float height = width / aspect;
                logoImage.scaleAbsolute(width, height);

            } else {
                bitmap = logoDrawable.getBitmap();
                // Set bitmap to image
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // Without scaling, this image is placed at the size iText derives from the PNG.
                logoImage = Image.getInstance(stream.toByteArray());
            }

            // Centres the image, whichever branch produced it.
            logoImage.setAlignment(1);

            this.document.add(logoImage);

            // Add a hint if no farm logo is set
            if (customLogo == null) {
                // With no farm logo, a hint is added under the default logo. Because it goes
                // through addParagraph, currentElement is replaced as well.
                String appName = "Set farm's logo under app settings!";
                addParagraph(appName);
            }

        } catch (Exception e) {
            // The log tag here is addParagraph, not addLogo.
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * The producer argument is stored as the document's subject through addSubject. It needs
     * document to exist, so it must follow generate().
     */
    public void setMetadata(String title, String producer, String creator) {
        document.addTitle(title);
        document.addSubject(producer);
        document.addCreator(creator);
    }

    public void addWebsiteFooter() {
        try {
            // Draws the text on the current page's direct content with centre alignment (1),
            // centred at x 110 and y 30 points from the bottom-left corner, with no rotation. Each
            // call places the text only on the page that is current at that moment.
            ColumnText.showTextAligned(this.pdfWriter.getDirectContent(), 1, new Phrase("www.cropreports.example"),
                    110.0F, 30.0F, 0.0F);

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }

    }


    //****************  Add a Title to the PDF file ***************//
    public void addTitle(String title, String company, String date) {

        // Builds a title block of title, company and date lines. Each line is centred by
        // addElement, and the whole block is added to the document once.
        try {
            // A fresh empty container is needed so that the addElement calls below collect into
            // it, not into an earlier block.
            this.currentElement = new Paragraph();
            Paragraph paragraph;

            paragraph = new Paragraph(title, this.titleFont);
            this.addElement(paragraph);

            paragraph = new Paragraph(company, this.bodyFont);
            this.addElement(paragraph);

            // The date is prefixed with "Date: " and drawn in the large pink dateFont.
            paragraph = new Paragraph("Date: " + date, this.dateFont);
            this.addElement(paragraph);
            // Thirty points of space above the block push the title down from whatever precedes
            // it, such as the logo.
            this.currentElement.setSpacingBefore(30.0F);
            // Unlike addParagraph, the container is filled before it is added to the document.
            this.document.add(this.currentElement);

        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }

    }



    // Open the pdf file
    public void openReport(Activity activity) {

        // The file branch takes priority; the URI branch runs only when no File was prepared,
        // which is the Android Q case.
        if (outputFile != null) {

            // A missing file leads to the warning toast below instead of an attempt to open it.
            if (outputFile.exists()) {
                // FileProvider provides a secure and convenient way to share a file
                Uri uri = FileProvider.getUriForFile(context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        outputFile);

                // Launch an appropriate app capable of displaying the file
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The grant lets the receiving viewer read the content URI without storage
                // permission of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");

                try {
                    // When no app can open PDFs, an explanatory dialog is shown in place of the
                    // viewer.
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showReportDialog(activity);
                }
            } else {
                FarmUtils.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
            }

        } else if (outputUri != null) {

            // Android Q onwards
            // Launch an appropriate app capable of displaying the file
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // MediaStore URIs are already content URIs, so they go to the intent without
            // FileProvider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputUri, "application/pdf");

            try {
                activity.startActivity(intent);
                try {
                    // The MediaStore stream is closed once the viewer launch has been attempted,
                    // on both the success and the no-viewer paths.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                showReportDialog(activity);
                try {
                    outputStream.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

    }



    // Close the document
    public void closeStream() {
        // Finishes the PDF through iText's Document.close(). It has no try block and needs
        // generate() to have run.
        document.close();
    }

    // ------ Create table entire logic for setting up the table
    public void createTable(String[] header, Map<String, String> items) {
        // Builds a two-column table whose rows are the map's key and value pairs. Each row array
        // has exactly two entries while the inner loop runs over header.length, so the header must
        // not have more than two entries. A longer header throws, the exception is logged and no
        // table is added.
        try {
            currentElement = new Paragraph();
            currentElement.setFont(this.headingFont);
            // The column count comes from the header length; there is no separate title row in
            // this table.
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100.0F);
            table.setSpacingBefore(20.0F);

            // ---- set header
            PdfPCell cell;
            for (int i = 0; i < header.length; i++) {
                String headerTitle = header[i];
                // Header cells use bodyFont on a magenta background, which sets them apart from
                // data cells in the default font.
                cell = new PdfPCell(new Phrase(headerTitle, bodyFont));
                cell.setPadding(4.0F);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                // Alignment value 0 is iText's left alignment.
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // ---- add data
            for (Map.Entry<String, String> entry : items.entrySet()) {
                // Rows appear in the map's own iteration order, which depends on the Map
                // implementation the caller passes in.
                String key = entry.getKey();
                String value = entry.getValue();

                String[] row = new String[]{key, value};

                for (int i = 0; i < header.length; i++) {
                    String currentItem = row[i];

                    // Add to cell
                    cell = new PdfPCell(new Phrase(currentItem));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4.0F);
                    table.addCell(cell);
                }
            }



            // ---- add to current element
            currentElement.add(table);
            // The table is wrapped in a new paragraph and added to the document in one step.
            document.add(currentElement);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    // ------ Planting Listing Table
    public void createPlantingsTable(String[] header, Cursor cursor) {
        // Lists current plantings from a cursor that the caller supplies and positions before its
        // first row. Each row holds the field, the crop with its variety, the sow date and the
        // harvest range.
        try {
            // Four widths for the four-entry row built below. The title cell's setColspan(4) uses the same
            // count.
            float[] columnWidths = new float[]{15f, 20f, 10f, 20f};

            currentElement = new Paragraph();
            currentElement.setFont(this.headingFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100.0F);
            table.setSpacingBefore(20.0F);
            // setWidths requires as many widths as the table has columns, so the header passed in
            // must have exactly four entries, or the exception lands in the catch below.
            table.setWidths(columnWidths);

            // ---- title row
            PdfPCell cell = new PdfPCell(new Phrase("Current Plantings", this.titleFont));
            // The title cell spans all four columns, so it fills the first row by itself.
            cell.setColspan(4);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4.0F);
            table.addCell(cell);

            // ---- set header
            for (String h : header) {
                cell = new PdfPCell(new Phrase(h, bodyFont));
                cell.setPadding(4.0F);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Counter
            int count = cursor.getCount();

            // ---- add items
            while (cursor.moveToNext()) {

                // The row count is taken before this loop, and moveToNext advances from the
                // cursor's current position, so a cursor that has already been moved yields fewer
                // rows than counted.
                String fieldName = cursor.getString(cursor.getColumnIndexOrThrow("field_name"));
                String cropName = cursor.getString(cursor.getColumnIndexOrThrow("crop_name"));
                String varietyName = cursor.getString(cursor.getColumnIndexOrThrow("crop_variety_name"));
                String sowDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                String firstHarvestDate = cursor.getString(cursor.getColumnIndexOrThrow("first_harvest_date"));
                int harvestWindow = cursor.getInt(cursor.getColumnIndexOrThrow("harvest_window"));

                // Stored dates are parsed as yyyy-MM-dd in the US locale, so the result does not
                // depend on the device locale.
                SimpleDateFormat currFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // This single formatted date is the fallback; it remains the value only if parsing
                // below fails.
                String strEndDate = FarmUtils.formatDateToDisplay(firstHarvestDate);

                try {
                    Calendar c = Calendar.getInstance();
                    Date dateObject = currFormat.parse(firstHarvestDate);
                    Objects.requireNonNull(dateObject);
                    c.setTime(dateObject);

                    // Calendar rolls over month ends. For example, a first harvest on day 25 of a
                    // 30-day month with a 14-day window ends on day 9 of the next month.
                    c.add(Calendar.DATE, harvestWindow);
                    // The cell shows the first harvest date and the computed end as a range joined
                    // by " - ".
                    strEndDate = FarmUtils.toDisplayMonthDate(firstHarvestDate) + " - " + FarmUtils.toDisplayMonthDate(currFormat.format(c.getTime()));
                } catch (ParseException e) {
                    // On a ParseException the stack trace is printed, and the row still shows the
                    // fallback date.
                    e.printStackTrace();
                }


                String[] row = new String[]{
                        fieldName,
                        cropName + ", " + varietyName,
                        FarmUtils.formatDateToDisplay(sowDate),
                        strEndDate
                };

                // Cells are added row by row, and PdfPTable wraps to the next row after every four
                // cells.
                for (int i = 0; i < header.length; i++) {
                    String item = row[i];
                    cell = new PdfPCell(new Phrase(item));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4.0F);
                    table.addCell(cell);
                }
            }

            // Add counter row as summary
            if (count > 1) {
                // The summary appears only when more than one row was counted. Its label spans
                // three columns and the count fills the fourth, giving four.
                cell = new PdfPCell(new Phrase("Total Plantings", bodyFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);

                // Adding an empty string turns the int count into the cell text.
                cell = new PdfPCell(new Phrase(count + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);
            }

            // ---- Add table rows to pdf
            table.setComplete(true);
            // setComplete(true) on the line above signals that no more rows follow, before the
            // table goes into its paragraph.
            currentElement.add(table);
            document.add(currentElement);

            // Close cursor
            FarmUtils.closeCursor(cursor);

        } catch (Exception e) {
            // Every failure in this method, including a header whose length does not match, ends
            // here; the log tag is createTable for all the table methods.
            Log.e("createTable", e.toString());
        }
    }

    // ------ Field Listing Table
    public void createFieldsByStatusTable(String[] header) {
        // Declared outside the try block so that the catch block can close the cursor too.
        Cursor cursor = null;
        try {
            // Four widths, so the header must have exactly four entries for setWidths to accept
            // them.
            float[] columnWidths = new float[]{20f, 10f, 10f, 10f};

            currentElement = new Paragraph();
            currentElement.setFont(this.headingFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100.0F);
            table.setSpacingBefore(20.0F);
            table.setWidths(columnWidths);

            // ---- title row
            PdfPCell cell = new PdfPCell(new Phrase("Fields By Status", this.titleFont));
            // The title spans the four columns, matching the summary row's three plus one below.
            cell.setColspan(4);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4.0F);
            table.addCell(cell);

            // ---- set header
            for (String h : header) {
                cell = new PdfPCell(new Phrase(h, bodyFont));
                cell.setPadding(4.0F);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Fetch all fields
            cursor = fieldAdapter.fetchAllRecords("name COLLATE NOCASE ASC");
            int count = cursor.getCount();

            // ---- add items
            while (cursor.moveToNext()) {

                String status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
                // Type, light profile and status are raw stored strings, converted to display
                // values by FarmUtils parsers and then toString.
                String[] row = new String[]{
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        FarmUtils.parseSpaceType(cursor.getString(cursor.getColumnIndexOrThrow("type"))).toString(),
                        FarmUtils.parseSunExposure(cursor.getString(cursor.getColumnIndexOrThrow("light_profile"))).toString(),
                        FarmUtils.parseFieldStatus(status).toString()
                };

                for (int i = 0; i < header.length; i++) {
                    String item = row[i];
                    cell = new PdfPCell(new Phrase(item));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4.0F);
                    table.addCell(cell);
                }
            }

            // Add counter row as summary
            if (count > 1) {
                // The label "Total" spans three columns and the count fills the fourth, and the
                // row appears only for more than one field.
                cell = new PdfPCell(new Phrase("Total", bodyFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(count + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);
            }

            // ---- Add table rows to pdf
            table.setComplete(true);
            currentElement.add(table);
            document.add(currentElement);

            // Close cursor
            FarmUtils.closeCursor(cursor);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
            // The cursor is closed on the failure path as well as after a successful add.
            FarmUtils.closeCursor(cursor);
        }
    }

    /**
     * Lists full field records from a cursor the caller supplies; each row is turned into a
     * FieldModel by fieldAdapter before its cells are built.
     */
    public void createFieldRecordsTable(String[] header, Cursor cursor) {
        try {
            // Six widths for the six-entry row. The title's setColspan(6) and the summary's 5 + 1 match
            // it.
            float[] columnWidths = new float[]{20f, 15f, 10f, 10f, 10f, 15f};

            currentElement = new Paragraph();
            currentElement.setFont(this.headingFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100.0F);
            table.setSpacingBefore(20.0F);
            // The header must have six entries to match these six widths.
            table.setWidths(columnWidths);

            // ---- title row
            PdfPCell cell = new PdfPCell(new Phrase("Field Records", this.titleFont));
            cell.setColspan(6);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4.0F);
            table.addCell(cell);

            // ---- set header
            for (String h : header) {
                cell = new PdfPCell(new Phrase(h, bodyFont));
                cell.setPadding(4.0F);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Counter
            int count = cursor.getCount();

            // ---- add items
            FieldModel fieldModel;
            while (cursor.moveToNext()) {
                // buildModelInstance reads the row the cursor currently points at, so it must be
                // called after moveToNext succeeds.
                fieldModel = fieldAdapter.buildModelInstance(cursor);
                // Adding an empty string to formatFloat's result makes the size a String, whatever
                // type formatFloat returns.
                String[] row = new String[]{
                        fieldModel.getName(),
                        FarmUtils.parseSpaceType(fieldModel.getType()).toString(),
                        FarmUtils.parseSunExposure(fieldModel.getLightProfile()).toString(),
                        FarmUtils.parseFieldStatus(fieldModel.getStatus()).toString(),
                        FarmUtils.formatFloat(fieldModel.getSize()) +"",
                        fieldModel.getNotes()
                };

                for (int i = 0; i < header.length; i++) {
                    String item = row[i];
                    cell = new PdfPCell(new Phrase(item));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4.0F);
                    table.addCell(cell);
                }
            }

            // Add counter row as summary
            if (count > 1) {
                cell = new PdfPCell(new Phrase("Total", bodyFont));
                // Five label columns plus the one count column cover the six columns.
                cell.setColspan(5);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(count + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);
            }

            // ---- Add table rows to pdf
            table.setComplete(true);
            currentElement.add(table);
            document.add(currentElement);

            // Close cursor
            FarmUtils.closeCursor(cursor);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Lists planting details from a cursor the caller supplies, building a Planting for each row
     * through plantingAdapter.
     */
    public void createPlantingsDetailTable(String[] header, Cursor cursor) {
        try {
            // Nine widths for the nine-entry row. The title's setColspan(9) and the summary's 8 + 1 match
            // it.
            float[] columnWidths = new float[]{12f, 20f, 20f, 10f, 7f, 11f, 12f, 10f, 15f};

            currentElement = new Paragraph();
            currentElement.setFont(this.headingFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100.0F);
            table.setSpacingBefore(20.0F);
            // The header must have nine entries to match these nine widths.
            table.setWidths(columnWidths);

            // ---- title row
            PdfPCell cell = new PdfPCell(new Phrase("Current Plantings", this.titleFont));
            cell.setColspan(9);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4.0F);
            table.addCell(cell);

            // ---- set header
            for (String h : header) {
                cell = new PdfPCell(new Phrase(h, bodyFont));
                cell.setPadding(4.0F);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Counter
            int count = cursor.getCount();

            // ---- add items
            Planting planting;
            while (cursor.moveToNext()) {
                planting = plantingAdapter.buildModelInstance(cursor);
                // The sow and first harvest dates are shown as stored, without the display
                // formatting used in createPlantingsTable. The field name comes from the
                // Planting's nested field object.
                String[] row = new String[]{
                        planting.getDate(),
                        planting.getName(),
                        planting.getField().getName(),
                        FarmUtils.formatFloat(planting.getDistance()) + "",
                        FarmUtils.formatFloat(planting.getAmount()) + "",
                        FarmUtils.formatFloat(planting.getEstimatedYield()) + "",
                        planting.getFirstHarvestDate(),
                        FarmUtils.parseCropStatus(planting.getStatus()).toString(),
                        planting.getNotes()
                };

                for (int i = 0; i < header.length; i++) {
                    String item = row[i];
                    cell = new PdfPCell(new Phrase(item));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4.0F);
                    table.addCell(cell);
                }
            }

            // Add counter row as summary
            if (count > 1) {
                cell = new PdfPCell(new Phrase("Total Plantings", bodyFont));
                // Eight label columns plus one count column cover the nine columns.
                cell.setColspan(8);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(count + "", bodyFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);
            }

            // ---- Add table rows to pdf
            table.setComplete(true);
            currentElement.add(table);
            document.add(currentElement);

            // Close cursor
            FarmUtils.closeCursor(cursor);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    // Generate the file --------------------
    public void generate() {
        // Runs outside the try block, so an exception thrown while preparing the output reaches
        // the caller instead of being logged.
        createOutputFile();
        // The document is A4 rotated to landscape (width and height swapped) so that wide tables
        // such as the nine-column one fit on a page.
        try {
            // 1. create the document
            document = new Document(PageSize.A4.rotate());

            // 2. page event handler
            PageEventListener listener = new PageEventListener();
            // 3. bind a writer to the document and the output
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later the writer uses the MediaStore stream opened in createOutputFile.
                pdfWriter = PdfWriter.getInstance(document, outputStream);
            } else {
                // The FileOutputStream creates or truncates the report file on disk at this point.
                pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
            }
            // The listener is set before document.open() is called below.
            pdfWriter.setPageEvent(listener);

            // 4. open the document
            document.open();

        } catch (Exception e) {
            // A failure here is logged under createFile, and document may already be set even
            // though the writer was not bound.
            Log.e("createFile", e.toString());
        }
    }

    public void release() {
        // Starts a new page so that later content begins on it; it has no try block and needs
        // generate() to have run.
        document.newPage();
    }


}

/*
 * Builds a landscape A4 task report as a PDF with iText and then hands it to a PDF viewer.
 * createPdf must run first: it picks where the PDF goes (a MediaStore Downloads entry on Android Q
 * and later, a file in the public Downloads folder before that), attaches a PdfWriter with a page
 * event listener, and opens the shared document. Callers then fill the document through the add
 * and setMetadata methods, call closeDocument, and finally openReport, which launches an
 * ACTION_VIEW intent or shows a dialog if no app can show PDFs. Most steps log their exceptions
 * instead of throwing them.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.db.adapter.FieldAdapter;
import com.zallevex.crop_manager.db.adapter.PlantingAdapter;
import com.zallevex.crop_manager.db.adapter.TreatmentAdapter;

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

import app.helper.FarmUtils;
import app.helper.PageEventListener;

public class PdfReport {

    /**
     * Set by createPdf; addWebsite draws through its direct content, so it must not be called
     * before createPdf.
     */
    PdfWriter writer;
    /**
     * Opened only on the Q and later path; openReport closes it after launching the viewer or the
     * fallback dialog.
     */
    OutputStream outputStream;
    /**
     * A non-null value makes openReport share this MediaStore URI; it stays null on older Android
     * versions.
     */
    Uri outputUri;
    private Document document;
    /**
     * Set only before Android Q; openReport checks it before outputUri.
     */
    private File file;
    /**
     * The third argument is style 1, the bold style in iText's Font constants, so every font here
     * is bold.
     */
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17.0F, 1);
    private Font headerFont = new Font(Font.FontFamily.TIMES_ROMAN, 15.0F, 1);
    private Font bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15.0F, 1);
    private Font smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 14.0F, 1);
    private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20.0F, 1, BaseColor.PINK);
    /**
     * The paragraph built most recently by addParagraph, addTitle or addTable; addElement appends
     * to it, so one of those must have set it first.
     */
    private Paragraph content;
    TreatmentAdapter treatmentAdapter = TreatmentAdapter.getInstance();
    private Context context;

    public PdfReport(Context context) {
        this.context = context;
    }

    /**
     * On Q and later it inserts a Downloads row named Tasks_Report_<timestamp>.pdf under
     * Downloads/My_Crop_Manager and opens a stream to it. On older versions it only builds the
     * File, and nothing is written until createPdf opens a FileOutputStream on it.
     */
    private void createOutputFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "Tasks_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");

            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
            try {
                // If insert returned null this throws a NullPointerException, which the
                // FileNotFoundException catch does not handle, so it reaches the caller of
                // createPdf.
                Objects.requireNonNull(outputUri);
                outputStream = resolver.openOutputStream(outputUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            String targetPdf;
            File directory;
            targetPdf = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            directory = new File(targetPdf, "My_Crop_Manager");
            //create directory if not exist
            if (!directory.exists()) {
                // mkdir creates only this last folder, which is enough because the public
                // Downloads folder is its parent.
                directory.mkdir();
            }

            file = new File(directory, "Tasks_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
        }
    }

    /**
     * Positive-button handler for the report dialog; it only closes the dialog.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Called from the dialog's show listener because AlertDialog only has its buttons once it has
     * been created and shown. It colours the positive button and gives it 20 px margins on the
     * left and right.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialogInterface) {
        AlertDialog alertDialog = (AlertDialog) dialogInterface;
        Button dialogButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialogButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        dialogButton.setTextColor(activity.getResources().getColor(R.color.bpWhite));

        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 0, 20, 0);
        dialogButton.setLayoutParams(layoutParams);
    }

    /**
     * Used by openReport as a fallback when no installed activity handles a PDF view intent; the
     * HTML message is turned into styled text before it is shown.
     */
    private void showReportDialog(Activity activity) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(activity);
        aBuilder.setTitle(activity.getString(R.string.title_report_generated));
        aBuilder.setMessage(FarmUtils.fromHtml(activity.getString(R.string.message_report_generated)));
        aBuilder.setCancelable(true);
        aBuilder.setPositiveButton(R.string.okay, (dialog, which) -> cancelDialog(dialog, which));
        AlertDialog alertDialog = aBuilder.create();
        alertDialog.setOnShowListener(dialogInterface -> styleDialogButton(activity, dialogInterface));
        alertDialog.show();
    }

    /**
     * Replaces content with a new paragraph and adds it straight to the document. Alignment 1 is
     * iText's centre alignment, and the 5-point spacing comes before and after it. Failures such
     * as a document that is not open are only logged.
     */
    public void addParagraph(String text) {
        try {
            content = new Paragraph(text, bodyFont);
            content.setSpacingBefore(5.0F);
            content.setSpacingAfter(5.0F);
            content.setAlignment(1);
            document.add(content);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Centres the paragraph and appends it only to content, not to the document, so the caller
     * must still add content to the document, as addTitle does.
     */
    public void addElement(Paragraph paragraph) {
        paragraph.setAlignment(1);
        content.add(paragraph);
    }

    /**
     * Prefers the custom logo from FarmUtils.loadLogoBitmap and falls back to the bundled
     * logo_report drawable. Either bitmap is turned into PNG bytes because iText's Image needs
     * encoded image data.
     */
    public void addLogo() {
        try {
            BitmapDrawable bp = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap b = FarmUtils.loadLogoBitmap(context);
            Image image;
            if (b != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
                // The custom logo gets 110 by 110 / (getWidth() / getHeight()); with getWidth() = 200 and getHeight() = 100 that
                // is 110 by 55. The bundled logo keeps its own size.
                float aspectRatio = image.getWidth() / image.getHeight();
                image.scaleAbsolute(110.0F, 110.0F / aspectRatio);
            } else {
                Bitmap bmp = bp.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                image = Image.getInstance(stream.toByteArray());
            }
            image.setAlignment(1);
            document.add(image);

            // The hint text goes under the bundled logo only, so reports with a custom logo do not
            // show it.
            if (b == null) {
                addParagraph("Set farm's logo under app settings!");
            }

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Stores title, subject and creator in the document's info properties; document must already
     * exist, so createPdf comes first.
     */
    public void setMetadata(String title, String subject, String creator) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addCreator(creator);
    }

    /**
     * Draws the text at absolute page coordinates in points, measured from the bottom-left corner
     * of the current page. Alignment 1 centres the phrase on x, so the text is centred around 110
     * points from the left edge, 30 points above the bottom.
     */
    public void addWebsite() {
        try {
            // Website text for the page
            Phrase chunk = new Phrase("www.farmreports.example");

            // Position of the text on the page
            float x = 110;
            float y = 30;
            // Passed as the rotation argument of showTextAligned, so 0 keeps the text horizontal.
            float width = 0;

            // Draw the text directly on the page
            ColumnText.showTextAligned(writer.getDirectContent(), 1, chunk, x, y, width);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Starts a fresh content paragraph and appends the three lines through addElement so each is
     * centred. The 30-point spacing applies before the whole block.
     */
    public void addTitle(String title, String farm, String date) {
        try {
            // Header block with title, farm and date lines
            content = new Paragraph();
            Paragraph paragraphOne = new Paragraph(title, titleFont);
            Paragraph paragraphTwo = new Paragraph(farm, headerFont);
            Paragraph paragraphThree = new Paragraph("Date: " + date, dateFont);
            addElement(paragraphOne);
            addElement(paragraphTwo);
            addElement(paragraphThree);
            content.setSpacingBefore(30.0F);
            document.add(content);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * Chooses the target set by createOutputFile: the File before Android Q, the MediaStore URI
     * from Q on. If neither was set, it does nothing.
     */
    public void openReport(Activity activity) {
        if (file != null) {
            if (file.exists()) {
                // A raw file URI cannot be given to another app, so FileProvider wraps it; the
                // authority is packageName + ".provider" and must match a provider declared for
                // the app.
                Uri fileUri = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext()
                                .getPackageName() + ".provider", file);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Lets the viewer app read the URI without holding storage permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(fileUri, "application/pdf");

                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showReportDialog(activity);
                }
            } else {
                // The file path was built but no file exists, which happens when the
                // FileOutputStream could not create it.
                FarmUtils.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
            }
        } else if (outputUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(outputUri, "application/pdf");

            try {
                // The stream is closed on both branches here, after the viewer has been launched
                // or the dialog has been shown.
                activity.startActivity(intent);
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                showReportDialog(activity);
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Finishes the PDF, so it must run before openReport for the viewer to get a complete file.
     */
    public void closeDocument() {
        document.close();
    }

    /**
     * TITLES must have six entries: setWidths needs one width per column, the title and total rows
     * span six columns, and each row has six values. Other lengths throw and are only logged. The
     * widths are relative: 12, 20, 20, 20, 7 and 15 out of 94.
     */
    public void addTable(String[] TITLES, Cursor cursor) {
        try {
            float[] columnWidths = {12.0F, 20.0F, 20.0F, 20.0F, 7.0F, 15.0F};
            content = new Paragraph();
            content.setFont(bodyFont);
            PdfPTable table = new PdfPTable(TITLES.length);
            table.setWidthPercentage(100.0F);
            table.setSpacingBefore(20.0F);
            table.setWidths(columnWidths);
            FieldAdapter fieldAdapter = FieldAdapter.getInstance();
            PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();

            PdfPCell titleCell = new PdfPCell(new Phrase("Records", titleFont));
            // The "Records" title spans all six columns, so it takes the whole first row.
            titleCell.setColspan(6);
            titleCell.setMinimumHeight(30.0F);
            titleCell.setHorizontalAlignment(0);
            titleCell.setPadding(4.0F);
            table.addCell(titleCell);

            // HEADERS
            for (int i = 0; i < TITLES.length; ++i) {
                PdfPCell cell = new PdfPCell(new Phrase(TITLES[i], headerFont));
                cell.setPadding(4.0F);
                // Horizontal alignment 0 is iText's left alignment, used for every cell in this
                // table.
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // ROWS:
            int SIZE = cursor.getCount();
            while (cursor.moveToNext()) {
                String field_id = "";
                String planting_id = "";
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                String date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                String fieldId = cursor.getString(cursor.getColumnIndexOrThrow("field_id"));
                String plantId = cursor.getString(cursor.getColumnIndexOrThrow("planting_id"));
                String plantStatus = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));
                // The ID is turned into the field's name for display; if no cursor comes back, the
                // cell stays empty.
                Cursor fieldCursor = fieldAdapter.getField(fieldId);
                if (fieldCursor != null) {
                    field_id = fieldCursor.getString(fieldCursor.getColumnIndexOrThrow("name"));
                    FarmUtils.closeCursor(fieldCursor);
                }

                // A blank planting ID skips the lookup and leaves the planting cell empty.
                if (!FarmUtils.isBlank(plantId)) {
                    Cursor plantingCursor = plantingAdapter.getPlanting(plantId);
                    if (plantingCursor != null) {
                        planting_id = plantingAdapter.buildModelInstance(plantingCursor).getName();
                    }
                    FarmUtils.closeCursor(plantingCursor);
                }

                // Column order: date, task name, field name, planting name, parsed status, notes;
                // this must match the order of TITLES.
                String[] ROWS = new String[]{
                        date,
                        name,
                        field_id,
                        planting_id,
                        FarmUtils.parseTaskStatus(plantStatus).toString(),
                        cursor.getString(cursor.getColumnIndexOrThrow("notes"))
                };

                for (int i = 0; i < TITLES.length; i++) {
                    PdfPCell cell = new PdfPCell(new Phrase(ROWS[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4.0F);
                    table.addCell(cell);
                }
            }

            // The summary row appears only for two or more records. With three records, "Total"
            // spans five columns and "3" fills the last.
            if (SIZE > 1) {
                PdfPCell tc = new PdfPCell(new Phrase("Total", headerFont));
                tc.setColspan(5);
                tc.setHorizontalAlignment(0);
                tc.setBackgroundColor(BaseColor.GRAY);
                tc.setPadding(4.0F);
                table.addCell(tc);

                PdfPCell cell = new PdfPCell(new Phrase(SIZE + "", headerFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4.0F);
                table.addCell(cell);
            }

            // Marks the table as fully built before it is added.
            table.setComplete(true);

            content.add(table);
            document.add(content);
            // The cursor is closed here on success, and in the catch below after an exception.
            FarmUtils.closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
            FarmUtils.closeCursor(cursor);
        }
    }

    /**
     * Must be the first call: it sets up the output target, the writer and the opened document
     * that every add method uses. PageSize.A4.rotate() turns the page to landscape.
     */
    public void createPdf() {
        createOutputFile();
        try {
            document = new Document(PageSize.A4.rotate());
            PageEventListener event = new PageEventListener();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                writer = PdfWriter.getInstance(document, outputStream);
            } else {
                writer = PdfWriter.getInstance(document, new FileOutputStream(file));
            }
            // The listener is attached before open() is called on the document.
            writer.setPageEvent(event);
            document.open();
        } catch (Exception e) {
            // On failure, writer or document may stay unset, and later calls only log their own
            // exceptions.
            Log.e("createFile", e.toString());
        }
    }
}

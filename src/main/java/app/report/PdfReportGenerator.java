/*
 * Builds a landscape A4 transactions report as a PDF with iText and opens it in an external
 * viewer. On Android Q and later the file goes through MediaStore into Downloads/My_Crop_Manager;
 * on older versions it is written straight to that public folder. createDocument must run first to
 * prepare the output and open the document, since every add method writes into the shared document
 * and most replace the shared currentParagraph. Then the title, logo, paragraphs and tables are
 * added, then closeDocument, then openReport. The income and expense totals kept in fields let
 * addExpenseTable print a net line after addIncomeTable has run, and most add methods log their
 * exceptions and carry on, so one failed section does not stop the rest.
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
import com.zallevex.crop_manager.db.adapter.ExpenseAdapter;
import com.zallevex.crop_manager.db.adapter.IncomeAdapter;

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
import java.util.Map;
import java.util.Objects;

import enums.HarvestType;
import enums.ViewGrouping;

import model.ExpenseModel;
import model.Income;

import app.helper.FarmUtils;
import app.helper.PageEventListener;

public class PdfReportGenerator {
    /**
     * Null until createDocument runs; every add method and closeDocument dereference it, so
     * calling them earlier fails, and most of them only log the failure.
     */
    private Document document;
    PdfWriter pdfWriter;
    /**
     * Shared working paragraph that most add methods replace; appendPhrase nests into whatever it
     * currently holds, so it needs an earlier assignment.
     */
    private Paragraph currentParagraph;
    /**
     * The third Font argument 1 is iText's bold style, so every font below is bold Times Roman and
     * differs only in size and colour.
     */
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, 1);
    private Font bodyFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, 1);
    private Font sectionFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, 1);
    /**
     * Pink variant used for a negative net figure, chosen by the net >= 0 test in addExpenseTable
     * and addSummaryTable.
     */
    private Font lossFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, 1, BaseColor.PINK);
    private Font captionFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, 1);
    private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, 1, BaseColor.PINK);
    private Context context;
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();
    /**
     * Written by addIncomeTable and read by addExpenseTable for the net line; it stays 0.00 if the
     * income table was never built or failed before its total was stored.
     */
    double incomeTotal = 0.00;
    double expenseTotal = 0.00;
    /**
     * When true, addExpenseTable leaves out the net line, for reports that show expenses without
     * income.
     */
    public boolean skipNet = false;
    /**
     * Set only on versions before Q; openReport uses whether it is null to pick the file path or
     * the MediaStore path.
     */
    private File pdfFile;
    /**
     * Opened only on Q and later, by prepareOutput; the PdfWriter writes into it and openReport
     * closes it.
     */
    OutputStream outputStream;
    Uri outputUri;

    public PdfReportGenerator(Context context) {
        this.context = context;
    }

    /**
     * Chooses where the PDF will go; createDocument calls it before building the writer, which
     * then uses outputStream on Q and later and pdfFile before that.
     */
    private void prepareOutput() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            // Both branches build the same name pattern, the Transactions_Report_ prefix plus a
            // timestamp from FarmUtils, with a .pdf extension.
            String fileName = "Transactions_Report_" + FarmUtils.buildFileTimestampName() + ".pdf";
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            // RELATIVE_PATH places the entry in a My_Crop_Manager subfolder of Downloads, matching
            // the folder the older branch creates by hand.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            try {
                Objects.requireNonNull(outputUri);
                outputStream = resolver.openOutputStream(outputUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Before Q there is no MediaStore Downloads collection, so the public Downloads
            // directory is addressed as a path and the subfolder is made if it is absent.
            File pdfFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");
            if (!pdfFolder.exists()) {
                pdfFolder.mkdir();
            }
            // Only the File object is made here; the file itself is created when createDocument
            // opens a FileOutputStream on it.
            pdfFile = new File(pdfFolder, "Transactions_Report_" + FarmUtils.buildFileTimestampName() + ".pdf");
        }
    }

    /**
     * Has the DialogInterface.OnClickListener signature so the positive button can delegate to it;
     * which is not used and the dialog is simply cancelled.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Runs from the dialog's show listener, at which point getButton can return the positive
     * button to restyle; it sets the theme colour and a 20-pixel margin on the left and right.
     */
    private static void styleDialogButton(Activity activity, DialogInterface dialog1) {
        AlertDialog dialog = (AlertDialog) dialog1;
        View btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(20, 0, 20, 0);
        btn.setLayoutParams(params);
    }

    /**
     * Used by openReport when startActivity throws ActivityNotFoundException, that is when no
     * installed app handles ACTION_VIEW for application/pdf.
     */
    private void showNoViewerDialog(Activity activity) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setTitle(activity.getString(R.string.title_report_generated));

        alertDialogBuilder
                .setMessage(
                        FarmUtils.fromHtml(activity.getString(
                                R.string.message_report_generated))
                )
                .setCancelable(true)
                .setPositiveButton(R.string.okay, (dialog, which) -> dismissDialog(dialog, which));

        // The show listener is attached before show so the button styling runs once the dialog is
        // on screen.
        Dialog dialog = alertDialogBuilder.create();
        dialog.setOnShowListener(dialog1 -> styleDialogButton(activity, dialog1));
        dialog.show();
    }


    /**
     * This matches addLeftParagraph except that setAlignment receives 1 here and 0 there.
     */
    public void addCenteredParagraph(String line) {
        try {
            currentParagraph = new Paragraph(line, sectionFont);
            currentParagraph.setSpacingBefore(5);
            currentParagraph.setSpacingAfter(5);
            currentParagraph.setAlignment(1);
            // Failures here, such as an unopened document, are only logged under the addParagraph
            // tag and the report continues without this line.
            document.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }


    /**
     * Sets centred alignment on the given paragraph and nests it in currentParagraph; nothing
     * reaches the PDF until currentParagraph itself is passed to document.add, as addTitleBlock
     * does.
     */
    public void appendPhrase(Paragraph phrase) {
        phrase.setAlignment(1);
        currentParagraph.add(phrase);
    }

    /**
     * Adds a centred logo: the farm logo from settings if FarmUtils returns one, otherwise the
     * bundled report logo followed by a hint paragraph.
     */
    public void addLogo() {
        try {
            // The bundled drawable is loaded on every call, even when the settings logo is used,
            // so it must exist as a BitmapDrawable or the cast throws and the whole logo is
            // skipped.
            BitmapDrawable dw = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap logo = FarmUtils.loadLogoBitmap(context);
            Image image;
            /*Logo from app settings */
            if (logo != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is re-encoded as PNG into memory because Image.getInstance takes
                // encoded image bytes, not an Android Bitmap.
                logo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                image = Image.getInstance(byteArray);
                float scaler = 110f;
                // scaleAbsolute receives 110 and 110 divided by this ratio. For example, a ratio of 2 gives
                // 110 and 55. Only the farm logo is scaled; the fallback keeps its own size.
                float ratio = image.getWidth() / image.getHeight();
                image.scaleAbsolute(scaler, scaler / ratio);
            } else {
                Bitmap bitmap = dw.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                image = Image.getInstance(byteArray);
            }
            // Alignment 1 centres the image on the page.
            image.setAlignment(1);
            document.add(image);
            // The hint is shown only with the fallback image, telling the user where to set a farm
            // logo.
            if (logo == null) {
                addCenteredParagraph("Set farm's logo under app settings!");
            }
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Writes the PDF metadata; the author argument is stored as the creator field. Unlike the add
     * methods it has no try block, so a null document throws to the caller.
     */
    public void setDocumentInfo(String title, String subject, String author) {
        document.addTitle(title);
        document.addSubject(subject);
        document.addCreator(author);
    }

    /**
     * Left-aligned twin of addCenteredParagraph; addSummaryTable calls it with empty strings as
     * vertical spacers.
     */
    public void addLeftParagraph(String line) {
        try {
            currentParagraph = new Paragraph(line, sectionFont);
            currentParagraph.setSpacingBefore(5);
            currentParagraph.setSpacingAfter(5);
            currentParagraph.setAlignment(0);
            document.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }
    /**
     * Draws text at fixed coordinates, 110 by 30 points from the lower-left corner, centred on
     * that x with no rotation. It goes straight onto the writer's direct content, outside the text
     * flow, so it marks only the page that is current when this is called.
     */
    public void addFooterLink() {
        try {
            ColumnText.showTextAligned(pdfWriter.getDirectContent(), 1, new Phrase("www.company.example"), 110, 30, 0f);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }
    public void addTitleBlock(String reportTitle, String farmInfo, String filterInfo) {
        try {
            // All three phrases are appended before document.add, so they land in a single paragraph
            // with one setSpacingBefore setting.
            currentParagraph = new Paragraph();
            // The title, farm line and date line each get their own font, and appendPhrase centres
            // each one inside the shared paragraph.
            Paragraph title = new Paragraph(reportTitle, titleFont);
            appendPhrase(title);
            appendPhrase(new Paragraph(farmInfo, bodyFont));
            // The filter text gets a "Date: " prefix and the large pink date font.
            appendPhrase(new Paragraph("Date: " + filterInfo, dateFont));
            // The 30-point gap above the block pushes it clear of whatever precedes it, such as
            // the logo.
            currentParagraph.setSpacingBefore(30);
            document.add(currentParagraph);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * Opens the finished PDF in an external viewer; closeDocument should run first so the viewer
     * gets a complete file. If neither pdfFile nor outputUri is set, the method does nothing.
     */
    public void openReport(Activity activity) {
        if (pdfFile != null) {
            if (pdfFile.exists()) {
                // Before Q a raw file path cannot be shared with another app, so a content URI is
                // obtained from FileProvider using an authority made of the package name plus
                // ".provider".
                Uri pdfURI = FileProvider.getUriForFile(
                        context,
                        context.getApplicationContext().getPackageName() + ".provider",
                        pdfFile
                );
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read-permission flag lets the viewer app read the content URI it is handed.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(pdfURI, "application/pdf");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showNoViewerDialog(activity);
                }
            } else {
                // A missing file usually means it could not be written; the toast points the user
                // at the storage permission.
                FarmUtils.showWarningToast("No file found! Check if the app is granted " +
                        "storage permission under device settings!");
            }
        } else if (outputUri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType( outputUri, "application/pdf");
            try {
                activity.startActivity(intent);
                try {
                    // outputStream is closed whether or not a viewer was found, in both the
                    // success and the ActivityNotFoundException paths.
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (ActivityNotFoundException e) {
                showNoViewerDialog(activity);
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Finishes the PDF; after this the add methods can no longer write to the document.
     */
    public void closeDocument() {
        document.close();
    }

    /**
     * Builds the expense table from the cursor, records its total in expenseTotal and, unless
     * skipNet is set, adds a net line. The four fixed column widths mean header must have four
     * entries, or setWidths throws and the table is only logged.
     */
    public void addExpenseTable(String[] header, Cursor cursor) {
        try {
            float[] columnWidths = new float[] {10f, 20f, 10f, 15f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(sectionFont);
            // The column count comes from header, but the widths, the title colspan of 4 and the
            // four-entry row array all assume exactly four columns.
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            PdfPCell cell = new PdfPCell(new Phrase("Expense Records", titleFont));
            cell.setColspan(4);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4);
            table.addCell(cell);

            for (int i = 0; i < header.length; i++) {
                PdfPCell leftHeader;
                leftHeader = new PdfPCell(new Phrase(header[i], bodyFont));
                leftHeader.setPadding(4);
                leftHeader.setBackgroundColor(BaseColor.MAGENTA);
                leftHeader.setHorizontalAlignment(0);
                table.addCell(leftHeader);
            }
            double total = 0.00;
            // Reads from the cursor's current position to its end; the cursor is closed afterwards
            // on both the success and the exception path.
            while (cursor.moveToNext()) {
                ExpenseModel model = expenseAdapter.buildModelInstance(cursor);
                double value = model.getAmount();
                String date = model.getDate();
                String note = model.getNotes();
                String desc;
                // Category-type expenses are labelled with the category name and other expenses
                // with their own name. A planting takes precedence over a field for the bracketed
                // suffix on a second line, for example "Fertiliser \n[Maize]".
                if (ViewGrouping.CATEGORY.name().equals(model.getType())) {
                    desc = model.getExpenseCategory().getName();
                    if (model.getPlanting() != null) {
                        desc = desc + " \n" + "[" + model.getPlanting().getName() + "]";
                    } else if (model.getField() != null) {
                        desc = desc + " \n" + "[" + model.getField().getName() + "]";
                    }
                } else {
                    desc = model.getName();
                    if (model.getPlanting() != null) {
                        desc = desc + " \n" + "[" + model.getPlanting().getName() + "]";
                    } else if (model.getField() != null) {
                        desc = desc + " \n" + "[" + model.getField().getName() + "]";
                    }
                }
                total += value;
                // Row cells show the amount without a currency symbol, while the total row below
                // uses formatCurrency with the symbol.
                String[] row = new String[] {date, desc, FarmUtils.formatCurrencyNoSymbol(value), note};
                for (int i = 0; i < header.length; i++) {
                    PdfPCell cellVal= new PdfPCell(new Phrase(row[i]));
                    cellVal.setHorizontalAlignment(0);
                    cellVal.setPadding(4);
                    table.addCell(cellVal);
                }
            }
            // Stored in the field so this method's net line, and any later reader of expenseTotal,
            // can use it.
            expenseTotal = total;
            PdfPCell totalCellLabel = new PdfPCell(new Phrase("Total", bodyFont));
            // The label spans the date and description columns, so the total lands under the
            // amount column and the empty note cell fills the fourth: 2 + 1 + 1 = 4 cells.
            totalCellLabel.setColspan(2);
            totalCellLabel.setHorizontalAlignment(0);
            totalCellLabel.setBackgroundColor(BaseColor.GRAY);
            totalCellLabel.setPadding(4);
            table.addCell(totalCellLabel);
            PdfPCell totalCellValue = new PdfPCell(new Phrase("" + FarmUtils.formatCurrency(total), bodyFont));
            totalCellValue.setColspan(1);
            totalCellValue.setHorizontalAlignment(0);
            totalCellValue.setPadding(4);
            totalCellValue.setBackgroundColor(BaseColor.GRAY);
            table.addCell(totalCellValue);
            PdfPCell totalCellNote = new PdfPCell(new Phrase("", bodyFont));
            totalCellNote.setColspan(1);
            totalCellNote.setHorizontalAlignment(0);
            totalCellNote.setPadding(4);
            totalCellNote.setBackgroundColor(BaseColor.GRAY);
            table.addCell(totalCellNote);
            table.setComplete(true);
            currentParagraph.add(table);
            document.add(currentParagraph);
            FarmUtils.closeCursor(cursor);
            // Net uses incomeTotal left by an earlier addIncomeTable. For example, income 500 and
            // expenses 700 give -200, printed right-aligned (alignment 2) in the pink lossFont;
            // without an income table, net is simply minus the expenses.
            if (!skipNet) {
                double net = incomeTotal - expenseTotal;
                currentParagraph = new Paragraph("Net:   " + FarmUtils.formatCurrency(net),
                        net >= 0 ? sectionFont : lossFont);
                currentParagraph.setSpacingBefore(20);
                currentParagraph.setSpacingAfter(10);
                currentParagraph.setAlignment(2);
                document.add(currentParagraph);
            }
        } catch (Exception e) {
            Log.e("createTable", e.toString());
            FarmUtils.closeCursor(cursor);
        }
    }

    /**
     * Income counterpart of addExpenseTable with five columns: date, description, amount, customer
     * and notes. It stores its sum in incomeTotal but prints no net line, so it must run before
     * addExpenseTable for that table's net line to include income.
     */
    public void addIncomeTable(String[] header, Cursor cursor) {
        try {
            float[] columnWidths = new float[] {9f, 20f, 10f, 12f, 15f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(sectionFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            PdfPCell cell = new PdfPCell(new Phrase("Income Records", titleFont));
            cell.setColspan(5);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4);
            table.addCell(cell);

            for (int i = 0; i < header.length; i++) {
                PdfPCell leftHeader;
                leftHeader = new PdfPCell(new Phrase(header[i], bodyFont));
                leftHeader.setPadding(4);
                leftHeader.setBackgroundColor(BaseColor.MAGENTA);
                leftHeader.setHorizontalAlignment(0);
                table.addCell(leftHeader);
            }

            double total = 0.00;
            while (cursor.moveToNext()) {
                Income model = incomeAdapter.buildModelInstance(cursor);
                double value = model.getAmount();
                String date = model.getDate();
                String notes = model.getNotes();
                String desc;
                // Harvest-type income is labelled with the harvested planting's name and the
                // harvest quantity in brackets. Category and other types follow the same naming
                // and planting-or-field suffix rules as expenses.
                if (HarvestType.CATEGORY.name().equals(model.getType())) {
                    desc = model.getIncomeCategory().getName();
                    if (model.getPlanting() != null) {
                        desc = desc + " \n" + "[" + model.getPlanting().getName() + "]";
                    } else if (model.getField() != null) {
                        desc = desc + " \n" + "[" + model.getField().getName() + "]";
                    }
                } else if (HarvestType.HARVEST.name().equals(model.getType())) {
                    desc = model.getHarvest().getPlanting().getName() + " [" + FarmUtils.formatFloat(model.getHarvest().getAmount()) + "]";
                    value = model.getAmount();
                } else {
                    desc = model.getName();
                    if (model.getPlanting() != null) {
                        desc = desc + " \n" + "[" + model.getPlanting().getName() + "]";
                    } else if (model.getField() != null) {
                        desc = desc + " \n" + "[" + model.getField().getName() + "]";
                    }
                }
                total += value;
                String[] row = new String[] {date, desc, FarmUtils.formatCurrencyNoSymbol(value),
                        model.getCustomerName(), notes};
                for (int i = 0; i < header.length; i++) {
                    PdfPCell cellVal= new PdfPCell(new Phrase(row[i]));
                    cellVal.setHorizontalAlignment(0);
                    cellVal.setPadding(4);
                    table.addCell(cellVal);
                }
            }
            // This is the income figure addExpenseTable later subtracts expenses from for its net
            // line.
            incomeTotal = total;
            PdfPCell totalCellLabel = new PdfPCell(new Phrase("Total", bodyFont));
            // Label over two columns, value over one and the blank filler over two, which adds up
            // to the five columns.
            totalCellLabel.setColspan(2);
            totalCellLabel.setHorizontalAlignment(0);
            totalCellLabel.setBackgroundColor(BaseColor.GRAY);
            totalCellLabel.setPadding(4);
            table.addCell(totalCellLabel);
            PdfPCell totalCellValue = new PdfPCell(new Phrase("" + FarmUtils.formatCurrency(total), bodyFont));
            totalCellValue.setColspan(1);
            totalCellValue.setBackgroundColor(BaseColor.GRAY);
            totalCellValue.setHorizontalAlignment(0);
            totalCellValue.setPadding(4);
            table.addCell(totalCellValue);
            PdfPCell totalCellNote = new PdfPCell(new Phrase("", bodyFont));
            totalCellNote.setColspan(2);
            totalCellNote.setBackgroundColor(BaseColor.GRAY);
            totalCellNote.setHorizontalAlignment(0);
            totalCellNote.setPadding(4);
            table.addCell(totalCellNote);
            currentParagraph.add(table);
            document.add(currentParagraph);
            FarmUtils.closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
            FarmUtils.closeCursor(cursor);
        }
    }
    /**
     * Adds two two-column tables, one listing income entries and one listing expense entries in
     * the maps' iteration order, each closed by a total read from totalMap, then adds a net line.
     * header must have two entries to match the 40:10 widths, which give the label column four
     * fifths of the width.
     */
    public void addSummaryTable(String[] header, Map<String, String> incomeMap,
                                Map<String, String> expenseMap, Map<String, String> totalMap) {
        // These locals shadow the fields of the same names, so a summary never changes the totals
        // that addExpenseTable uses for its net line.
        double incomeTotal, expenseTotal;
        try {
            float[] columnWidths = new float[]{40f, 10f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(sectionFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);
            //add income
            PdfPCell cell = new PdfPCell(new Phrase("Income", titleFont));
            cell.setColspan(2);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4);
            table.addCell(cell);

            for (int i = 0; i < header.length; i++) {
                PdfPCell leftHeader;
                leftHeader = new PdfPCell(new Phrase(header[i], bodyFont));
                leftHeader.setPadding(4);
                leftHeader.setBackgroundColor(BaseColor.MAGENTA);
                leftHeader.setHorizontalAlignment(0);
                table.addCell(leftHeader);
            }
            for (Map.Entry<String, String> mapElement : incomeMap.entrySet()) {
                String key = mapElement.getKey();
                String value = mapElement.getValue();
                String[] row = new String[]{key, value};
                for (int i = 0; i < header.length; i++) {
                    PdfPCell cellVal = new PdfPCell(new Phrase(row[i]));
                    cellVal.setHorizontalAlignment(0);
                    cellVal.setPadding(4);
                    table.addCell(cellVal);
                }
            }
            PdfPCell totalCellLabel = new PdfPCell(new Phrase("Total", bodyFont));
            totalCellLabel.setHorizontalAlignment(0);
            totalCellLabel.setBackgroundColor(BaseColor.GRAY);
            totalCellLabel.setPadding(4);
            table.addCell(totalCellLabel);
            String incomeTotalValue = totalMap.get("income_total");
            // A missing "income_total" key counts as 0.0; a non-numeric value throws
            // NumberFormatException, which the catch logs, and this table is then not added.
            incomeTotal = Double.parseDouble(incomeTotalValue == null ? "0.0" : incomeTotalValue);
            PdfPCell totalCellValue = new PdfPCell(new Phrase("" + FarmUtils.formatCurrency(incomeTotal), bodyFont));
            totalCellValue.setHorizontalAlignment(0);
            totalCellValue.setPadding(4);
            totalCellValue.setBackgroundColor(BaseColor.GRAY);
            table.addCell(totalCellValue);
            currentParagraph.add(table);
            document.add(currentParagraph);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
        // A separate try block, so a failure in the income table still lets the expense table and
        // net line be attempted.
        try {
            //Add expense
            addLeftParagraph("");
            addLeftParagraph("");
            addLeftParagraph("");
            float[] columnWidths = new float[]{40f, 10f};
            currentParagraph = new Paragraph();
            currentParagraph.setFont(sectionFont);
            PdfPTable table = new PdfPTable(header.length);
            table.setWidthPercentage(100);
            table.setSpacingBefore(20f);
            table.setWidths(columnWidths);

            PdfPCell cell = new PdfPCell(new Phrase("Expenses", titleFont));
            cell.setColspan(2);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4);
            table.addCell(cell);

            for (int i = 0; i < header.length; i++) {
                PdfPCell leftHeader;
                leftHeader = new PdfPCell(new Phrase(header[i], bodyFont));
                leftHeader.setPadding(4);
                leftHeader.setBackgroundColor(BaseColor.MAGENTA);
                leftHeader.setHorizontalAlignment(0);
                table.addCell(leftHeader);
            }
            for (Map.Entry<String, String> mapElement : expenseMap.entrySet()) {
                String key = mapElement.getKey();
                String value = mapElement.getValue();
                String[] row = new String[]{key, value};
                for (int i = 0; i < header.length; i++) {
                    PdfPCell cellVal = new PdfPCell(new Phrase(row[i]));
                    cellVal.setHorizontalAlignment(0);
                    cellVal.setPadding(4);
                    table.addCell(cellVal);
                }
            }
            PdfPCell totalCellLabel = new PdfPCell(new Phrase("Total", bodyFont));
            totalCellLabel.setHorizontalAlignment(0);
            totalCellLabel.setBackgroundColor(BaseColor.GRAY);
            totalCellLabel.setPadding(4);
            table.addCell(totalCellLabel);
            // The expense total comes from the "expenses_total" key, with the same 0.0 default for
            // a missing key.
            String expenseTotalValue = totalMap.get("expenses_total");
            expenseTotal = Double.parseDouble(expenseTotalValue == null ? "0.0" : expenseTotalValue);
            PdfPCell totalCellValue = new PdfPCell(new Phrase("" + FarmUtils.formatCurrency(
                    expenseTotal), bodyFont));
            totalCellValue.setHorizontalAlignment(0);
            totalCellValue.setPadding(4);
            totalCellValue.setBackgroundColor(BaseColor.GRAY);
            table.addCell(totalCellValue);
            table.setComplete(true);
            currentParagraph.add(table);
            document.add(currentParagraph);
            // The income total is parsed again because the local from the first try block is not
            // definitely assigned here, as that block may have thrown before setting it.
            String incomeTotalValue = totalMap.get("income_total");
            double incometotal = Double.parseDouble(incomeTotalValue == null ? "0.0" :
                    incomeTotalValue);
            // For example, an income_total of "1200.50" and an expenses_total of "800" give a net
            // of 400.50, printed right-aligned in sectionFont; a negative result switches to
            // lossFont.
            double net = incometotal - expenseTotal;
            currentParagraph = new Paragraph("Net:   " + FarmUtils.formatCurrency(net),
                    net >= 0 ? sectionFont : lossFont);
            currentParagraph.setSpacingBefore(20);
            currentParagraph.setSpacingAfter(10);
            currentParagraph.setAlignment(2);
            document.add(currentParagraph);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }


    /**
     * Has to be the first call: it prepares the output, makes a landscape A4 Document (A4
     * rotated), binds a PdfWriter to the stream or file, registers the page event listener and
     * opens the document. Failures are only logged, which leaves later add calls with an unusable
     * document.
     */
    public void createDocument() {
        prepareOutput();
        try {
            document = new Document(PageSize.A4.rotate());
            PageEventListener eventListener = new PageEventListener();
            // Uses the same version test as prepareOutput, so the writer gets whichever of
            // outputStream or pdfFile that method filled in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pdfWriter = PdfWriter.getInstance(document, outputStream);
            } else {
                pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            }
            // The page event listener is set before open so its callbacks cover the first page
            // too.
            pdfWriter.setPageEvent(eventListener);
            document.open();
        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    /**
     * Starts a new page, so content added afterwards begins on a fresh page.
     */
    public void endDocument() {
        document.newPage();
    }
}

/*
 * Builds a landscape A4 farm report PDF with iText and saves it in a My_Crop_Manager folder under
 * Downloads, through MediaStore on Android 10 and later or as a plain file on older versions.
 * createPdf must run first: it chooses the output, creates the Document and PdfWriter, and opens
 * the document that every add method then writes into. Each table method reads a cursor row by row
 * into a PdfPTable, adds a grey footer row and closes the cursor. The income and expense methods
 * store their sums in shared fields, and the expense table uses them to print a net line. After
 * closeDocument finishes the file, openReport hands it to a PDF viewer, or shows a dialog when no
 * viewer is installed.
 */
package app.report;

import static app.helper.FarmUtils.buildFileTimestampName;
import static app.helper.FarmUtils.closeCursor;
import static app.helper.FarmUtils.formatCurrency;
import static app.helper.FarmUtils.fromHtml;
import static app.helper.FarmUtils.loadLogoBitmap;
import static app.helper.FarmUtils.parseInputCategory;
import static app.helper.FarmUtils.showWarningToast;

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

import enums.ViewGrouping;
import enums.HarvestType;

import model.ExpenseModel;
import model.Income;

import app.helper.PageEventListener;

/**
 * Holds the state for one report: the document, writer, output target, current paragraph and
 * running totals. Each call reassigns these fields and nothing resets them, so one instance is
 * meant for a single createPdf to closeDocument run.
 */
public class PdfReportBuilder2  {

    // Fonts used in the document
    private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17f, 1);
    private Font subtitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 15f, 1);
    private Font textFont = new Font(Font.FontFamily.TIMES_ROMAN, 15f, 1);
    private Font captionFont = new Font(Font.FontFamily.TIMES_ROMAN, 14f, 1);
    private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20f, 1, BaseColor.PINK);

    /**
     * Set by createPdf. addWebsiteFooter draws on its direct content, so it stays null until
     * createPdf succeeds.
     */
    PdfWriter pdfWriter;
    private Document document;
    /**
     * Holds the paragraph most recently started by an add method. addElement appends to it, so it
     * must already exist when addElement runs.
     */
    private Paragraph currentElement;
    /**
     * Set only before Android 10. openReport checks whether it is null to choose between the file
     * path and the MediaStore Uri.
     */
    private File file;
    /**
     * Set only on Android 10 and later by prepareOutput, together with outputStream, which the
     * PdfWriter writes into and openReport closes.
     */
    Uri outputUri;
    private Context context;
    OutputStream outputStream;

    /**
     * Both adapters come from getInstance and turn the current cursor row into an Income or
     * ExpenseModel for the two money tables.
     */
    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();

    /**
     * Written by addIncomeTable and addExpenseTable. The net line in addExpenseTable reads
     * totalIncome, so the income table must be added first; otherwise the net is the expense total
     * negated.
     */
    double totalIncome = 0, totalExpense = 0;

    public PdfReportBuilder2(Context context) {
        this.context = context;
    }

    // Android 10+ writes through MediaStore, older versions write to the public Downloads folder
    private void prepareOutput() {
        // On Android 10 and later the PDF goes through a MediaStore Downloads entry. Older
        // versions only build a File here, and createPdf opens the stream on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();

            // Both branches use the same name: "Individual_Report", then the timestamp from
            // buildFileTimestampName, then ".pdf".
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Individual_Report" + buildFileTimestampName() + ".pdf");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");

            // insert creates the Downloads entry and returns its Uri, or null on failure.
            // requireNonNull then throws a NullPointerException that the FileNotFoundException
            // catch does not handle, so it propagates out of createPdf before any Document is
            // built.
            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

            try {
                // If the stream cannot be opened, the stack trace is printed and outputStream
                // stays null for createPdf.
                outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Older versions write straight into the public Downloads/My_Crop_Manager folder. The
            // folder is created on first use.
            File pdfFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");

            if (!pdfFolder.exists()) {
                pdfFolder.mkdir();
            }

            file = new File(pdfFolder, "Individual_Report" + buildFileTimestampName() + ".pdf");
        }
    }

    /**
     * Closing the Document writes out the finished PDF. It belongs after the last add call and
     * before openReport.
     */
    public void closeDocument() {
        document.close();
    }

    /**
     * Turns each map entry into one row, key then value, in the map's iteration order. headers may
     * hold at most two names, because a longer array indexes past the two-value row; the exception
     * is logged and no table is added.
     */
    public void addSummaryTable( String[] headers, Map<String, String> data) {
        try {
            currentElement = new Paragraph();
            currentElement.setFont(textFont);

            PdfPTable table = new PdfPTable
                    (headers.length);

            table.setWidthPercentage(100f);
            table.setSpacingBefore(20f);
            PdfPCell cell;

            // Add headers
            for (int i = 0; i < headers.length; i++) {
                cell = new PdfPCell(new Phrase
                        (headers[i], subtitleFont));
                cell.setPadding(4f);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                // Alignment 0 is Element.ALIGN_LEFT in iText. Every table cell in this class is
                // left-aligned and padded by 4pt.
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Add data rows
            for (Map.Entry<String, String> row : data.entrySet()) {

                String[] values = {row.getKey(), row.getValue()};

                for (int i = 0; i < headers.length; i++) {
                    cell = new PdfPCell(new Phrase(values[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            // Add the table to the paragraph
            currentElement.add(table);

            // Add the structure paragraph to the doc
            document.add(currentElement);
        } catch (Exception e) {
            // Any failure is only logged and the caller gets no signal, including a null document
            // when createPdf was not called.
            Log.e("createTable", e.toString());
        }
    }


    /**
     * Writes a four-column expense table: a title row, the header row, one row per remaining
     * cursor record, and a grey total row. A right-aligned net line follows the table. The cursor
     * is read from its current position to the end and closed on both the success and failure
     * paths.
     */
    public void addExpenseTable(String[] headers, Cursor cursor) {
        try {

            // These widths are relative, so the second column takes 20 of 55 parts of the page
            // width. setWidths throws when the array length differs from headers.length, so this
            // table needs exactly four headers.
            float[] colsWidth = {10f, 20f, 10f, 15f};

            currentElement = new Paragraph();
            currentElement.setFont(textFont);

            PdfPTable table = new PdfPTable
                    (headers.length);
            table.setWidthPercentage(100f);
            table.setSpacingBefore(20f);
            table.setWidths(colsWidth);
            PdfPCell cell;

            // Add headers
            cell = new PdfPCell(new Phrase("Expenses", titleFont));
            // The title spans four columns, matching the width array.
            cell.setColspan(4);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4f);

            table.addCell(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new PdfPCell(new Phrase(headers[i], subtitleFont));
                cell.setPadding(4f);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Add data rows
            double totalExpenses = 0;
            double valueAmount;
            String source;
            String[] row;
            while (cursor.moveToNext()) {

                // The adapter builds the model from the current row, so the column reading for
                // expenses lives in ExpenseAdapter, not here.
                ExpenseModel expenseModel = expenseAdapter.buildModelInstance(cursor);

                valueAmount = expenseModel.getAmount();
                String category = expenseModel.getDate();
                String comment = expenseModel.getNotes();

                String expenseCategoryType = expenseModel.getType();

                // When the type equals the CATEGORY name, the source is the linked category's
                // name. Any other type, null included, uses the expense's own name.
                if (ViewGrouping.CATEGORY.name().equals(expenseCategoryType)) {
                    source = expenseModel.getExpenseCategory().getName();
                } else {
                    source = expenseModel.getName();
                }

                totalExpenses += valueAmount;
                // Cell order is the getDate value, the source, the formatted amount, then the
                // notes. The amount column is the only one formatted as currency.
                row = new String[]{category, source, formatCurrency(valueAmount), comment};

                for (int i = 0; i < headers.length; i++) {
                    cell = new PdfPCell(new Phrase(row[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            // Kept in a field so the net line below, and any later reader of totalExpense, can see
            // this table's sum.
            totalExpense = totalExpenses;

            // The footer fills the four columns: "Total" spans two, the sum takes one, and an
            // empty grey cell completes the row.
            cell = new PdfPCell(new Phrase("Total", subtitleFont));
            cell.setColspan(2);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("" + formatCurrency(totalExpenses), subtitleFont));
            cell.setColspan(1);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);
            table.addCell(cell);


            cell = new PdfPCell(new Phrase("", subtitleFont));
            cell.setColspan(1);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);

            table.addCell(cell);

            table.setComplete(true);

            currentElement.add(table);

            document.add(currentElement);

            // Close the cursor
            closeCursor(cursor);

            // Net
            currentElement = new Paragraph("Net:   " + formatCurrency(totalIncome - (totalExpense)), textFont);
            // Example: income 500 and expenses 320 give "Net:   " followed by formatCurrency(180).
            // Alignment 2 is right-aligned in iText.
            currentElement.setSpacingBefore(20f);
            currentElement.setSpacingAfter(10f);
            currentElement.setAlignment(2);

            document.add(currentElement);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
            // The cursor is also closed when building the table fails, so it is not left open
            // after the error is logged.
            closeCursor(cursor);
        }
    }

    /**
     * Six-column harvest table. headers should hold six names to match the title span, the
     * six-value row and the six-cell footer. totalExpectedHarvest only feeds the remarks cell.
     */
    public void addHarvestTable(String[] headers, Cursor cursor, float totalExpectedHarvest) {
        try {
            currentElement = new Paragraph();
            currentElement.setFont(textFont);

            PdfPTable table = new PdfPTable
                    (headers.length);
            table.setWidthPercentage(100f);
            table.setSpacingBefore(20f);
            PdfPCell cell;

            // Add headers
            cell = new PdfPCell(new Phrase("Harvests", titleFont));
            cell.setColspan(6);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4f);

            table.addCell(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new PdfPCell(new Phrase(headers[i], subtitleFont));
                cell.setPadding(4f);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Add data rows
            String date;
            float value = 0.0f;
            String typeCategory;
            String typeDetail;
            String comment;
            String[] row;
            float totalHarvest = 0;
            while (cursor.moveToNext()) {
                // Columns are looked up by name. getColumnIndexOrThrow throws
                // IllegalArgumentException for a missing column, which the catch logs, and the
                // table is then not added.
                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                value = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
                typeCategory = cursor.getString(cursor.getColumnIndexOrThrow("batch_no"));
                typeDetail = cursor.getString(cursor.getColumnIndexOrThrow("harvest_quality"));

                String status = cursor.getString(cursor.getColumnIndexOrThrow("harvest_final"));

                comment = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

                totalHarvest += value;

                // value + "" prints the raw float, so 12.5 shows as "12.5", with no currency
                // formatting.
                row = new String[]{date, value + "", typeCategory, typeDetail, status, comment};

                for (int i = 0; i < headers.length; i++) {
                    cell = new PdfPCell(new Phrase(row[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            // The footer uses six cells: "Total Harvests", the sum, "Remarks", and the remark text
            // spanning the remaining three columns.
            cell = new PdfPCell(new Phrase("Total Harvests", subtitleFont));
            cell.setColspan(1);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase(totalHarvest + "", subtitleFont));
            cell.setColspan(1);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("Remarks", subtitleFont));
            cell.setColspan(1);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);
            table.addCell(cell);

            String remarks = "-";

            // A remark is computed only when both the actual and the expected totals are positive.
            // Otherwise the cell shows "-".
            if (totalHarvest > 0 && totalExpectedHarvest > 0) {

                // Example: a harvest of 120 against an expected 100 gives d = 20, so "An increase
                // of 20.0 from the estimated value of (100.0)". A harvest of 80 gives d = -20, and
                // -d is printed as a reduction of 20.0. String.format uses the default locale, so
                // the decimal separator can be a comma.
                float d = totalHarvest - totalExpectedHarvest;

                if (d > 0) {
                    remarks = "An increase of " + String.format("%.1f", d) + " from the estimated value of (" + totalExpectedHarvest + ")";
                } else if (d < 0) {
                    remarks = "A reduction of " + String.format("%.1f", -d) + " from the estimated value of (" + totalExpectedHarvest + ")";
                } else {
                    // Reached only when the float difference is exactly zero.
                    remarks = "No change from the estimated value of (" + totalExpectedHarvest + ")";
                }
            }

            cell = new PdfPCell(new Phrase(remarks));
            cell.setColspan(3);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4f);
            table.addCell(cell);


            table.setComplete(true);

            currentElement.add(table);

            document.add(currentElement);

            // Close the cursor
            closeCursor(cursor);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }


    /**
     * Writes a four-column income table with the same layout as the expense table. It stores its
     * sum in totalIncome and prints no net line itself.
     */
    public void addIncomeTable(String[] headers, Cursor cursor) {
        try {

            // The same relative widths as the expense table, so headers must also have exactly
            // four entries here.
            float[] colsWidth = {10f, 20f, 10f, 15f};

            currentElement = new Paragraph();
            currentElement.setFont(textFont);

            PdfPTable table = new PdfPTable
                    (headers.length);
            table.setWidthPercentage(100f);
            table.setSpacingBefore(20f);
            table.setWidths(colsWidth);
            PdfPCell cell;

            // Add headers
            cell = new PdfPCell(new Phrase("Income", titleFont));
            cell.setColspan(4);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4f);

            table.addCell(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new PdfPCell(new Phrase(headers[i], subtitleFont));
                cell.setPadding(4f);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Add data rows
            double totalIncomes = 0;
            double valueAmount;
            String category;
            String source;
            String comment;
            String[] row;
            while (cursor.moveToNext()) {

                // IncomeAdapter turns the current row into an Income, so the column names for
                // income live there.
                Income income = incomeAdapter.buildModelInstance(cursor);

                valueAmount = income.getAmount();
                // The first column shows the getDate value and the fourth the getNotes value,
                // whatever the local variable names suggest.
                category = income.getNotes();
                comment = income.getDate();


                String incomeCategoryType = income.getType();

                // Three cases pick the source: CATEGORY uses the linked category's name, HARVEST
                // shows the literal "Harvest", and any other type, null included, uses the
                // income's own name.
                if (HarvestType.CATEGORY.name().equals(incomeCategoryType)) {
                    source = income.getIncomeCategory().getName();
                } else if (HarvestType.HARVEST.name().equals(incomeCategoryType)) {
                    source = "Harvest";
                    valueAmount = income.getAmount();
                } else {
                    source = income.getName();
                }

                totalIncomes += valueAmount;

                row = new String[]{comment, source, formatCurrency(valueAmount), category};

                for (int i = 0; i < headers.length; i++) {
                    cell = new PdfPCell(new Phrase(row[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            // Store the result
            totalIncome = totalIncomes;

            cell = new PdfPCell(new Phrase("Total", subtitleFont));
            cell.setColspan(2);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);
            table.addCell(cell);

            cell = new PdfPCell(new Phrase("" + formatCurrency(totalIncomes), subtitleFont));
            cell.setColspan(1);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);

            table.addCell(cell);

            // An empty grey cell fills the fourth column so the footer row is complete.
            cell = new PdfPCell(new Phrase("", subtitleFont));
            cell.setColspan(1);
            cell.setHorizontalAlignment(0);
            cell.setBackgroundColor(BaseColor.GRAY);
            cell.setPadding(4f);

            table.addCell(cell);

            table.setComplete(true);

            currentElement.add(table);

            document.add(currentElement);

            // Close the cursor
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }


    /**
     * Four-column task table. The footer shows a row count, not a sum, and appears only when the
     * cursor holds more than one record.
     */
    public void addTaskTable(String[] headers, Cursor cursor) {
        try {
            currentElement = new Paragraph();
            currentElement.setFont(textFont);

            PdfPTable table = new PdfPTable
                    (headers.length);
            table.setWidthPercentage(100f);
            table.setSpacingBefore(20f);
            PdfPCell cell;

            // Add headers
            cell = new PdfPCell(new Phrase("Tasks", titleFont));
            cell.setColspan(4);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4f);

            table.addCell(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new PdfPCell(new Phrase(headers[i], subtitleFont));
                cell.setPadding(4f);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Add data rows
            String date;
            String task;
            String comment;
            String[] row;
            // getCount gives the number of rows in the whole cursor, taken before the loop moves
            // it.
            int total = cursor.getCount();
            while (cursor.moveToNext()) {
                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                task = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                comment = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

                String plan_status = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

                // Cell order is date, name, plan_status, then notes, so headers must list four
                // names in that order.
                row = new String[]{date, task, plan_status, comment};

                for (int i = 0; i < headers.length; i++) {
                    cell = new PdfPCell(new Phrase(row[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            // Example: three tasks add "Total" across three columns followed by "3". With zero or
            // one task there is no footer row.
            if (total > 1) {
                cell = new PdfPCell(new Phrase("Total", subtitleFont));
                cell.setColspan(3);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4f);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(total + "", subtitleFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4f);
                table.addCell(cell);
            }

            table.setComplete(true);

            currentElement.add(table);

            document.add(currentElement);

            // Close the cursor
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Six-column treatment table. Like the task table, it ends with a row count only when there is
     * more than one record.
     */
    public void addTreatmentTable(String[] headers, Cursor cursor) {
        try {
            currentElement = new Paragraph();
            currentElement.setFont(textFont);

            PdfPTable table = new PdfPTable
                    (headers.length);
            table.setWidthPercentage(100f);
            table.setSpacingBefore(20f);
            PdfPCell cell;

            // Add headers
            cell = new PdfPCell(new Phrase("Treatments", titleFont));
            cell.setColspan(6);
            cell.setMinimumHeight(30f);
            cell.setHorizontalAlignment(0);
            cell.setPadding(4f);

            table.addCell(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new PdfPCell(new Phrase(headers[i], subtitleFont));
                cell.setPadding(4f);
                cell.setBackgroundColor(BaseColor.MAGENTA);
                cell.setHorizontalAlignment(0);
                table.addCell(cell);
            }

            // Add data rows
            String date;
            float amount = 0.0f;
            String treatmentType;
            String productUsed;
            String comment;
            String status;
            String[] row;
            int total = cursor.getCount();
            while (cursor.moveToNext()) {
                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                treatmentType = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                productUsed = cursor.getString(cursor.getColumnIndexOrThrow("product_used"));
                amount = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
                comment = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

                status = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

                // parseInputCategory converts the stored type, and its toString text is shown. The
                // amount prints as a raw float string.
                row = new String[]{date, parseInputCategory(treatmentType).toString(), productUsed, amount + "", status, comment};

                for (int i = 0; i < headers.length; i++) {
                    cell = new PdfPCell(new Phrase(row[i]));
                    cell.setHorizontalAlignment(0);
                    cell.setPadding(4f);
                    table.addCell(cell);
                }
            }

            // "Total" spans five columns and the count takes the sixth, filling all six columns.
            if (total > 1) {
                cell = new PdfPCell(new Phrase("Total", subtitleFont));
                cell.setColspan(5);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4f);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase(total + "", subtitleFont));
                cell.setColspan(1);
                cell.setHorizontalAlignment(0);
                cell.setBackgroundColor(BaseColor.GRAY);
                cell.setPadding(4f);
                table.addCell(cell);
            }

            table.setComplete(true);

            currentElement.add(table);

            document.add(currentElement);

            // Close the cursor
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    /**
     * Opens the finished PDF in another app. The file path runs before Android 10 and the
     * MediaStore Uri on later versions. When neither file nor outputUri is set, nothing happens.
     */
    public void openReport(Activity activity) {

        if (file != null) {
            if (file.exists()) {
                // FileProvider.getUriForFile needs a provider declared with the authority
                // packageName + ".provider" that covers this folder. Otherwise it throws
                // IllegalArgumentException, which is not caught here.
                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the viewer app open a content Uri it has no permission for
                // on its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, "application/pdf");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showReportDialog(activity);
                }
            } else {
                // The File object exists but nothing was written to disk, for example when storage
                // permission was missing.
                showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
            }
        } else {
            // The MediaStore Uri can be handed to the viewer directly. The output stream is closed
            // on both the success and the no-viewer paths.
            if (outputUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(outputUri, "application/pdf");
                try {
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
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }


    // Dismiss the dialog
    private static void cancelDialog(DialogInterface dialogInterface, int i) {
        // Used as the positive button's click listener. It only cancels the dialog.
        dialogInterface.cancel();
    }

    /**
     * Runs from the OnShowListener because AlertDialog creates its buttons only once the dialog is
     * shown. Earlier, getButton returns null. The new LinearLayout params replace the button's
     * layout params and set 20px left and right margins.
     */
    private static void styleOkButton(Activity activity, DialogInterface dialog) {
        View okButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(20, 0, 20, 0);
        okButton.setLayoutParams(params);
    }

    /**
     * Shown when no installed app handles ACTION_VIEW for a PDF. The message string resource is
     * parsed as HTML through fromHtml.
     */
    private void showReportDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.title_report_generated));
        String noFile = activity.getString(R.string.message_report_generated);
        builder.setMessage(fromHtml(noFile));
        builder.setCancelable(true);
        builder.setPositiveButton(
                R.string.okay,
                (dialog, id) -> cancelDialog(dialog, id));

        Dialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog -> styleOkButton(activity, dialog));
        alertDialog.show();
    }


    /**
     * Adds a centered body paragraph (alignment 1) with 5pt above and below. Errors, including a
     * document that is not yet open, are only logged.
     */
    public void addParagraph(String text) {
        try {
            currentElement = new Paragraph(text, textFont);
            currentElement.setSpacingBefore(5f);
            currentElement.setSpacingAfter(5f);
            currentElement.setAlignment(1);
            document.add(currentElement);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }


    /**
     * Centers the paragraph and appends it to currentElement, not to the document. It reaches the
     * page only when the caller later adds currentElement, as addTitle does.
     */
    public void addElement(Paragraph paragraph) {
        paragraph.setAlignment(1);
        currentElement.add(paragraph);
    }

    /**
     * Adds the farm's logo from loadLogoBitmap when one is set. Otherwise it adds the bundled
     * report logo followed by a hint to set one in settings.
     */
    public void addLogo() {
        try {

            // The cast needs the resource to be a BitmapDrawable. If it is not, the
            // ClassCastException is caught and no logo or hint is added.
            BitmapDrawable appLogo = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap bitmap = loadLogoBitmap(context);

            Image logo;

            // Only the farm's own bitmap passes through scaleAbsolute with the 110 value; the bundled logo is
            // added as decoded.
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Android ignores the quality value for lossless PNG. The bitmap is re-encoded
                // only so iText can read it from bytes.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                logo = Image.getInstance(stream.toByteArray());
                // Scales to 110pt wide while keeping the aspect ratio. Example: a 220 by 110 image
                // has ratio 2, so it becomes 110 by 55. getWidth and getHeight return floats, so
                // the ratio is not truncated.
                logo.scaleAbsolute(110f, 110f / (logo.getWidth() / logo.getHeight()));
            } else {
                Bitmap bmpLogo = appLogo.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmpLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                logo = Image.getInstance(stream.toByteArray());
            }

            // Alignment 1 centers the image on the page.
            logo.setAlignment(1);
            document.add(logo);

            if (bitmap == null) {
                addParagraph("Set farm's logo under app settings!");
            }

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Stores title, subject and creator in the PDF's document information. It needs the document
     * created by createPdf.
     */
    public void setMetadata(String reportTitle, String category, String creator) {
        document.addTitle(reportTitle);
        document.addSubject(category);
        document.addCreator(creator);
    }

    /**
     * Draws the footer text once on the current page at absolute coordinates x = 110, y = 30
     * points from the bottom-left, centered on x and unrotated. Later pages do not get it unless
     * this is called again.
     */
    public void addWebsiteFooter() {
        try {
            String text = "www.farmreports.example";
            // set it as footer
            ColumnText.showTextAligned(pdfWriter.getDirectContent(),
                    1, new Phrase(text), 110f,
                    30f, 0f);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Starts a fresh paragraph, so addElement has somewhere to append, then stacks the centered
     * title, subtitle and "Date: " lines with 30pt of space above.
     */
    public void addTitle(String title, String subtitle, String date) {
        try {
            currentElement = new Paragraph();
            addElement(new Paragraph(title, titleFont));
            addElement(new Paragraph(subtitle, subtitleFont));
            addElement(new Paragraph("Date: " + date, dateFont));

            currentElement.setSpacingBefore(30f);
            document.add(currentElement);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * Must be called before any other method that writes to the document. It prepares the output
     * target, builds a landscape A4 Document, attaches the page event listener and opens the
     * document.
     */
    public void createPdf() {

        prepareOutput();
        try {
            document = new Document
                    (PageSize.A4.rotate());

            PageEventListener event = new PageEventListener();

            // The writer target mirrors the branch in prepareOutput: a FileOutputStream on the
            // prepared File before Android 10, and the MediaStore stream from Android 10 on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                pdfWriter = PdfWriter.getInstance(document,
                        new FileOutputStream(file));
            } else {
                pdfWriter = PdfWriter.getInstance(document,
                        outputStream);
            }

            // The listener is registered before open, so it receives iText page events from the
            // first page on.
            pdfWriter.setPageEvent(event);

            // Open the document to enable editing
            document.open();
        } catch (Exception e) {
            // A failure here is only logged, and the document is left unopened. Later add calls
            // then fail and log their own errors.
            Log.e("createFile", e.toString());
        }
    }

    public void endDocument() {
        // Only starts a new page and does not close the document, so closeDocument is still needed
        // to finish the file.
        document.newPage();
    }

}

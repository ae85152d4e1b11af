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

import j9.e_2;
import j9.h0_2;
import j9.i0_2;
import j9.j0_2;
import j9.k_2;
import j9.p_2;
import j9.s_2;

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

import p9.j2;
import p9.l_2;
import p9.n2_2;
import p9.q3_2;

import model.ExpenseModel;
import model.Income;

import app.helper.PageEventListener;

/**
 * Builds one PDF report in steps: call createPdf first, then the add methods in page order, then
 * endDocument. The file goes to Downloads/My_Crop_Manager.
 */
public class PdfReportBuilder2  {

    // Fonts used in the document
    private p_2 titleFont = new p_2(p_2.b_2.TIMES_ROMAN, 17f, 1);
    private p_2 subtitleFont = new p_2(p_2.b_2.TIMES_ROMAN, 15f, 1);
    private p_2 textFont = new p_2(p_2.b_2.TIMES_ROMAN, 15f, 1);
    private p_2 captionFont = new p_2(p_2.b_2.TIMES_ROMAN, 14f, 1);
    private p_2 dateFont = new p_2(p_2.b_2.TIMES_ROMAN, 20f, 1, e_2.g);

    q3_2 pdfWriter;
    private k_2 document;
    private i0_2 currentElement;
    private File file;
    Uri outputUri;
    private Context context;
    OutputStream outputStream;

    IncomeAdapter incomeAdapter = IncomeAdapter.getInstance();
    ExpenseAdapter expenseAdapter = ExpenseAdapter.getInstance();

    /**
     * Running totals shared between tables. addExpenseTable prints Net from totalIncome, so
     * addIncomeTable must run first or the Net line shows minus the expenses (totalIncome stays
     * 0).
     */
    double totalIncome = 0, totalExpense = 0;

    public PdfReportBuilder2(Context context) {
        this.context = context;
    }

    // Android 10+ writes through MediaStore, older versions write to the public Downloads folder
    private void prepareOutput() {
        // This SDK split has to match the one in createPdf. Q and later fill outputUri and
        // outputStream and leave file null; older versions fill only file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();

            // buildFileTimestampName keeps repeated reports from reusing one display name.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Individual_Report" + buildFileTimestampName() + ".pdf");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");

            outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);

            try {
                // The stream stays open after this method. It is closed in openReport after the
                // viewer is launched or the dialog shown.
                outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            File pdfFolder = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");

            if (!pdfFolder.exists()) {
                // mkdir creates only the last folder, so this relies on the public Downloads
                // folder already existing. Its result is not checked; a failure surfaces later
                // when the FileOutputStream opens.
                pdfFolder.mkdir();
            }

            file = new File(pdfFolder, "Individual_Report" + buildFileTimestampName() + ".pdf");
        }
    }

    /**
     * Needs createPdf to have run; there is no try here.
     */
    public void closeDocument() {
        document.close();
    }

    public void addSummaryTable( String[] headers, Map<String, String> data) {
        try {
            currentElement = new i0_2();
            currentElement.b0(textFont);

            n2_2 table = new n2_2
                    (headers.length);

            table.y0(100f);
            table.v0(20f);
            j2 cell;

            // Add headers
            for (int i = 0; i < headers.length; i++) {
                cell = new j2(new j0_2
                        (headers[i], subtitleFont));
                cell.H0(4f);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
            }

            // Add data rows
            for (Map.Entry<String, String> row : data.entrySet()) {

                // Each map entry gives exactly two values, so headers may have at most two
                // entries. A third would throw here, and the catch below would drop the whole
                // table.
                String[] values = {row.getKey(), row.getValue()};

                for (int i = 0; i < headers.length; i++) {
                    cell = new j2(new j0_2(values[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            // Add the table to the paragraph
            currentElement.add(table);

            // Add the structure paragraph to the doc
            document.c(currentElement);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }


    /**
     * Also writes the Net line as totalIncome minus this table's total. That line is only right if
     * addIncomeTable already ran on this builder.
     */
    public void addExpenseTable(String[] headers, Cursor cursor) {
        try {

            // Four widths, so headers must have exactly four entries to match, and the row built
            // below also has four values.
            float[] colsWidth = {10f, 20f, 10f, 15f};

            currentElement = new i0_2();
            currentElement.b0(textFont);

            n2_2 table = new n2_2
                    (headers.length);
            table.y0(100f);
            table.v0(20f);
            table.z0(colsWidth);
            j2 cell;

            // Add headers
            cell = new j2(new j0_2("Expenses", titleFont));
            cell.C0(4);
            cell.E0(30f);
            cell.F0(0);
            cell.H0(4f);

            table.a(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new j2(new j0_2(headers[i], subtitleFont));
                cell.H0(4f);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
            }

            // Add data rows
            double totalExpenses = 0;
            double valueAmount;
            String source;
            String[] row;
            while (cursor.moveToNext()) {

                // Builds the model from the cursor's current row, so it must stay inside the
                // moveToNext loop.
                ExpenseModel expenseModel = expenseAdapter.buildModelInstance(cursor);

                valueAmount = expenseModel.getAmount();
                String category = expenseModel.getDate();
                String comment = expenseModel.getNotes();

                String expenseCategoryType = expenseModel.getType();

                // CATEGORY rows show the linked category entry's name. Every other type shows the
                // free-text source.
                if (ViewGrouping.CATEGORY.name().equals(expenseCategoryType)) {
                    source = expenseModel.getExpenseCategory().getName();
                } else {
                    source = expenseModel.getName();
                }

                totalExpenses += valueAmount;
                // Column order is category, source, amount, comment; headers must be given in this
                // order.
                row = new String[]{category, source, formatCurrency(valueAmount), comment};

                for (int i = 0; i < headers.length; i++) {
                    cell = new j2(new j0_2(row[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            // Kept in the field so the Net line below, and any later reader of totalExpense, sees
            // this table's sum.
            totalExpense = totalExpenses;

            cell = new j2(new j0_2("Total", subtitleFont));
            cell.C0(2);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);
            table.a(cell);

            cell = new j2(new j0_2("" + formatCurrency(totalExpenses), subtitleFont));
            cell.C0(1);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);
            table.a(cell);


            cell = new j2(new j0_2("", subtitleFont));
            cell.C0(1);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);

            table.a(cell);

            table.q0(true);

            currentElement.add(table);

            document.c(currentElement);

            // Close the cursor
            closeCursor(cursor);

            // Net
            currentElement = new i0_2("Net:   " + formatCurrency(totalIncome - (totalExpense)), textFont);
            currentElement.v0(20f);
            currentElement.w0(10f);
            currentElement.p0(2);

            document.c(currentElement);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
            closeCursor(cursor);
        }
    }

    public void addHarvestTable(String[] headers, Cursor cursor, float totalExpectedHarvest) {
        try {
            currentElement = new i0_2();
            currentElement.b0(textFont);

            n2_2 table = new n2_2
                    (headers.length);
            table.y0(100f);
            table.v0(20f);
            j2 cell;

            // Add headers
            cell = new j2(new j0_2("Harvests", titleFont));
            cell.C0(6);
            cell.E0(30f);
            cell.F0(0);
            cell.H0(4f);

            table.a(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new j2(new j0_2(headers[i], subtitleFont));
                cell.H0(4f);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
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
                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                value = cursor.getFloat(cursor.getColumnIndexOrThrow("amount"));
                typeCategory = cursor.getString(cursor.getColumnIndexOrThrow("batch_no"));
                typeDetail = cursor.getString(cursor.getColumnIndexOrThrow("harvest_quality"));

                String status = cursor.getString(cursor.getColumnIndexOrThrow("harvest_final"));

                comment = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

                totalHarvest += value;

                // value + "" prints the raw float, for example 12.5. It does not use currency
                // formatting.
                row = new String[]{date, value + "", typeCategory, typeDetail, status, comment};

                for (int i = 0; i < headers.length; i++) {
                    cell = new j2(new j0_2(row[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            cell = new j2(new j0_2("Total Harvests", subtitleFont));
            cell.C0(1);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);
            table.a(cell);

            cell = new j2(new j0_2(totalHarvest + "", subtitleFont));
            cell.C0(1);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);
            table.a(cell);

            cell = new j2(new j0_2("Remarks", subtitleFont));
            cell.C0(1);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);
            table.a(cell);

            String remarks = "-";

            // Remarks appear only when both the actual and the expected totals are positive;
            // otherwise "-" stays. For example, 120 harvested against 100 expected gives "An
            // increase of 20.0 from the estimated value of (100.0)".
            if (totalHarvest > 0 && totalExpectedHarvest > 0) {

                float d = totalHarvest - totalExpectedHarvest;

                if (d > 0) {
                    // %.1f follows the default locale, so the decimal separator can be a comma on
                    // some devices.
                    remarks = "An increase of " + String.format("%.1f", d) + " from the estimated value of (" + totalExpectedHarvest + ")";
                } else if (d < 0) {
                    remarks = "A reduction of " + String.format("%.1f", -d) + " from the estimated value of (" + totalExpectedHarvest + ")";
                } else {
                    remarks = "No change from the estimated value of (" + totalExpectedHarvest + ")";
                }
            }

            cell = new j2(new j0_2(remarks));
            cell.C0(3);
            cell.F0(0);
            cell.H0(4f);
            table.a(cell);


            table.q0(true);

            currentElement.add(table);

            document.c(currentElement);

            // Close the cursor
            closeCursor(cursor);

        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }


    /**
     * Sets totalIncome for the Net line that addExpenseTable writes, so call this before
     * addExpenseTable. Consumes and closes the cursor when it succeeds.
     */
    public void addIncomeTable(String[] headers, Cursor cursor) {
        try {

            float[] colsWidth = {10f, 20f, 10f, 15f};

            currentElement = new i0_2();
            currentElement.b0(textFont);

            n2_2 table = new n2_2
                    (headers.length);
            table.y0(100f);
            table.v0(20f);
            table.z0(colsWidth);
            j2 cell;

            // Add headers
            cell = new j2(new j0_2("Income", titleFont));
            cell.C0(4);
            cell.E0(30f);
            cell.F0(0);
            cell.H0(4f);

            table.a(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new j2(new j0_2(headers[i], subtitleFont));
                cell.H0(4f);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
            }

            // Add data rows
            double totalIncomes = 0;
            double valueAmount;
            String category;
            String source;
            String comment;
            String[] row;
            while (cursor.moveToNext()) {

                Income income = incomeAdapter.buildModelInstance(cursor);

                valueAmount = income.getAmount();
                category = income.getNotes();
                comment = income.getDate();


                String incomeCategoryType = income.getType();

                // CATEGORY rows use the category entry name, HARVEST rows a fixed "Harvest" label,
                // and the rest the free-text source.
                if (HarvestType.CATEGORY.name().equals(incomeCategoryType)) {
                    source = income.getIncomeCategory().getName();
                } else if (HarvestType.HARVEST.name().equals(incomeCategoryType)) {
                    source = "Harvest";
                    valueAmount = income.getAmount();
                } else {
                    source = income.getName();
                }

                totalIncomes += valueAmount;

                // The order here is comment, source, amount, category, which differs from the
                // expense table; headers must match this order.
                row = new String[]{comment, source, formatCurrency(valueAmount), category};

                for (int i = 0; i < headers.length; i++) {
                    cell = new j2(new j0_2(row[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            // Store the result
            totalIncome = totalIncomes;

            cell = new j2(new j0_2("Total", subtitleFont));
            cell.C0(2);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);
            table.a(cell);

            cell = new j2(new j0_2("" + formatCurrency(totalIncomes), subtitleFont));
            cell.C0(1);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);

            table.a(cell);

            cell = new j2(new j0_2("", subtitleFont));
            cell.C0(1);
            cell.F0(0);
            cell.S(e_2.c);
            cell.H0(4f);

            table.a(cell);

            table.q0(true);

            currentElement.add(table);

            document.c(currentElement);

            // Close the cursor
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }


    public void addTaskTable(String[] headers, Cursor cursor) {
        try {
            currentElement = new i0_2();
            currentElement.b0(textFont);

            n2_2 table = new n2_2
                    (headers.length);
            table.y0(100f);
            table.v0(20f);
            j2 cell;

            // Add headers
            cell = new j2(new j0_2("Tasks", titleFont));
            cell.C0(4);
            cell.E0(30f);
            cell.F0(0);
            cell.H0(4f);

            table.a(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new j2(new j0_2(headers[i], subtitleFont));
                cell.H0(4f);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
            }

            // Add data rows
            String date;
            String task;
            String comment;
            String[] row;
            // Count is read before moveToNext consumes the cursor. It is the number of rows, not a
            // sum of values.
            int total = cursor.getCount();
            while (cursor.moveToNext()) {
                date = cursor.getString(cursor.getColumnIndexOrThrow("date"));
                task = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                comment = cursor.getString(cursor.getColumnIndexOrThrow("notes"));

                String plan_status = cursor.getString(cursor.getColumnIndexOrThrow("plan_status"));

                row = new String[]{date, task, plan_status, comment};

                for (int i = 0; i < headers.length; i++) {
                    cell = new j2(new j0_2(row[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            // The total row is added only when there are two or more rows. With one or zero rows,
            // the table ends after the data.
            if (total > 1) {
                cell = new j2(new j0_2("Total", subtitleFont));
                cell.C0(3);
                cell.F0(0);
                cell.S(e_2.c);
                cell.H0(4f);
                table.a(cell);

                cell = new j2(new j0_2(total + "", subtitleFont));
                cell.C0(1);
                cell.F0(0);
                cell.S(e_2.c);
                cell.H0(4f);
                table.a(cell);
            }

            table.q0(true);

            currentElement.add(table);

            document.c(currentElement);

            // Close the cursor
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void addTreatmentTable(String[] headers, Cursor cursor) {
        try {
            currentElement = new i0_2();
            currentElement.b0(textFont);

            n2_2 table = new n2_2
                    (headers.length);
            table.y0(100f);
            table.v0(20f);
            j2 cell;

            // Add headers
            cell = new j2(new j0_2("Treatments", titleFont));
            cell.C0(6);
            cell.E0(30f);
            cell.F0(0);
            cell.H0(4f);

            table.a(cell);

            for (int i = 0; i < headers.length; i++) {
                cell = new j2(new j0_2(headers[i], subtitleFont));
                cell.H0(4f);
                cell.S(e_2.k);
                cell.F0(0);
                table.a(cell);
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

                // Stored type codes are turned into display text through parseInputCategory before
                // printing.
                row = new String[]{date, parseInputCategory(treatmentType).toString(), productUsed, amount + "", status, comment};

                for (int i = 0; i < headers.length; i++) {
                    cell = new j2(new j0_2(row[i]));
                    cell.F0(0);
                    cell.H0(4f);
                    table.a(cell);
                }
            }

            // As in addTaskTable, the count row appears only for two or more rows.
            if (total > 1) {
                cell = new j2(new j0_2("Total", subtitleFont));
                cell.C0(5);
                cell.F0(0);
                cell.S(e_2.c);
                cell.H0(4f);
                table.a(cell);

                cell = new j2(new j0_2(total + "", subtitleFont));
                cell.C0(1);
                cell.F0(0);
                cell.S(e_2.c);
                cell.H0(4f);
                table.a(cell);
            }

            table.q0(true);

            currentElement.add(table);

            document.c(currentElement);

            // Close the cursor
            closeCursor(cursor);
        } catch (Exception e) {
            Log.e("createTable", e.toString());
        }
    }

    public void openReport(Activity activity) {

        // A non-null file means the pre-Q path. Q and later reach the outputUri branch instead.
        if (file != null) {
            if (file.exists()) {
                // The authority must equal a FileProvider declared for this package; otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Lets the external viewer read a URI owned by this app.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, "application/pdf");
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // With no installed app able to show PDFs, the user gets a dialog instead of a
                    // crash.
                    showReportDialog(activity);
                }
            } else {
                // On older versions a missing file usually means writing failed, for example
                // without storage permission.
                showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
            }
        } else {
            if (outputUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(outputUri, "application/pdf");
                try {
                    activity.startActivity(intent);
                    try {
                        // The MediaStore stream is closed on both outcomes, after the launch
                        // attempt.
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
        dialogInterface.cancel();
    }

    private static void styleOkButton(Activity activity, DialogInterface dialog) {
        // The button exists only once the dialog is shown, which is why this runs from the show
        // listener.
        View okButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));

        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.setMargins(20, 0, 20, 0);
        okButton.setLayoutParams(params);
    }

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
        // Styling is deferred to show time because getButton gives nothing usable before the
        // dialog is shown.
        alertDialog.setOnShowListener(dialog -> styleOkButton(activity, dialog));
        alertDialog.show();
    }


    public void addParagraph(String text) {
        try {
            currentElement = new i0_2(text, textFont);
            currentElement.v0(5f);
            currentElement.w0(5f);
            currentElement.p0(1);
            document.c(currentElement);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }


    /**
     * Adds into currentElement, so the caller must have set a fresh container first, as addTitle
     * does.
     */
    public void addElement(i0_2 paragraph) {
        paragraph.p0(1);
        currentElement.add(paragraph);
    }

    public void addLogo() {
        try {

            // The bundled logo is loaded every time but used only when no farm logo is set.
            BitmapDrawable appLogo = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
            Bitmap bitmap = loadLogoBitmap(context);

            s_2 logo;

            // Only the farm's own bitmap passes through c1 with the 110 value; the bundled logo is
            // added as decoded.
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                logo = s_2.v0(stream.toByteArray());
                logo.c1(110f, 110f / (logo.N() / logo.v()));
            } else {
                Bitmap bmpLogo = appLogo.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bmpLogo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                logo = s_2.v0(stream.toByteArray());
            }

            logo.g1(1);
            document.c(logo);

            // Added after the logo, so the hint prints below it.
            if (bitmap == null) {
                addParagraph("Set farm's logo under app settings!");
            }

        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Needs createPdf to have run first; with no try here, a null document throws to the caller.
     */
    public void setMetadata(String reportTitle, String category, String creator) {
        document.k(reportTitle);
        document.j(category);
        document.f(creator);
    }

    /**
     * Needs pdfWriter from createPdf; if it is missing, the exception is logged and no footer is
     * written.
     */
    public void addWebsiteFooter() {
        try {
            String text = "www.farmreports.example";
            // set it as footer
            l_2.W(pdfWriter.a0(),
                    1, new j0_2(text), 110f,
                    30f, 0f);
        } catch (Exception e) {
            Log.e("addParagraph", e.toString());
        }
    }

    /**
     * Starts a new container so the three lines are added together in one element.
     */
    public void addTitle(String title, String subtitle, String date) {
        try {
            currentElement = new i0_2();
            addElement(new i0_2(title, titleFont));
            addElement(new i0_2(subtitle, subtitleFont));
            addElement(new i0_2("Date: " + date, dateFont));

            currentElement.v0(30f);
            document.c(currentElement);
        } catch (Exception e) {
            Log.e("addTitle", e.toString());
        }
    }

    /**
     * prepareOutput must run first, since it provides either file or outputStream. Every add
     * method then depends on the document and pdfWriter set here.
     */
    public void createPdf() {

        prepareOutput();
        try {
            document = new k_2
                    (h0_2.k.R());

            PageEventListener event = new PageEventListener();

            // Same SDK split as prepareOutput: older versions write to the File, newer ones to the
            // MediaStore stream.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                pdfWriter = q3_2.h0(document,
                        new FileOutputStream(file));
            } else {
                pdfWriter = q3_2.h0(document,
                        outputStream);
            }

            // The listener is registered before the document is opened, so it also sees the first
            // page.
            pdfWriter.K0(event);

            // Open the document to enable editing
            document.a();
        } catch (Exception e) {
            Log.e("createFile", e.toString());
        }
    }

    /**
     * Needs createPdf to have run; there is no try here.
     */
    public void endDocument() {
        document.b();
    }

}

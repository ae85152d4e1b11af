/*
 * Builds one linked set of records in setUp: a crop with a variety, a field, and a planting with a
 * harvest, an income, an expense, a task and a treatment tied to it. Each test then runs report
 * classes through their method sequences and reads the produced PDFs' text back from the captured
 * Downloads. Most reports end with openReport, and openedReportText takes the viewer intent the
 * activity started. That helper checks the intent grants read permission, resolves its URI to a
 * saved file name and returns the extracted text for assertContains to search. The last test
 * instead blocks the viewer and reads the saved file directly.
 */
package com.zallevex.crop_manager.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.zallevex.crop_manager.Downloads;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.Records;
import com.zallevex.crop_manager.db.adapter.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.util.*;

import app.report.*;
import model.*;

/**
 * The eight PDF report classes, each driven in the order its screens call it, over records made
 * through the adapters. From Android 10 on the reports go through MediaStore into Downloads:
 * {@link Downloads} stands in for that provider.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfReportsTest {

    /**
     * Captured reports: names maps a saved item's URI to its file name, and last is the key of the
     * most recent one.
     */
    private Downloads downloads;
    /**
     * Plain activity used as each report's context and as the activity openReport starts the
     * viewer from.
     */
    private Activity activity;
    /**
     * Kept from setUp so tests can query by their uid or name.
     */
    private Crop crop;
    private FieldModel field;
    private Planting planting;

    @Before
    public void setUp() {
        // Captured first, before any report writes a file.
        downloads = Downloads.capture();
        activity = Robolectric.buildActivity(Activity.class).setup().get();

        crop = Records.crop("Tomato");
        CropVariety variety = Records.variety(crop, "Roma");
        field = Records.field("Northfield");
        // The date 2026-03-01 is what the crop report later finds in its plantings table.
        planting = Records.newPlanting(crop, variety, field, "2026-03-01");
        planting.setNotes("Greenhouse");
        // An estimate of 300 against the 12.5 harvest below gives the 287.5 reduction in the
        // individual report.
        planting.setEstimatedYield(300);
        Records.add(planting);
        Harvest harvest = Records.newHarvest(planting, "2026-06-10", 12.5f);
        harvest.setBatchNo("B77");
        harvest.setNotes("Firstpick");
        Records.add(harvest);

        Income income = Records.newIncome("HARVEST", "Market", 40.5, "2026-06-11");
        // The planting link lets getAllByPlanting(uid) find this income for the individual report;
        // Ann and Marketday are searched for in the transactions report.
        income.setNotes("Marketday"); income.setCustomerName("Ann"); income.setSpecificToPlanting("YES");
        income.setPlanting(planting); income.setHarvest(harvest);
        Records.add(income);
        ExpenseModel expense = Records.newExpense("OTHER", "Diesel", 20, "2026-04-02");
        // Diesel and Tractor are the expense values searched for in both money tables.
        expense.setNotes("Tractor"); expense.setSpecificToPlanting("YES"); expense.setPlanting(planting);
        Records.add(expense);

        TaskModel task = Records.newTask("Weeding", "2026-04-01", field);
        task.setSpecificToPlanting("YES"); task.setPlanting(planting);
        Records.add(task);
        // Copper is the product name the treatment and individual reports are searched for.
        TreatmentModel treatment = Records.newTreatment("Spray", "FUNGICIDE", "Copper", "2026-04-02", field);
        treatment.setSpecificToPlanting("YES"); treatment.setPlanting(planting); treatment.setAmount(1.5f);
        Records.add(treatment);
    }

    @Test
    public void tasksAndTreatmentReportsListTheRecordsAndOpenInAViewer() throws IOException {
        PdfReport tasks = new PdfReport(activity);
        // The following calls add to the document in sequence, with closeDocument before
        // openReport, which starts the viewer intent read below.
        tasks.createPdf();
        tasks.addLogo(); tasks.setMetadata("Tasks Report", "Tasks Report", "My Crop Manager");
        tasks.addTitle("Farm\nPlace", "Tasks Report", "today");
        tasks.addTable(new String[]{"Date", "Name", "Field", "Planting", "Status", "Notes"},
                TaskAdapter.getInstance().fetchAllRecords());
        tasks.addWebsite(); tasks.closeDocument(); tasks.openReport(activity);
        String text = openedReportText("Tasks_Report_");
        // "Page 1" shows that the page numbering reached the text.
        assertContains(text, "Tasks Report", "Weeding", "Northfield", "Tomato", "Page 1");

        TreatmentReport treatments = new TreatmentReport(activity);
        treatments.writeReport();
        treatments.addLogo(); treatments.setDocumentInfo("Treatment Report", "Treatment Report", "My Crop Manager");
        treatments.addTitle("Farm", "Treatment Report", "today");
        // The summary table is given null bounds and the default filter strings as its screen
        // passes them, and its Summary heading must still be written.
        treatments.addSummaryTable(new String[]{"Type", "No. of Times"}, null, null, "default", "DEFAULT");
        treatments.addRecordsTable(new String[]{"Date", "Type", "Field", "Planting", "Product", "Qty", "Status", "Notes"},
                TreatmentAdapter.getInstance().fetchAllRecords());
        treatments.addWebsiteFooter(); treatments.closeDocument(); treatments.openReport(activity);
        assertContains(openedReportText("Treatment_Report_"), "Summary", "Copper", "Northfield", "Tomato");

        // Before Android 10 the report is a file in Downloads/My_Crop_Manager (on a device
        // <external storage>/Download), shared through the app's FileProvider.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/My_Crop_Manager/Tasks_Report_1.pdf");
        // The authority is the package name plus ".provider"; getUriForFile throws if the file's
        // directory is not under a path the provider declares, so this also checks the provider
        // setup.
        Uri shared = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        assertEquals("content://com.zallevex.crop_manager.provider/reports/Tasks_Report_1.pdf", shared.toString());
    }

    @Test
    public void fieldPlantingAndPlanReportsListTheRecords() throws IOException {
        // ShowFieldActivity's field report
        PdfReport2 fieldReport = new PdfReport2(activity);
        fieldReport.generate();
        fieldReport.addLogo(); fieldReport.setMetadata("Field Report", "Field Report", "My Crop Manager");
        fieldReport.addTitle("Farm", "Field Report \n Field: Northfield", "today");
        fieldReport.createTable(new String[]{"Details", ""}, Collections.singletonMap("Name", field.getName()));
        // release sits between the details table and the plantings table, and the plantings rows
        // must still reach the PDF.
        fieldReport.release();
        fieldReport.createPlantingsDetailTable(new String[]{"Date", "Crop", "Field", "Distance", "Qty", "Estimated",
                "First Harvest", "Status", "Notes"}, PlantingAdapter.getInstance().getAllByField(field.getUid()));
        fieldReport.addWebsiteFooter(); fieldReport.closeStream(); fieldReport.openReport(activity);
        // The plan report below is saved under the same Field_Status_Report_ prefix.
        String text = openedReportText("Field_Status_Report_");
        // row in header order: ... Qty 100, Estimated 300, First Harvest 2026-06-01
        assertContains(text, "Current Plantings", "Northfield", "Tomato", "Greenhouse", "2026-06-01", "Page 2");
        // Checks column order within the row: the planted 100 comes before the estimated 300,
        // which comes before the first-harvest date.
        assertTrue(text, text.indexOf("100") < text.indexOf("300") && text.indexOf("300") < text.indexOf("2026-06-01"));

        // FieldPlanReportActivity's plan
        PdfReport2 plan = new PdfReport2(activity);
        plan.generate();
        plan.addTitle("Farm", "Field Plan Report", "today");
        plan.createPlantingsTable(new String[]{"Field", "Crop", "Planting Date", "Harvest Date"},
                PlantingAdapter.getInstance().fetchForPlan("default"));
        plan.release();
        // Only headers are passed: this table reads its fields itself, and Northfield is still
        // expected in the text.
        plan.createFieldsByStatusTable(new String[]{"Field", "Type", "Light Profile", "Status"});
        plan.addWebsiteFooter(); plan.closeStream(); plan.openReport(activity);
        assertContains(openedReportText("Field_Status_Report_"), "Northfield", "Tomato", "Roma");

        // PlantingReportActivity's report: planted, estimated and harvested amounts
        PlantingReport plantings = new PlantingReport(activity);
        plantings.writeReport();
        plantings.addLogo(); plantings.setDocumentInfo("Planting Report", "Planting Report", "My Crop Manager");
        plantings.addTitle("Farm", "Planting Report", "today");
        plantings.addRecordsTable(new String[]{"Planting", "Date", "Planted", "Estimated", "Harvested", "Units", "Status", "Notes"},
                PlantingAdapter.getInstance().fetchForReport("default", "default", null, null));
        // newPage comes after the records table, so the footer goes on a later page.
        plantings.newPage();
        plantings.addWebsiteFooter(); plantings.closeDocument(); plantings.openReport(activity);
        // 12.5 is the harvested amount from setUp, showing the harvested column is filled.
        assertContains(openedReportText("Planting_Report_"), "Tomato", "Roma", "Northfield", "12.5", "Greenhouse");
    }

    @Test
    public void cropReportsListCropsVarietiesAndPlantings() throws IOException {
        PdfReportBuilder full = new PdfReportBuilder(activity);
        full.startDocument();
        full.addLogo(); full.setMetadata("Crop Report", "Crop Report", "My Crop Manager");
        full.addTitle("Farm", "Crop Report \n Crop: Tomato", "today");
        full.createKeyValueTable(new String[]{"Details", ""}, Collections.singletonMap("Name", crop.getName()));
        full.createVarietyTable(new String[]{"Name", "Light Profile", "Field Type", "Days To Maturity", "Harvest Window", "Notes"},
                CropVarietyAdapter.getInstance().getAllByCrop(crop.getUid()));
        // finishDocument comes between the variety and planting tables, yet planting values such
        // as 2026-03-01 still appear in the text.
        full.finishDocument();
        full.createPlantingTable(new String[]{"Date", "Variety", "Field", "Distance", "Quantity Planted", "Estimated Yield", "First Harvest", "Notes"},
                PlantingAdapter.getInstance().getAllByCrop(crop.getUid()));
        full.addFooter(); full.closeDocument(); full.openReport(activity);
        String text = openedReportText("Crop_Report_");
        assertContains(text, "Tomato", "Roma", "Northfield", "2026-03-01", "Greenhouse");

        PdfReportBuilder all = new PdfReportBuilder(activity);
        all.startDocument();
        all.addTitle("Farm", "Crops", "today");
        all.createCropTable(new String[]{"Name", "Harvest Unit", "Varieties", "Current Plantings", "Notes"},
                CropAdapter.getInstance().fetchAllRecords());
        all.addFooter(); all.closeDocument(); all.openReport(activity);
        // "Crop Records" is not among the arguments passed, so it is written by the report itself.
        assertContains(openedReportText("Crop_Report_"), "Crop Records", "Tomato", "KILOGRAMS");
    }

    @Test
    public void individualPlantingReportHoldsItsHarvestsMoneyTreatmentsAndTasks() throws IOException {
        String uid = planting.getUid();
        PdfReportBuilder2 report = new PdfReportBuilder2(activity);
        report.createPdf();
        report.addLogo(); report.setMetadata("Planting Report", "Planting Report", "My Crop Manager");
        report.addTitle("Farm", "Individual Planting Report\n", "today");
        report.addSummaryTable(new String[]{"General Details", ""}, Collections.singletonMap("Crop", "Tomato"));
        // endDocument is called between table groups, here and again below, and every later table
        // still reaches the text.
        report.endDocument();
        report.addHarvestTable(new String[]{"Date", "Quantity", "Batch No", "Quality", "Final?", "Notes"},
                HarvestAdapter.getInstance().getAllByPlanting(uid), planting.getEstimatedYield());
        report.addIncomeTable(new String[]{"Date", "Name", "Amount", "Notes"}, IncomeAdapter.getInstance().getAllByPlanting(uid));
        report.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"}, ExpenseAdapter.getInstance().getAllByPlanting(uid));
        report.endDocument();
        report.addTreatmentTable(new String[]{"Date", "Type", "Product", "Quantity", "Status", "Notes"},
                TreatmentAdapter.getInstance().getAllByPlanting(uid));
        report.addTaskTable(new String[]{"Date", "Name", "Status", "Notes"}, TaskAdapter.getInstance().getAllByPlanting(uid));
        report.addWebsiteFooter(); report.closeDocument(); report.openReport(activity);
        // The prefix has no trailing underscore, unlike the other reports'.
        String text = openedReportText("Individual_Report");
        // income and expense rows read Date, Name, Amount, Notes
        assertContains(text, "B77", "Firstpick", "2026-06-11", "Marketday", "Diesel", "Tractor", "Copper", "Weeding");
        // The harvests' total row: 12.5 harvested against 300 estimated.
        assertContains(text, "Total Harvests", "A reduction of 287.5 from the estimated value of (300.0)");
    }

    @Test
    public void harvestAndTransactionReportsListTheRecords_andWithoutAViewerADialogTells() throws IOException {
        PdfReport3 harvests = new PdfReport3(activity);
        harvests.generate();
        harvests.addLogo(); harvests.setDocumentInfo("Harvest Report", "Harvest Report", "My Crop Manager");
        harvests.addTitle("Farm", "Harvest Report", "today");
        String[] headers = {"Date", "Crop", "Variety", "Qty", "Rejected", "Units", "Unit Cost", "Income", "Batch No", "Final?", "Notes"};
        // The same headers feed a cursor-based table and an adapter-based table, each with its own
        // heading.
        harvests.addCursorTable(headers, HarvestAdapter.getInstance().fetchForReportPdf("default", "default", null, null));
        harvests.release();
        harvests.addAdapterTable(headers, HarvestAdapter.getInstance().fetchAllRecords());
        harvests.addFooter(); harvests.closeDocument(); harvests.openReport(activity);
        String text = openedReportText("Harvest_Report_");
        assertContains(text, "Tomato", "Roma", "12.5", "B77", "Firstpick");
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences
        // exactly, e.g. "x H y H" splits into 3 pieces, that is 2 headings.
        assertEquals(2, text.split("Harvest Records", -1).length - 1);

        PdfReportGenerator money = new PdfReportGenerator(activity);
        money.createDocument();
        money.addLogo(); money.setDocumentInfo("Transactions Report", "Transactions Report", "My Crop Manager");
        money.addTitleBlock("Farm", "Transactions Report", "today");
        money.addIncomeTable(new String[]{"Date", "Source", "Amount", "Customer", "Notes"}, IncomeAdapter.getInstance().fetchAllRecords());
        money.endDocument();
        money.addExpenseTable(new String[]{"Date", "Name", "Amount", "Notes"}, ExpenseAdapter.getInstance().fetchAllRecords());
        money.addFooterLink(); money.closeDocument();
        // No app to show PDFs: the report stays saved and a dialog says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        money.openReport(activity);
        // The viewer intent failed to resolve, so no started activity is recorded.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.title_report_generated), shadowOf(dialog).getTitle().toString());
        // downloads.last is the most recent saved item, here the transactions report.
        assertTrue(downloads.names.get(downloads.last).contains("Transactions_Report_"));
        // income row in header order: Date, Source, Amount, Customer, Notes
        assertContains(downloads.pdfText(downloads.last), "2026-06-11", "Tomato", "Ann", "Marketday", "Diesel", "Tractor");
    }

    // ---- helpers ----

    /** The text of the report that openReport handed to a viewer (ACTION_VIEW on a PDF). */
    private String openedReportText(String namePrefix) throws IOException {
        // peek leaves the intent queued rather than consuming it.
        Intent view = shadowOf(activity).peekNextStartedActivity();
        assertNotNull("no viewer started", view);
        // The viewer needs FLAG_GRANT_READ_URI_PERMISSION to read the content URI it is handed.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A null name means the URI matches no captured report.
        String name = downloads.names.get(view.getData());
        assertTrue(name, name != null && name.contains(namePrefix));
        return downloads.openedPdfText(activity);
    }

    private static void assertContains(String text, String... parts) {
        // Stops at the first missing part and puts the whole text in the message, so a failure
        // shows what the PDF actually held.
        for (String part : parts) {
            assertTrue("'" + part + "' missing in:\n" + text, text.contains(part));
        }
    }
}

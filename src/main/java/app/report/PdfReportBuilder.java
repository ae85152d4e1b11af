/*
 * Builds a landscape A4 PDF crop report with iText and then offers it for viewing. startDocument
 * creates the output target and opens a PdfWriter on it. On API 29 and above the target is a
 * MediaStore Downloads entry; below that it is a file in a subfolder of the public Downloads
 * folder. addTitle, addLogo, addParagraph and the create*Table methods then append content to the
 * shared document, mostly through the currentBlock paragraph. closeDocument finishes the file, and
 * openReport launches a viewer on whichever target was created. Every add method writes to
 * document, so startDocument must run first.
 */
package app.report;

import android.annotation.SuppressLint;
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
import com.zallevex.crop_manager.db.adapter.CropAdapter;
import com.zallevex.crop_manager.db.adapter.CropVarietyAdapter;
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
import java.util.Map;
import java.util.Objects;

import model.Crop;
import model.CropVariety;
import model.Planting;

/**
 * Class for building pdf report
 * <ol>
 *     <li>Instantiate the PdfReportBuilder as usual</li>
 *     <li>Call {@link #startDocument()} to first create a file and initiate other classes</li>
 *     <li>Pass table rows into the respected create*Table() method to build a table. Data can be passed as an argument to directly as a Map</li>
 *     <li>Call {@link #closeDocument()} to close the document</li>
 * </ol>
 */
public class PdfReportBuilder {
	/**
	 * Set in startDocument and kept so addFooter can draw onto the writer's direct content.
	 */
	PdfWriter writer;
	/**
	 * MediaStore row for the report on API 29 and above. It stays null below that, and is reset to
	 * null when its stream cannot be opened.
	 */
	Uri outputUri;
	private Context context;
	/**
	 * Set only below API 29. openReport checks it before outputUri, so its presence selects the
	 * file branch.
	 */
	private File outputFile;
	private Document document;
	/**
	 * Style 1 is iText's bold; the fonts differ only in point size, and dateFont is also pink.
	 */
	private Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 17, 1);
	private Font subtitleFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, 1);
	private Font textFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, 1);
	private Font smallFont = new Font(Font.FontFamily.TIMES_ROMAN, 14, 1);
	private Font dateFont = new Font(Font.FontFamily.TIMES_ROMAN, 20, 1, BaseColor.PINK);
	/**
	 * Paragraph built by the latest add call. addBlock appends to it, so addParagraph, addTitle or
	 * a table method must have set it first.
	 */
	private Paragraph currentBlock;
	private CropAdapter cropAdapter = CropAdapter.getInstance();
	PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
	CropVarietyAdapter cropVarietyAdapter = CropVarietyAdapter.getInstance();
	public boolean reportReady = false;
	/**
	 * Stream into the MediaStore entry on API 29 and above. PdfWriter writes through it, and
	 * openReport closes it after trying to launch a viewer.
	 */
	OutputStream outputStream;

	public PdfReportBuilder(Context context) {
		this.context = context;
	}

	@SuppressLint("NewApi")
	private void createOutputFile() {
		// MediaStore.Downloads and RELATIVE_PATH exist from API 29, so newer devices insert a row
		// rather than writing to a public path directly.
		if (Build.VERSION.SDK_INT >= 29) {
			ContentResolver resolver = context.getContentResolver();
			ContentValues contentValues = new ContentValues();
			String timestamp = FarmUtils.buildFileTimestampName();
			String reportName = "Crop_Report_" + timestamp + ".pdf";
			contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, reportName);
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
			// Places the report, named Crop_Report_ plus a timestamp plus .pdf, in its own
			// subfolder of Downloads.
			contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");
			outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
			try {
				outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Removes the just-inserted empty row so no blank entry is left in Downloads, and
				// clears outputUri so openReport skips it; outputStream stays null.
				resolver.delete(outputUri, null, null);
				outputUri = null;
			}
		} else {
			File outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");

			// Creates the subfolder on first use; mkdir makes only this one level.
			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			String timestamp = FarmUtils.buildFileTimestampName();
			String fileName = "Crop_Report_" + timestamp + ".pdf";
			outputFile = new File(outputDir, fileName);
		}
	}

	/**
	 * Target of the OK button's method reference; cancelling dismisses the dialog.
	 */
	private static void cancelDialog(DialogInterface dialog, int id) {
		dialog.cancel();
	}

	/**
	 * Runs from the show listener because AlertDialog.getButton returns null until the dialog has
	 * been shown.
	 */
	private static void styleDialogButton(Activity activity, DialogInterface alertDialog) {
		Button positiveButton = ((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);

		// set background color for button
		positiveButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));

		LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 20 left and right, none top or bottom.
		positiveButtonLL.setMargins(20, 0, 20, 0);
		positiveButton.setLayoutParams(positiveButtonLL);
	}

	/**
	 * Fallback when no app handles ACTION_VIEW for a PDF. It shows a cancelable dialog carrying
	 * the report-generated message.
	 */
	private void showReportGeneratedDialog(Activity activity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getString(R.string.title_report_generated));
		alertDialogBuilder.setMessage(FarmUtils.fromHtml(activity.getString(R.string.message_report_generated)));
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton(R.string.okay, PdfReportBuilder::cancelDialog);
		Dialog alertDialog = alertDialogBuilder.create();
		alertDialog.setOnShowListener(dialog -> styleDialogButton(activity, dialog));
		alertDialog.show();
	}

	/**
	 * Replaces currentBlock with a centred paragraph (alignment 1) in textFont with 5 pt spacing
	 * above and below, then writes it. Failures such as an unstarted document are only logged.
	 */
	public void addParagraph(String paragraphContent) {
		try {
			currentBlock = new Paragraph(paragraphContent, textFont);
			currentBlock.setSpacingBefore(5);
			currentBlock.setSpacingAfter(5);
			currentBlock.setAlignment(1);
			document.add(currentBlock);
		} catch (Exception e) {
			Log.e("addParagraph", e.toString());
		}
	}

	/**
	 * Adds the given paragraph, centred, to the current block.
	 *
	 * @param block The paragraph to add to the current block
	 */
	public void addBlock(Paragraph block) {
		block.setAlignment(1);
		// Throws NullPointerException if no earlier call set currentBlock. addTitle's own try
		// catches it there.
		currentBlock.add(block);
	}

	/**
	 * Uses the bitmap from FarmUtils.loadLogoBitmap when it returns one, else the bundled
	 * logo_report drawable. Either way the image is re-encoded as lossless PNG bytes for iText.
	 * When the bundled logo is used, a hint paragraph follows the image.
	 */
	public void addLogo() {
		try {
			Image img;
			BitmapDrawable defaultLogoDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
			Bitmap logoBitmap = FarmUtils.loadLogoBitmap(context);

			if (logoBitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				img = Image.getInstance(stream.toByteArray());
				// Scales to 110 pt wide while keeping the aspect ratio: a 400x200 bitmap gives a
				// ratio of 2.0 and a height of 55. The bundled logo keeps its native size.
				img.scaleAbsolute(110, 110 / (img.getWidth() / img.getHeight()));
			} else {
				Bitmap defaultLogoBitmap = defaultLogoDrawable.getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				defaultLogoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				img = Image.getInstance(stream.toByteArray());
			}

			img.setAlignment(1);
			document.add(img);

			if (logoBitmap == null) {
				addParagraph("Set farm's logo under app settings!");
			}
		} catch (Exception e) {
			Log.e("addParagraph", e.toString());
		}
	}

	public void setMetadata(String title, String creator, String subject) {
		this.document.addTitle(title);
		this.document.addSubject(creator);
		this.document.addCreator(subject);
	}

	/**
	 * Draws one centred line around x 110, y 30 points from the page's bottom-left corner, outside
	 * the normal flow. It therefore lands on whichever page is current when called, and it needs
	 * the writer from startDocument.
	 */
	public void addFooter() {
		try {
			// draw the footer text directly on the page content
			ColumnText.showTextAligned(writer.getDirectContent(), 1,
					new Phrase("www.farmreports.example"),
					110, 30, 0
			);
		} catch (Exception e) {
			Log.e("addParagraph", e.toString());
		}
	}

	/**
	 * Builds one paragraph of three stacked centred lines (title, subtitle, and "Date: " plus the
	 * date in pink) with 30 pt above. The group is written to the document as a single element.
	 */
	public void addTitle(String reportTitle, String reportSubtitle, String date) {
		try {
			currentBlock = new Paragraph();
			addBlock(new Paragraph(reportTitle, titleFont));
			addBlock(new Paragraph(reportSubtitle, subtitleFont));
			addBlock(new Paragraph("Date: " + date, dateFont));
			currentBlock.setSpacingBefore(30);
			document.add(currentBlock);
		} catch (Exception e) {
			Log.e("addTitle", e.toString());
		}
	}

	/**
	 * Opens the generated pdf
	 * @param activity
	 */
	public void openReport(Activity activity) {
		// The branch order matches createOutputFile: a File exists only below API 29, and a Uri
		// only on 29 and above. closeDocument should run first so the PDF is complete.
		if (outputFile != null) {
			if (outputFile.exists()) {
				// Other apps cannot be handed a raw file URI on newer Android, so the file is
				// shared through a FileProvider registered under the package name plus
				// ".provider".
				Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);
				Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
				// Lets the viewer app read the content URI without holding storage permission
				// itself.
				viewFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				viewFileIntent.setDataAndType(path, "application/pdf");

				try {
					activity.startActivity(viewFileIntent);
				} catch (ActivityNotFoundException e) {
					showReportGeneratedDialog(activity);
				}
			} else {
				// Reached when the write left no file, which the message ties to missing storage
				// permission.
				FarmUtils.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
			}
		} else if (outputUri != null) {
			Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
			viewFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			viewFileIntent.setDataAndType(outputUri, "application/pdf");

			try {
				activity.startActivity(viewFileIntent);

				try {
					// The stream is closed in both the success and the no-viewer branch, so the
					// MediaStore stream is released either way.
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (ActivityNotFoundException e) {
				showReportGeneratedDialog(activity);
				try {
					outputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Close the pdf document
	 */
	public void closeDocument() {
		// Closing the iText Document flushes the remaining content and ends the PDF, so no add
		// call may follow.
		document.close();
	}

	/**
	 * Create a table with data derived from fetched {@link Crop} database rows
	 *
	 * @param titles Each entry in the array is a column in the table
	 * @param table  Rows of crop data
	 */
	public void createCropTable(final String[] titles, Cursor table) {
		try {
			// Five relative widths. titles must have exactly 5 entries, or setWidths throws and
			// the table is only logged.
			float[] tableHeaderSize = {20, 10, 10, 10, 20};
			currentBlock = new Paragraph();
			currentBlock.setFont(textFont);

			PdfPTable pdfTable = new PdfPTable(titles.length);
			pdfTable.setWidthPercentage(100);

			pdfTable.setSpacingBefore(20);
			pdfTable.setWidths(tableHeaderSize);

			PdfPCell cell = new PdfPCell(new Phrase("Crop Records", titleFont));
			// The heading is the first row and spans all 5 columns.
			cell.setColspan(5);
			cell.setMinimumHeight(30);
			cell.setHorizontalAlignment(0);
			cell.setPadding(4);
			pdfTable.addCell(cell);

			int columnIndex;

			// add column names with given styling data
			for (columnIndex = 0; columnIndex < titles.length; columnIndex++) {
				cell = new PdfPCell(new Phrase(titles[columnIndex], subtitleFont));
				cell.setPadding(4);
				cell.setBackgroundColor(BaseColor.MAGENTA);
				cell.setHorizontalAlignment(0);
				pdfTable.addCell(cell);
			}

			// load the data into the table
			int countRows = table.getCount();

			// Reads from the cursor's current position, so the cursor should still be before its
			// first row. countRows comes from getCount and counts every row either way.
			while (table.moveToNext()) {
				Crop crop = cropAdapter.buildModelInstance(table);
				// Each crop costs two extra count queries, for its varieties and its plantings,
				// keyed by the crop uid.
				int varietiesCount = cropVarietyAdapter.countByCrop(crop.getUid());
				int plantingsCount = plantingAdapter.countByCrop(crop.getUid());
				// Value order must match titles: name, harvest unit, variety count, planting
				// count, notes.
				String[] values = new String[]{
						crop.getName(),
						FarmUtils.parseQuantityUnit(crop.getHarvestUnit()).toString(),
						varietiesCount + "",
						plantingsCount + "",
						crop.getNotes()
				};
				for (columnIndex = 0; columnIndex < titles.length; columnIndex++) {
					cell = new PdfPCell(new Phrase(values[columnIndex]));
					cell.setHorizontalAlignment(0);
					cell.setPadding(4);
					pdfTable.addCell(cell);
				}
			}

			// The summary row appears only for two or more rows. It spans 4+1 = 5 columns so the
			// row is exactly full; for example, 3 crops give "Total Crops" then "3".
			if (countRows > 1) {
				// add summary text to column one and assign column span for how to wide the cell should be
				cell = new PdfPCell(new Phrase("Total Crops", subtitleFont));
				cell.setColspan(4);
				cell.setHorizontalAlignment(0);
				cell.setBackgroundColor(BaseColor.GRAY);
				cell.setPadding(4);
				pdfTable.addCell(cell);

				// add the row count
				cell = new PdfPCell(new Phrase(countRows + "", subtitleFont));
				cell.setColspan(1);
				cell.setHorizontalAlignment(0);
				cell.setBackgroundColor(BaseColor.GRAY);
				cell.setPadding(4);
				pdfTable.addCell(cell);
			}

			// Marks the table as finished so iText lays out all remaining rows.
			pdfTable.setComplete(true);
			currentBlock.add(pdfTable);
			document.add(currentBlock);
			// Closes the caller's cursor, so callers must not reuse it. This also happens when an
			// exception was thrown earlier.
			FarmUtils.closeCursor(table);
		} catch (Exception e) {
			Log.e("createTable", e.toString());
			// The cursor is closed on the failure path too.
			FarmUtils.closeCursor(table);
		}
	}

	/**
	 * Create a table that consists of one key-value pair per row
	 */
	public void createKeyValueTable(final String[] titles, Map<String, String> keyValueMap) {
		// Each map entry becomes a key cell and a value cell, so titles needs exactly two entries.
		// Rows follow the map's iteration order. No widths are set, so the columns are equal, and
		// the table has no heading or total row.
		try {
			currentBlock = new Paragraph();
			currentBlock.setFont(textFont);

			PdfPTable pdfTable = new PdfPTable(titles.length);
			pdfTable.setWidthPercentage(100);

			pdfTable.setSpacingBefore(20);

			PdfPCell cell;

			// add column names with given styling data
			for (int columnIndex = 0; columnIndex < titles.length; columnIndex++) {
				cell = new PdfPCell(new Phrase(titles[columnIndex], subtitleFont));
				cell.setPadding(4);
				cell.setBackgroundColor(BaseColor.MAGENTA);
				cell.setHorizontalAlignment(0);
				pdfTable.addCell(cell);
			}

			// load the data into the table
			for (Map.Entry<String, String> keyValue : keyValueMap.entrySet()) {
				String[] values = new String[]{
						keyValue.getKey(),
						keyValue.getValue()
				};
				for (int columnIndex = 0; columnIndex < titles.length; columnIndex++) {
					cell = new PdfPCell(new Phrase(values[columnIndex]));
					cell.setHorizontalAlignment(0);
					cell.setPadding(4);
					pdfTable.addCell(cell);
				}
			}

			currentBlock.add(pdfTable);
			document.add(currentBlock);

		} catch (Exception e) {
			Log.e("createTable", e.toString());
		}
	}

	/**
	 * Create a table with data derived from fetched {@link Planting} rows
	 *
	 * @param titles Each entry in the array is a column in the table
	 * @param table  Rows of planting data
	 */
	public void createPlantingTable(final String[] titles, Cursor table) {
		try {
			// Eight relative widths with notes widest, so titles must have 8 entries.
			float[] tableHeaderSize = {10, 15, 15, 10, 10, 10, 10, 20};
			currentBlock = new Paragraph();
			currentBlock.setFont(textFont);

			PdfPTable pdfTable = new PdfPTable(titles.length);
			pdfTable.setWidthPercentage(100);

			pdfTable.setSpacingBefore(20);
			pdfTable.setWidths(tableHeaderSize);

			PdfPCell cell = new PdfPCell(new Phrase("Current Plantings", titleFont));
			// The heading spans all 8 columns.
			cell.setColspan(8);
			cell.setMinimumHeight(30);
			cell.setHorizontalAlignment(0);
			cell.setPadding(4);
			pdfTable.addCell(cell);

			// add column names with given styling data
			for (int columnIndex = 0; columnIndex < titles.length; columnIndex++) {
				cell = new PdfPCell(new Phrase(titles[columnIndex], subtitleFont));
				cell.setPadding(4);
				cell.setBackgroundColor(BaseColor.MAGENTA);
				cell.setHorizontalAlignment(0);
				pdfTable.addCell(cell);
			}

			// load the data into the table
			int countRows = table.getCount();

			while (table.moveToNext()) {
				Planting planting = plantingAdapter.buildModelInstance(table);
				// Numbers pass through FarmUtils.formatFloat. Variety and field names come from
				// the objects built by buildModelInstance.
				String[] values = new String[]{
						planting.getDate(),
						planting.getCropVariety().getName(),
						planting.getField().getName(),
						FarmUtils.formatFloat(planting.getDistance()) + "",
						FarmUtils.formatFloat(planting.getAmount()) + "",
						FarmUtils.formatFloat(planting.getEstimatedYield()) + "",
						planting.getFirstHarvestDate(),
						planting.getNotes()
				};
				for (int columnIndex = 0; columnIndex < titles.length; columnIndex++) {
					cell = new PdfPCell(new Phrase(values[columnIndex]));
					cell.setHorizontalAlignment(0);
					cell.setPadding(4);
					pdfTable.addCell(cell);
				}
			}

			// The summary spans 7+1 = 8 columns, filling the row.
			if (countRows > 1) {
				// add summary text to column one and assign column span for how to wide the cell should be
				cell = new PdfPCell(new Phrase("Total Plantings", subtitleFont));
				cell.setColspan(7);
				cell.setHorizontalAlignment(0);
				cell.setBackgroundColor(BaseColor.GRAY);
				cell.setPadding(4);
				pdfTable.addCell(cell);

				// add the row count
				cell = new PdfPCell(new Phrase(countRows + "", subtitleFont));
				cell.setColspan(1);
				cell.setHorizontalAlignment(0);
				cell.setBackgroundColor(BaseColor.GRAY);
				cell.setPadding(4);
				pdfTable.addCell(cell);
			}

			pdfTable.setComplete(true);
			currentBlock.add(pdfTable);
			document.add(currentBlock);
			FarmUtils.closeCursor(table);
		} catch (Exception e) {
			Log.e("createTable", e.toString());
			FarmUtils.closeCursor(table);
		}
	}


	/**
	 * Create a table with data derived from fetched {@link CropVariety} database rows
	 *
	 * @param titles Each entry in the array is a column in the table
	 * @param table  Rows of variety data
	 */
	public void createVarietyTable(final String[] titles, Cursor table) {
		try {
			// Six widths for name, light, field type, days to maturity, harvest window and notes.
			float[] tableHeaderSize = {20, 10, 10, 10, 10, 20};
			currentBlock = new Paragraph();
			currentBlock.setFont(textFont);

			PdfPTable pdfTable = new PdfPTable(titles.length);

			pdfTable.setWidthPercentage(100);
			pdfTable.setSpacingBefore(20);
			pdfTable.setWidths(tableHeaderSize);

			PdfPCell cell = new PdfPCell(new Phrase("Varieties", titleFont));
			cell.setColspan(6);
			cell.setMinimumHeight(30);
			cell.setHorizontalAlignment(0);
			cell.setPadding(4);
			pdfTable.addCell(cell);

			int columnIndex;

			// add column names with given styling data
			for (columnIndex = 0; columnIndex < titles.length; columnIndex++) {
				cell = new PdfPCell(new Phrase(titles[columnIndex], subtitleFont));
				cell.setPadding(4);
				cell.setBackgroundColor(BaseColor.MAGENTA);
				cell.setHorizontalAlignment(0);
				pdfTable.addCell(cell);
			}

			// load the data into the table
			int countRows = table.getCount();


			while (table.moveToNext()) {
				CropVariety variety = cropVarietyAdapter.buildModelInstance(table);
				String[] values = new String[]{
						variety.getName(),
						FarmUtils.parseSunExposure(variety.getLightProfile()).toString(),
						FarmUtils.parseSpaceType(variety.getFieldType()).toString(),
						variety.getDaysToMaturity() + "",
						variety.getHarvestWindow() + "",
						variety.getNotes()
				};

				for (columnIndex = 0; columnIndex < titles.length; columnIndex++) {
					cell = new PdfPCell(new Phrase(values[columnIndex]));
					cell.setHorizontalAlignment(0);
					cell.setPadding(4);
					pdfTable.addCell(cell);
				}
			}

			// The summary cells span 4+1+1 = 6: the label, the count, and an empty grey filler
			// that completes the last row.
			if (countRows > 1) {
				// add summary text to column one and assign column span for how to wide the cell should be
				cell = new PdfPCell(new Phrase("Total Varieties", subtitleFont));
				cell.setColspan(4);
				cell.setHorizontalAlignment(0);
				cell.setBackgroundColor(BaseColor.GRAY);
				cell.setPadding(4);
				pdfTable.addCell(cell);

				// add the row count
				cell = new PdfPCell(new Phrase(countRows + "", subtitleFont));
				cell.setColspan(1);
				cell.setHorizontalAlignment(0);
				cell.setBackgroundColor(BaseColor.GRAY);
				cell.setPadding(4);
				pdfTable.addCell(cell);

				cell = new PdfPCell(new Phrase("", subtitleFont));
				cell.setColspan(1);
				cell.setHorizontalAlignment(0);
				cell.setBackgroundColor(BaseColor.GRAY);
				cell.setPadding(4);
				pdfTable.addCell(cell);
			}

			pdfTable.setComplete(true);
			currentBlock.add(pdfTable);
			document.add(currentBlock);

			FarmUtils.closeCursor(table);
		} catch (Exception e) {
			Log.e("createTable", e.toString());
			FarmUtils.closeCursor(table);
		}
	}

	/**
	 * Creates the output target, then opens a landscape A4 document whose writer targets the
	 * stream chosen by the same SDK check as in createOutputFile. The page event listener is
	 * attached before open so it sees the first page.
	 */
	public void startDocument() {
		createOutputFile();
		try {
			// rotate() swaps A4's width and height to give landscape.
			document = new Document(PageSize.A4.rotate());
			PageEventListener eventListener = new PageEventListener();

			if (Build.VERSION.SDK_INT >= 29) {
				writer = PdfWriter.getInstance(document, outputStream);
			} else {
				// If the file cannot be opened, the exception lands in the catch and the document
				// stays unopened, so later add calls only log errors.
				writer = PdfWriter.getInstance(document, new FileOutputStream(outputFile));
			}

			writer.setPageEvent(eventListener);
			document.open();
		} catch (Exception e) {
			Log.e("createFile", e.toString());
		}
	}

	public void finishDocument() {
		// Starts a new page; iText does not add one if the current page is still empty.
		document.newPage();
	}
}

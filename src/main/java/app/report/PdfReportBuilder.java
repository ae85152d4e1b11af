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

import p9.j2;
import p9.l_2;
import p9.n2_2;
import p9.q3_2;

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
	 * Only set by startDocument; addFooter needs it set first.
	 */
	q3_2 writer;
	/**
	 * Set only on API 29 and above, while outputFile is set only below 29; openReport picks its
	 * branch by which one is non-null.
	 */
	Uri outputUri;
	private Context context;
	private File outputFile;
	private k_2 document;
	private p_2 titleFont = new p_2(p_2.b_2.TIMES_ROMAN, 17, 1);
	private p_2 subtitleFont = new p_2(p_2.b_2.TIMES_ROMAN, 15, 1);
	private p_2 textFont = new p_2(p_2.b_2.TIMES_ROMAN, 15, 1);
	private p_2 smallFont = new p_2(p_2.b_2.TIMES_ROMAN, 14, 1);
	private p_2 dateFont = new p_2(p_2.b_2.TIMES_ROMAN, 20, 1, e_2.g);
	/**
	 * Replaced by each add and create method; addBlock appends to whichever block was set last.
	 */
	private i0_2 currentBlock;
	private CropAdapter cropAdapter = CropAdapter.getInstance();
	PlantingAdapter plantingAdapter = PlantingAdapter.getInstance();
	CropVarietyAdapter cropVarietyAdapter = CropVarietyAdapter.getInstance();
	public boolean reportReady = false;
	OutputStream outputStream;

	public PdfReportBuilder(Context context) {
		this.context = context;
	}

	@SuppressLint("NewApi")
	private void createOutputFile() {
		// API 29 and above write through MediaStore into Downloads instead of using a direct file
		// path.
		if (Build.VERSION.SDK_INT >= 29) {
			ContentResolver resolver = context.getContentResolver();
			ContentValues contentValues = new ContentValues();
			String timestamp = FarmUtils.buildFileTimestampName();
			String reportName = "Crop_Report_" + timestamp + ".pdf";
			contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, reportName);
			contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
			contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + "My_Crop_Manager");
			outputUri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
			try {
				// The stream stays open here; on this path openReport closes it.
				outputStream = resolver.openOutputStream(Objects.requireNonNull(outputUri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				resolver.delete(outputUri, null, null);
				outputUri = null;
			}
		} else {
			// Below API 29 the file is written directly under the public Downloads folder, and the
			// subfolder is only created if it does not exist yet.
			File outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(), "My_Crop_Manager");

			if (!outputDir.exists()) {
				outputDir.mkdir();
			}
			String timestamp = FarmUtils.buildFileTimestampName();
			String fileName = "Crop_Report_" + timestamp + ".pdf";
			outputFile = new File(outputDir, fileName);
		}
	}

	private static void cancelDialog(DialogInterface dialog, int id) {
		dialog.cancel();
	}

	private static void styleDialogButton(Activity activity, DialogInterface alertDialog) {
		// getButton only returns the button once the dialog is shown, which is why this runs from
		// the OnShowListener.
		Button positiveButton = ((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);

		// set background color for button
		positiveButton.setBackgroundColor(activity.getResources().getColor(R.color.theme_primary));

		LinearLayout.LayoutParams positiveButtonLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		positiveButtonLL.setMargins(20, 0, 20, 0);
		positiveButton.setLayoutParams(positiveButtonLL);
	}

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

	public void addParagraph(String paragraphContent) {
		try {
			currentBlock = new i0_2(paragraphContent, textFont);
			currentBlock.v0(5);
			currentBlock.w0(5);
			currentBlock.p0(1);
			// The paragraph becomes currentBlock, so a later addBlock call appends to it.
			document.c(currentBlock);
		} catch (Exception e) {
			Log.e("addParagraph", e.toString());
		}
	}

	/**
	 * Adds the given paragraph, centred, to the current block.
	 *
	 * @param block The paragraph to add to the current block
	 */
	public void addBlock(i0_2 block) {
		// Needs currentBlock to be set already; addTitle creates a fresh one before calling this.
		block.p0(1);
		currentBlock.add(block);
	}

	public void addLogo() {
		try {
			s_2 img;
			// The default drawable is loaded even when a custom logo exists. The cast requires the
			// resource to be a bitmap drawable.
			BitmapDrawable defaultLogoDrawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.logo_report);
			Bitmap logoBitmap = FarmUtils.loadLogoBitmap(context);

			if (logoBitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				img = s_2.v0(stream.toByteArray());
				// Only the custom logo is resized; the default one is added as is.
				img.c1(110, 110 / (img.N() / img.v()));
			} else {
				Bitmap defaultLogoBitmap = defaultLogoDrawable.getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				defaultLogoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				img = s_2.v0(stream.toByteArray());
			}

			img.g1(1);
			document.c(img);

			// The hint is added after the image, so it appears below the default logo.
			if (logoBitmap == null) {
				addParagraph("Set farm's logo under app settings!");
			}
		} catch (Exception e) {
			Log.e("addParagraph", e.toString());
		}
	}

	public void setMetadata(String title, String creator, String subject) {
		this.document.k(title);
		this.document.j(creator);
		this.document.f(subject);
	}

	public void addFooter() {
		try {
			// draw the footer text directly on the page content
			l_2.W(writer.a0(), 1,
					new j0_2("www.farmreports.example"),
					110, 30, 0
			);
		} catch (Exception e) {
			Log.e("addParagraph", e.toString());
		}
	}

	public void addTitle(String reportTitle, String reportSubtitle, String date) {
		try {
			// A fresh block is needed so the three addBlock calls below have a target.
			currentBlock = new i0_2();
			addBlock(new i0_2(reportTitle, titleFont));
			addBlock(new i0_2(reportSubtitle, subtitleFont));
			addBlock(new i0_2("Date: " + date, dateFont));
			currentBlock.v0(30);
			document.c(currentBlock);
		} catch (Exception e) {
			Log.e("addTitle", e.toString());
		}
	}

	/**
	 * Opens the generated pdf
	 * @param activity
	 */
	public void openReport(Activity activity) {
		// If neither outputFile nor outputUri is set, this method does nothing.
		if (outputFile != null) {
			if (outputFile.exists()) {
				// The authority must match the FileProvider declared for the package name plus
				// ".provider".
				Uri path = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", outputFile);
				Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
				// The viewer reads through a content URI, so it needs a read grant.
				viewFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				viewFileIntent.setDataAndType(path, "application/pdf");

				try {
					activity.startActivity(viewFileIntent);
				} catch (ActivityNotFoundException e) {
					showReportGeneratedDialog(activity);
				}
			} else {
				FarmUtils.showWarningToast("No file found! Check if the app is granted storage permission under device settings!");
			}
		} else if (outputUri != null) {
			Intent viewFileIntent = new Intent(Intent.ACTION_VIEW);
			viewFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			viewFileIntent.setDataAndType(outputUri, "application/pdf");

			try {
				activity.startActivity(viewFileIntent);

				try {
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
			// Five widths: titles must have five entries to match these and the five values built
			// per row. A longer array throws inside the loop, and the catch then drops the whole
			// table.
			float[] tableHeaderSize = {20, 10, 10, 10, 20};
			currentBlock = new i0_2();
			currentBlock.b0(textFont);

			n2_2 pdfTable = new n2_2(titles.length);
			pdfTable.y0(100);

			pdfTable.v0(20);
			pdfTable.z0(tableHeaderSize);

			j2 cell = new j2(new j0_2("Crop Records", titleFont));
			cell.C0(5);
			cell.E0(30);
			cell.F0(0);
			cell.H0(4);
			pdfTable.a(cell);

			int columnIndex;

			// add column names with given styling data
			for (columnIndex = 0; columnIndex < titles.length; columnIndex++) {
				cell = new j2(new j0_2(titles[columnIndex], subtitleFont));
				cell.H0(4);
				cell.S(e_2.k);
				cell.F0(0);
				pdfTable.a(cell);
			}

			// load the data into the table
			int countRows = table.getCount();

			// Starts from the cursor's current position, so the cursor must sit before the first
			// row for every row to be included.
			while (table.moveToNext()) {
				Crop crop = cropAdapter.buildModelInstance(table);
				// Each crop row costs two extra count queries.
				int varietiesCount = cropVarietyAdapter.countByCrop(crop.getUid());
				int plantingsCount = plantingAdapter.countByCrop(crop.getUid());
				String[] values = new String[]{
						crop.getName(),
						FarmUtils.parseQuantityUnit(crop.getHarvestUnit()).toString(),
						varietiesCount + "",
						plantingsCount + "",
						crop.getNotes()
				};
				for (columnIndex = 0; columnIndex < titles.length; columnIndex++) {
					cell = new j2(new j0_2(values[columnIndex]));
					cell.F0(0);
					cell.H0(4);
					pdfTable.a(cell);
				}
			}

			// The total row appears only with two or more rows; zero or one row gets no summary.
			if (countRows > 1) {
				// add summary text to column one and assign column span for how to wide the cell should be
				cell = new j2(new j0_2("Total Crops", subtitleFont));
				cell.C0(4);
				cell.F0(0);
				cell.S(e_2.c);
				cell.H0(4);
				pdfTable.a(cell);

				// add the row count
				cell = new j2(new j0_2(countRows + "", subtitleFont));
				cell.C0(1);
				cell.F0(0);
				cell.S(e_2.c);
				cell.H0(4);
				pdfTable.a(cell);
			}

			pdfTable.q0(true);
			currentBlock.add(pdfTable);
			document.c(currentBlock);
			// Closes the caller's cursor, so callers must not reuse it. This also happens when an
			// exception was thrown earlier.
			FarmUtils.closeCursor(table);
		} catch (Exception e) {
			Log.e("createTable", e.toString());
			FarmUtils.closeCursor(table);
		}
	}

	/**
	 * Create a table that consists of one key-value pair per row
	 */
	public void createKeyValueTable(final String[] titles, Map<String, String> keyValueMap) {
		try {
			currentBlock = new i0_2();
			currentBlock.b0(textFont);

			n2_2 pdfTable = new n2_2(titles.length);
			pdfTable.y0(100);

			pdfTable.v0(20);

			j2 cell;

			// add column names with given styling data
			for (int columnIndex = 0; columnIndex < titles.length; columnIndex++) {
				cell = new j2(new j0_2(titles[columnIndex], subtitleFont));
				cell.H0(4);
				cell.S(e_2.k);
				cell.F0(0);
				pdfTable.a(cell);
			}

			// load the data into the table
			for (Map.Entry<String, String> keyValue : keyValueMap.entrySet()) {
				// Only two values per row, so titles longer than two throws and the catch drops
				// the table.
				String[] values = new String[]{
						keyValue.getKey(),
						keyValue.getValue()
				};
				for (int columnIndex = 0; columnIndex < titles.length; columnIndex++) {
					cell = new j2(new j0_2(values[columnIndex]));
					cell.F0(0);
					cell.H0(4);
					pdfTable.a(cell);
				}
			}

			currentBlock.add(pdfTable);
			document.c(currentBlock);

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
			// Eight widths, matching the eight values per row; titles must have eight entries.
			float[] tableHeaderSize = {10, 15, 15, 10, 10, 10, 10, 20};
			currentBlock = new i0_2();
			currentBlock.b0(textFont);

			n2_2 pdfTable = new n2_2(titles.length);
			pdfTable.y0(100);

			pdfTable.v0(20);
			pdfTable.z0(tableHeaderSize);

			j2 cell = new j2(new j0_2("Current Plantings", titleFont));
			cell.C0(8);
			cell.E0(30);
			cell.F0(0);
			cell.H0(4);
			pdfTable.a(cell);

			// add column names with given styling data
			for (int columnIndex = 0; columnIndex < titles.length; columnIndex++) {
				cell = new j2(new j0_2(titles[columnIndex], subtitleFont));
				cell.H0(4);
				cell.S(e_2.k);
				cell.F0(0);
				pdfTable.a(cell);
			}

			// load the data into the table
			int countRows = table.getCount();

			while (table.moveToNext()) {
				Planting planting = plantingAdapter.buildModelInstance(table);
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
					cell = new j2(new j0_2(values[columnIndex]));
					cell.F0(0);
					cell.H0(4);
					pdfTable.a(cell);
				}
			}

			// As in the crop table, the summary only appears for more than one row.
			if (countRows > 1) {
				// add summary text to column one and assign column span for how to wide the cell should be
				cell = new j2(new j0_2("Total Plantings", subtitleFont));
				cell.C0(7);
				cell.F0(0);
				cell.S(e_2.c);
				cell.H0(4);
				pdfTable.a(cell);

				// add the row count
				cell = new j2(new j0_2(countRows + "", subtitleFont));
				cell.C0(1);
				cell.F0(0);
				cell.S(e_2.c);
				cell.H0(4);
				pdfTable.a(cell);
			}

			pdfTable.q0(true);
			currentBlock.add(pdfTable);
			document.c(currentBlock);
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
			// Six widths, matching the six values per row; titles must have six entries.
			float[] tableHeaderSize = {20, 10, 10, 10, 10, 20};
			currentBlock = new i0_2();
			currentBlock.b0(textFont);

			n2_2 pdfTable = new n2_2(titles.length);

			pdfTable.y0(100);
			pdfTable.v0(20);
			pdfTable.z0(tableHeaderSize);

			j2 cell = new j2(new j0_2("Varieties", titleFont));
			cell.C0(6);
			cell.E0(30);
			cell.F0(0);
			cell.H0(4);
			pdfTable.a(cell);

			int columnIndex;

			// add column names with given styling data
			for (columnIndex = 0; columnIndex < titles.length; columnIndex++) {
				cell = new j2(new j0_2(titles[columnIndex], subtitleFont));
				cell.H0(4);
				cell.S(e_2.k);
				cell.F0(0);
				pdfTable.a(cell);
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
					cell = new j2(new j0_2(values[columnIndex]));
					cell.F0(0);
					cell.H0(4);
					pdfTable.a(cell);
				}
			}

			if (countRows > 1) {
				// add summary text to column one and assign column span for how to wide the cell should be
				cell = new j2(new j0_2("Total Varieties", subtitleFont));
				cell.C0(4);
				cell.F0(0);
				cell.S(e_2.c);
				cell.H0(4);
				pdfTable.a(cell);

				// add the row count
				cell = new j2(new j0_2(countRows + "", subtitleFont));
				cell.C0(1);
				cell.F0(0);
				cell.S(e_2.c);
				cell.H0(4);
				pdfTable.a(cell);

				cell = new j2(new j0_2("", subtitleFont));
				cell.C0(1);
				cell.F0(0);
				cell.S(e_2.c);
				cell.H0(4);
				pdfTable.a(cell);
			}

			pdfTable.q0(true);
			currentBlock.add(pdfTable);
			document.c(currentBlock);

			FarmUtils.closeCursor(table);
		} catch (Exception e) {
			Log.e("createTable", e.toString());
			FarmUtils.closeCursor(table);
		}
	}

	public void startDocument() {
		// Must run first: it sets outputStream or outputFile, and the writer below is built on one
		// of them.
		createOutputFile();
		try {
			document = new k_2(h0_2.k.R());
			PageEventListener eventListener = new PageEventListener();

			// Uses the same API split as createOutputFile, so the stream or the file it prepared
			// is the one that gets used.
			if (Build.VERSION.SDK_INT >= 29) {
				writer = q3_2.h0(document, outputStream);
			} else {
				writer = q3_2.h0(document, new FileOutputStream(outputFile));
			}

			writer.K0(eventListener);
			document.a();
		} catch (Exception e) {
			Log.e("createFile", e.toString());
		}
	}

	public void finishDocument() {
		document.b();
	}
}

package com.zallevex.crop_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for MediaStore's Downloads, where the reports go from Android 10 on: each inserted
 * item's stream is kept in memory under its content URI, with its DISPLAY_NAME.
 */
public class Downloads extends ContentProvider {
    public final Map<Uri, ByteArrayOutputStream> files = new HashMap<>();
    public final Map<Uri, String> names = new HashMap<>();
    /** The item inserted last. */
    public Uri last;

    /** Registers a new, empty Downloads for the MediaStore authority. */
    public static Downloads capture() {
        Downloads downloads = new Downloads();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, downloads);
        return downloads;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri item = ContentUris.withAppendedId(uri, files.size() + 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        files.put(item, out);
        names.put(item, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        last = item;
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(item, out);
        return item;
    }

    /**
     * The text of the PDF that the activity handed to a viewer last (ACTION_VIEW of
     * application/pdf on an item written here).
     */
    public String openedPdfText(Activity activity) throws IOException {
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no viewer started", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertNotNull(String.valueOf(view.getData()), files.get(view.getData()));
        return pdfText(view.getData());
    }

    /** The text of every page of the PDF written to the item. */
    public String pdfText(Uri item) throws IOException {
        byte[] pdf = files.get(item).toByteArray();
        assertTrue(pdf.length > 0);
        PdfReader reader = new PdfReader(pdf);
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(PdfTextExtractor.getTextFromPage(reader, page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return "application/pdf"; }
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}

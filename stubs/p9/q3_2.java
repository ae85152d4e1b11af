// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.pdf.PdfWriter, as the report
// classes (app/report/*) use it: a wrapper, since PdfWriter.getInstance makes the real writer;
// hands on to the real class from com.itextpdf:itextpdf.
package p9;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEvent;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.OutputStream;

public final class q3_2 {

    private final PdfWriter writer;

    private q3_2(PdfWriter writer) {
        this.writer = writer;
    }

    /** PdfWriter.getInstance(Document, OutputStream) */
    public static q3_2 h0(Document document, OutputStream os) throws DocumentException {
        return new q3_2(PdfWriter.getInstance(document, os));
    }

    /** PdfWriter.getDirectContent() */
    public PdfContentByte a0() {
        return writer.getDirectContent();
    }

    /** PdfWriter.setPageEvent(PdfPageEvent) */
    public void K0(PdfPageEvent event) {
        writer.setPageEvent(event);
    }
}

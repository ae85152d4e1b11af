// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.pdf.ColumnText, as the report
// classes (app/report/*) use it for the footer line; hands on to the real class from com.itextpdf:itextpdf.
package p9;

import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;

public final class l_2 {

    private l_2() {
    }

    /** ColumnText.showTextAligned(PdfContentByte, int alignment, Phrase, float x, float y, float rotation) */
    public static void W(PdfContentByte canvas, int alignment, Phrase phrase, float x, float y, float rotation) {
        ColumnText.showTextAligned(canvas, alignment, phrase, x, y, rotation);
    }
}

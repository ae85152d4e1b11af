// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.pdf.PdfPCell, as the report
// classes (app/report/*) use it; hands on to the real class from com.itextpdf:itextpdf.
package p9;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;

public class j2 extends PdfPCell {

    public j2(Phrase phrase) {
        super(phrase);
    }

    /** PdfPCell.setColspan(int) */
    public void C0(int colspan) {
        setColspan(colspan);
    }

    /** PdfPCell.setMinimumHeight(float) */
    public void E0(float height) {
        setMinimumHeight(height);
    }

    /** PdfPCell.setHorizontalAlignment(int); 0 = ALIGN_LEFT */
    public void F0(int alignment) {
        setHorizontalAlignment(alignment);
    }

    /** PdfPCell.setPadding(float) */
    public void H0(float padding) {
        setPadding(padding);
    }

    /** Rectangle.setBackgroundColor(BaseColor) */
    public void S(BaseColor color) {
        setBackgroundColor(color);
    }
}

// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.pdf.PdfPTable, as the report
// classes (app/report/*) use it; hands on to the real class from com.itextpdf:itextpdf.
package p9;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

public class n2_2 extends PdfPTable {

    public n2_2(int numColumns) {
        super(numColumns);
    }

    /** PdfPTable.addCell(PdfPCell) */
    public PdfPCell a(PdfPCell cell) {
        return addCell(cell);
    }

    /** PdfPTable.setComplete(boolean) */
    public void q0(boolean complete) {
        setComplete(complete);
    }

    /** PdfPTable.setSpacingBefore(float) */
    public void v0(float spacing) {
        setSpacingBefore(spacing);
    }

    /** PdfPTable.setWidthPercentage(float) */
    public void y0(float percentage) {
        setWidthPercentage(percentage);
    }

    /** PdfPTable.setWidths(float[]): relative column widths */
    public void z0(float[] relativeWidths) throws DocumentException {
        setWidths(relativeWidths);
    }
}

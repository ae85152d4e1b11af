package app.helper;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;

/**
 * The page event the report classes (app.report.*) give their PdfWriter: draws "Page N" at the
 * bottom right of every page as the page ends.
 */
public class PageEventListener extends PdfPageEventHelper {

    private final Font footerFont = new Font(Font.FontFamily.TIMES_ROMAN, 10.0F, Font.NORMAL);

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT,
                new Phrase("Page " + writer.getPageNumber(), footerFont),
                document.right(), document.bottom() - 20.0F, 0);
    }
}

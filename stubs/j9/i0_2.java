// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.Paragraph, as the report classes
// (app/report/*) use it; hands on to the real class from com.itextpdf:itextpdf.
package j9;

import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;

public class i0_2 extends Paragraph {

    public i0_2() {
        super();
    }

    public i0_2(String text, Font font) {
        super(text, font);
    }

    /** Phrase.setFont(Font) */
    public void b0(Font font) {
        setFont(font);
    }

    /** Paragraph.setAlignment(int): 0 left, 1 centre, 2 right */
    public void p0(int alignment) {
        setAlignment(alignment);
    }

    /** Paragraph.setSpacingBefore(float) */
    public void v0(float spacing) {
        setSpacingBefore(spacing);
    }

    /** Paragraph.setSpacingAfter(float) */
    public void w0(float spacing) {
        setSpacingAfter(spacing);
    }
}

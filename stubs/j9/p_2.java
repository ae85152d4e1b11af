// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.Font (b_2 = Font.FontFamily), as
// the report classes (app/report/*) use it; hands on to the real class from com.itextpdf:itextpdf.
package j9;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Font;

public class p_2 extends Font {

    /** Font(FontFamily, float size, int style); style 1 = Font.BOLD */
    public p_2(FontFamily family, float size, int style) {
        super(family, size, style);
    }

    /** Font(FontFamily, float size, int style, BaseColor) */
    public p_2(FontFamily family, float size, int style, BaseColor color) {
        super(family, size, style, color);
    }

    /** Font.FontFamily */
    public static final class b_2 {
        public static final FontFamily TIMES_ROMAN = FontFamily.TIMES_ROMAN;

        private b_2() {
        }
    }
}

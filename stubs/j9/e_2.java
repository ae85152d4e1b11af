// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.BaseColor: the three colour
// constants the report classes (app/report/*) use, read in BaseColor's declaration order
// (WHITE a, LIGHT_GRAY b, GRAY c, ... PINK g, ... MAGENTA k), the same reading that makes
// PageSize's k A4. c colours the Total rows, k the header cells, g the date line.
package j9;

import com.itextpdf.text.BaseColor;

public final class e_2 {

    /** BaseColor.GRAY */
    public static final BaseColor c = BaseColor.GRAY;
    /** BaseColor.PINK */
    public static final BaseColor g = BaseColor.PINK;
    /** BaseColor.MAGENTA */
    public static final BaseColor k = BaseColor.MAGENTA;

    private e_2() {
    }
}

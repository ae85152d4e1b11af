// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.PageSize: field k is PageSize.A4
// and its R() is Rectangle.rotate(); hands on to the real classes from com.itextpdf:itextpdf.
package j9;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;

public final class h0_2 {

    /** PageSize.A4 */
    public static final Page k = new Page(PageSize.A4);

    private h0_2() {
    }

    /** A page size whose R() is Rectangle.rotate(). */
    public static final class Page extends Rectangle {
        Page(Rectangle size) {
            super(size);
        }

        /** Rectangle.rotate() */
        public Rectangle R() {
            return rotate();
        }
    }
}

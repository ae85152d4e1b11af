// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.Image, as the report classes
// (app/report/*) use it for the farm logo; hands on to the real class from com.itextpdf:itextpdf.
package j9;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.IOException;

public class s_2 extends Image {

    private s_2(Image image) {
        super(image);
    }

    /** Image.getInstance(byte[]) */
    public static s_2 v0(byte[] imgb) throws BadElementException, IOException {
        return new s_2(Image.getInstance(imgb));
    }

    /** Rectangle.getWidth() */
    public float N() {
        return getWidth();
    }

    /** Rectangle.getHeight() */
    public float v() {
        return getHeight();
    }

    /** Image.scaleAbsolute(float, float) */
    public void c1(float width, float height) {
        scaleAbsolute(width, height);
    }

    /** Image.setAlignment(int); 1 = Image.MIDDLE */
    public void g1(int alignment) {
        setAlignment(alignment);
    }
}

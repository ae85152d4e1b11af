// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.Phrase, as the report classes
// (app/report/*) use it; hands on to the real class from com.itextpdf:itextpdf.
package j9;

import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;

public class j0_2 extends Phrase {

    public j0_2(String text) {
        super(text);
    }

    public j0_2(String text, Font font) {
        super(text, font);
    }
}

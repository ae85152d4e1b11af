// Stand-in for the shrunk (R8) name of iText 5's com.itextpdf.text.Document, as the report classes
// (app/report/*) use it; hands on to the real class from com.itextpdf:itextpdf.
package j9;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Rectangle;

public class k_2 extends Document {

    public k_2(Rectangle pageSize) {
        super(pageSize);
    }

    /** Document.open() */
    public void a() {
        open();
    }

    /** Document.newPage() */
    public boolean b() {
        return newPage();
    }

    /** Document.add(Element) */
    public boolean c(Element element) throws DocumentException {
        return add(element);
    }

    /** Document.addCreator(String) */
    public boolean f(String creator) {
        return addCreator(creator);
    }

    /** Document.addSubject(String) */
    public boolean j(String subject) {
        return addSubject(subject);
    }

    /** Document.addTitle(String) */
    public boolean k(String title) {
        return addTitle(title);
    }
}

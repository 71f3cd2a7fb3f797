/*
 * Plain holder for a title, a text and a bitmap. Each field has one getter and one setter with no
 * validation, and a field that was never set stays null.
 */
package drabenix.com.deleteforeveryonewhatsapp.Others;

import android.graphics.Bitmap;

public class Model {
    String title;
    String text;
    Bitmap imaBitmap;

    public String getTitle() {
        return title;
    }

    public void setTitle(String n) {
        title = n;
    }

    public String getText() {
        return text;
    }

    public void setText(String m) {
        text = m;
    }

    public Bitmap getImage() {
        return imaBitmap;
    }

    public void setImage(Bitmap imaBitmap) {
        this.imaBitmap = imaBitmap;
    }
}

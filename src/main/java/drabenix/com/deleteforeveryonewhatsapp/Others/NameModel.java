/*
 * One row of HomeFragment's sender list: the sender name, which is matched against incoming
 * titles, the latest message text, and the saved avatar bitmap, which may be null.
 */
package drabenix.com.deleteforeveryonewhatsapp.Others;

import android.graphics.Bitmap;

public class NameModel {
    String name;
    String msg;
    Bitmap imaBitmap;

    public String getName() {
        return name;
    }
    public String getMsg() {
        return msg;
    }

    public void setName(String n) {
        name = n;
    }

    public void SetMsg(String m) {
        msg = m;
    }

    public Bitmap getImage() {
        return imaBitmap;
    }

    public void setImage(Bitmap imaBitmap) {
        this.imaBitmap = imaBitmap;
    }
}

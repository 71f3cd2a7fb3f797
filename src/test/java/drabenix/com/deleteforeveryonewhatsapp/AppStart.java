/*
 * Runs HomeActivity through its start-up lifecycle under Robolectric with native graphics. It then
 * draws the window's decor view into a bitmap and writes it as PNG to target/screen.png.
 */
package drabenix.com.deleteforeveryonewhatsapp;

import android.graphics.Bitmap;
import android.view.View;

import drabenix.com.deleteforeveryonewhatsapp.Activites.HomeActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as the launcher does and saves its screen to target/screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        View screen = Robolectric.setupActivity(HomeActivity.class).getWindow().getDecorView();
        // The bitmap takes the size the decor view got when setupActivity laid it out. ARGB_8888
        // keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

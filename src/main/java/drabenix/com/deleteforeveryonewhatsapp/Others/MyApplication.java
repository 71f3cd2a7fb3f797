/*
 * Runs once when the process starts, before any activity or service. It loads the Open Sans
 * semibold font into the public typeface field so other code can reuse it, and initializes the
 * Mobile Ads SDK with the app ID.
 */
package drabenix.com.deleteforeveryonewhatsapp.Others;

import android.app.Application;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;

import com.google.android.gms.ads.MobileAds;
import com.shodel.R;

public class MyApplication extends Application {
    public Typeface typeface;

    @Override
    public void onCreate() {
        super.onCreate();
        typeface = ResourcesCompat.getFont(getApplicationContext(), R.font.open_sans_semibold);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }

}

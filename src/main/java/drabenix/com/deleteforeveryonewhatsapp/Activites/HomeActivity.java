/*
 * Sets the home layout and, on a first start only, adds HomeFragment to R.id.frame. After a
 * restart the fragment manager restores whichever fragment was there, so adding again would stack
 * a second one.
 */
package drabenix.com.deleteforeveryonewhatsapp.Activites;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import drabenix.com.deleteforeveryonewhatsapp.Fragments.HomeFragment;

import com.shodel.R;

/**
 * The launcher activity: holds HomeFragment, and LiveFragment in its place, in R.id.frame.
 */
public class HomeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.frame, new HomeFragment()).commit();
    }
}

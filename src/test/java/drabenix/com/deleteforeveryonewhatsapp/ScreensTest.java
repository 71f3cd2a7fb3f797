/*
 * Drives the home screen and the live conversation view end to end. Notifications go through the
 * real Catcher, notification access is set through the secure setting, and each activity runs
 * through its full lifecycle. rows lays out a RecyclerView at a fixed 480x800 so its children
 * exist, checks that each row has an icon, and returns its text as "name: message; " pairs. The
 * tests cover the conversation list, the switch and texts that follow access, live updates while
 * the activity runs, and opening one conversation with a tap.
 */
package drabenix.com.deleteforeveryonewhatsapp;

import static drabenix.com.deleteforeveryonewhatsapp.CatcherTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import drabenix.com.deleteforeveryonewhatsapp.Activites.HomeActivity;
import drabenix.com.deleteforeveryonewhatsapp.Others.Catcher;

import com.shodel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    Catcher catcher = Robolectric.setupService(Catcher.class);

    /** Sets the secure setting that the system keeps for notification access. */
    static void access(boolean granted) {
        // The granted value names the app package and Catcher's class, the form the system keeps
        // for an enabled listener. The empty string means no listener is enabled.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                granted ? "com.shodel/" + Catcher.class.getName() : "");
    }

    static HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Lays out the list as a frame would, then gives the text of each row's name and message. */
    static String rows(RecyclerView recycler) {
        // Idling first lets pending adapter updates and fragment transactions run. Without the
        // measure and layout calls that follow, the RecyclerView has no child rows to read.
        shadowOf(Looper.getMainLooper()).idle();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 800);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            assertNotNull(((android.widget.ImageView) row.findViewById(R.id.icon)).getDrawable());
            text.append(((TextView) row.findViewById(R.id.name)).getText()).append(": ")
                    .append(((TextView) row.findViewById(R.id.text)).getText()).append("; ");
        }
        return text.toString();
    }

    @Test
    public void homeListsStoredConversationsWithAccess() {
        post(catcher, "Alice", "Hello");
        post(catcher, "Bob", "Yo");
        post(catcher, "Alice", "Later");
        access(true);
        HomeActivity home = launch();

        // With access granted, the switch is on, the text tells how to stop, and both the
        // permission prompt and the ad banner are hidden.
        assertTrue(((Switch) home.findViewById(R.id.switc)).isChecked());
        assertEquals("Deny permission in next screen to Stop Service", ((TextView) home.findViewById(R.id.allow)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.linear1).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());
        RecyclerView recycler = home.findViewById(R.id.recycler);
        assertEquals(View.VISIBLE, recycler.getVisibility());
        // Each conversation appears once with its latest message, in first-seen order: Alice's
        // "Later" replaces "Hello".
        assertEquals("Alice: Later; Bob: Yo; ", rows(recycler));
    }

    @Test
    public void homeFollowsNotificationAccess() {
        access(false);
        HomeActivity home = launch();
        assertFalse(((Switch) home.findViewById(R.id.switc)).isChecked());
        assertEquals("Allow permission in next Screen to Enable", ((TextView) home.findViewById(R.id.allow)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.linear1).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.recycler).getVisibility());

        // Tapping the switch without access should open the system's notification-listener
        // settings.
        home.findViewById(R.id.switc).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(home).getNextStartedActivity().getAction());

        // A new activity is launched after granting access, and it must show the msg view and hide
        // the prompt.
        access(true);
        home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.msg).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linear1).getVisibility());
    }

    @Test
    public void homeUpdatesLiveFromCatcher() {
        post(catcher, "Alice", "Hello");
        access(true);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView recycler = home.get().findViewById(R.id.recycler);

        // Posts made after launch reach the list live: Alice's row changes to "Again", and Carol
        // is added.
        post(catcher, "Alice", "Again");
        post(catcher, "Carol", "Hi");
        assertEquals("Alice: Again; Carol: Hi; ", rows(recycler));

        // After destroy, Dave's post must not reach the adapter, so the count stays at the two
        // rows shown before.
        home.pause().stop().destroy();
        post(catcher, "Dave", "Bye");
        assertEquals(2, recycler.getAdapter().getItemCount());
    }

    @Test
    public void tappedRowOpensItsConversationLive() {
        post(catcher, "Alice", "one");
        post(catcher, "Bob", "x");
        post(catcher, "Alice", "two");
        access(true);
        HomeActivity home = launch();
        RecyclerView recycler = home.findViewById(R.id.recycler);
        rows(recycler);
        // Child 0 is Alice's row. A down and an up at its centre, 10 ms apart, form the single tap
        // that RecyclerItemClickListener reports.
        View row = recycler.getChildAt(0);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The tap replaces the home list with a LiveFragment tagged "Live", which shows only
        // Alice's stored messages.
        RecyclerView live = (RecyclerView) home.getSupportFragmentManager().findFragmentByTag("Live").getView();
        assertEquals("Alice: one; Alice: two; ", rows(live));
        post(catcher, "Alice", "three");
        // The live receiver drops Bob's post through its title check and appends Alice's.
        post(catcher, "Bob", "y");
        assertEquals("Alice: one; Alice: two; Alice: three; ", rows(live));

        // Back pops the Live fragment. The rebuilt home list then shows the latest message of each
        // conversation.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("Live"));
        assertEquals("Alice: three; Bob: y; ", rows((RecyclerView) home.findViewById(R.id.recycler)));
    }
}

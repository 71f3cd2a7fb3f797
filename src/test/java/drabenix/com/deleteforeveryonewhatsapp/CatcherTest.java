/*
 * Tests Catcher, the notification listener, by handing it notifications directly. It checks what
 * Catcher writes to chat.json and names.json, the icons it saves, the local broadcasts it sends
 * and the alert it posts. post builds each notification with a title, a text and an optional
 * solid-colour large icon, then drains the main looper so queued work finishes before the asserts.
 * listen collects every local broadcast of one action into a list that fills as broadcasts arrive.
 */
package drabenix.com.deleteforeveryonewhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import drabenix.com.deleteforeveryonewhatsapp.Activites.HomeActivity;
import drabenix.com.deleteforeveryonewhatsapp.Others.Catcher;
import drabenix.com.deleteforeveryonewhatsapp.Others.ImageSaver;
import drabenix.com.deleteforeveryonewhatsapp.Others.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatcherTest {
    Context context = RuntimeEnvironment.getApplication();
    Catcher catcher = Robolectric.setupService(Catcher.class);

    /** Posts a notification to Catcher as the system does; the icon, when not null, is one colour. */
    static void post(Catcher catcher, String pack, String title, String text, Integer color) {
        Notification n = new Notification();
        n.extras.putString("android.title", title);
        n.extras.putCharSequence("android.text", text);
        if (color != null) {
            // An 8x8 bitmap filled with one colour lets later checks read any single pixel, such
            // as (1, 1), to tell which notification an icon came from.
            n.largeIcon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            n.largeIcon.eraseColor(color);
        }
        // The package serves as both package and op package. Id 1, no tag and the current user
        // make this look like a notification posted by that app.
        catcher.onNotificationPosted(new StatusBarNotification(pack, pack, 1, null, 0, 0, n,
                Process.myUserHandle(), null, 0));
        // Idling runs anything Catcher queued on the main looper, such as local broadcast
        // delivery, before post returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void post(Catcher catcher, String title, String text) {
        // The short form posts as com.whatsapp with a red icon, the values most tests need.
        post(catcher, "com.whatsapp", title, text, Color.RED);
    }

    List<Intent> listen(String action) {
        final List<Intent> got = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(action));
        return got;
    }

    @Test
    public void capturesMessagesNamesIconAndBroadcasts() {
        // Both receivers are registered before any post, so every broadcast is captured in order.
        List<Intent> msgs = listen("notification.Msg"), notes = listen("notification");
        post(catcher, "Alice", " Hello ");
        post(catcher, "com.whatsapp", "Bob", "Yo", Color.BLUE);
        post(catcher, "Alice", "How are you?");
        post(catcher, "Alice", "How are you?");

        // " Hello " is stored as "Hello", and the second "How are you?" repeats Alice's last text,
        // so it is not stored again. Bob gets his own array, and names.json lists names in
        // first-seen order.
        assertEquals("{\"Alice\":[\"Hello\",\"How are you?\"],\"Bob\":[\"Yo\"]}", Utils.readFromFile(context, "chat.json"));
        assertEquals("{\"Names\":[\"Alice\",\"Bob\"]}", Utils.readFromFile(context, "names.json"));
        assertEquals(Color.BLUE, new ImageSaver(context).setFileName("Bob.png").setDirectoryName("images").load().getPixel(1, 1));
        // All four posts are broadcast on both actions, the repeat included, so only storage skips
        // duplicates. Index 1 is Bob's post.
        assertEquals(4, msgs.size());
        assertEquals(4, notes.size());
        assertEquals("Bob", msgs.get(1).getStringExtra("title"));
        // The broadcast text is not trimmed, unlike the stored one.
        assertEquals(" Hello ", notes.get(0).getStringExtra("text"));
        assertEquals("Yo", notes.get(1).getStringExtra("text"));
        byte[] icon = msgs.get(1).getByteArrayExtra("icon");
        assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(icon, 0, icon.length).getPixel(1, 1));
        // No log line may contain the text of a message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("How are you?"));
    }

    @Test
    public void deletedMessagePostsAlertOpeningHome() {
        // A deletion notice must raise an alert with id 10 for the conversation. The alert carries
        // the red icon from this post and opens HomeActivity when tapped.
        post(catcher, "Alice", "This message was deleted");

        Notification alert = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
        assertEquals("Alice", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Deleted msg from conversation", alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Color.RED, ((BitmapDrawable) alert.getLargeIcon().loadDrawable(context)).getBitmap().getPixel(1, 1));
        assertEquals(HomeActivity.class.getName(), shadowOf(alert.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cleansTitlesAndSkipsWhatIsNoMessage() {
        // Titles are cleaned: the "(2 messages)" suffix is cut, and "Family: Bob" is stored under
        // the part before ": ".
        post(catcher, "Alice (2 messages)", "a");
        post(catcher, "Family: Bob", "b");
        // Nothing is stored for another package, empty text, a missing icon or a "4 new messages"
        // summary, so Carol never appears in chat.json.
        post(catcher, "com.other", "Carol", "c", Color.RED);
        post(catcher, "Carol", "");
        post(catcher, "com.whatsapp", "Carol", "c", null);
        post(catcher, "Carol", "4 new messages");

        assertEquals("{\"Alice\":[\"a\"],\"Family\":[\"b\"]}", Utils.readFromFile(context, "chat.json"));
    }
}

/*
 * Listens to notifications posted by the package "com.whatsapp" and pulls out the sender name,
 * text and large icon. Qualifying messages are broadcast inside the process and appended to
 * chat.json and names.json, and the sender icon is saved. When the text is "This message was
 * deleted", it also posts its own notification that opens HomeActivity. HomeFragment's receiver
 * consumes the "notification.Msg" broadcast, and its LoadJSON reads the files WriteJSON keeps.
 */
package drabenix.com.deleteforeveryonewhatsapp.Others;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import drabenix.com.deleteforeveryonewhatsapp.Activites.HomeActivity;

import com.shodel.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Catcher extends NotificationListenerService
{
    public Catcher() {

    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn)
    {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn)
    {
        super.onNotificationPosted(sbn);
        if (sbn.getPackageName().equals("com.whatsapp"))
        {
            String pack = sbn.getPackageName();
            String ticker = "";
            if (sbn.getNotification().tickerText != null) {
                ticker = sbn.getNotification().tickerText.toString();
            }
            Bundle extras = sbn.getNotification().extras;
            // "android.title" and "android.text" are the standard Notification extras keys for a
            // notification's title and body text.
            String rawTitle = extras.getString("android.title");
            CharSequence charSequence = extras.getCharSequence("android.text");
            String text="";
            if (charSequence != null) {
                text = charSequence.toString();
            }
            Bitmap icon = sbn.getNotification().largeIcon;
            String title = "";
            Log.i("Package",pack);
            Log.i("Ticker",ticker);
            Log.i("Title", title);
            if(rawTitle!=null) {
                // Keep the sender name, dropping any "(n messages)" suffix and line breaks
                int size = rawTitle.split(" ").length;
                for (int i = 0; i < size; i++) {
                    String sub = rawTitle.split(" ")[i];
                    if (sub.contains("(")) {
                        break;
                    } else if (i == size - 1)
                        title += sub.replaceAll("(\\r|\\n|\\t)", "");
                    else
                        title += sub + " ";
                }
                // The part before the first colon is kept. For example, "Family: Ann" becomes
                // "Family", so group messages are filed under the group name.
                title=title.split(":")[0].trim();
            }
            // Two broadcasts are prepared. "notification.Msg" carries package, ticker, title, text
            // and, below, the icon bytes; "notification" carries only title and text.
            Intent msgrcv = new Intent();
            msgrcv.setAction("notification.Msg");
            msgrcv.putExtra("package", pack);
            msgrcv.putExtra("ticker", ticker);
            msgrcv.putExtra("title", title);
            msgrcv.putExtra("text", text);

            Intent msg = new Intent();
            msg.setAction("notification");
            msg.putExtra("title", title);
            msg.putExtra("text", text);

            // Notifications with no text are neither broadcast nor stored.
            if(!text.equals("")) {

                if (icon != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 has no effect. The bytes are what
                    // HomeFragment decodes back into a Bitmap.
                    icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    msgrcv.putExtra("icon", byteArray);
                }

                // Summary texts of exactly three words with "new" and "messages" as the second and
                // third are skipped. For example, "5 new messages" is skipped but "hello there"
                // passes. A message is also skipped when there is no icon.
                if((text.split(" ").length != 3 || !text.split(" ")[1].equals("new") ||  !text.split(" ")[2].equals("messages")) && icon!=null) {


                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(msgrcv);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(msg);
                    // The stored text is trimmed, while the broadcasts carry it untrimmed and the
                    // check below compares the untrimmed text.
                    WriteJSON(title, text.trim(), icon);
                    if (text.equals("This message was deleted")) {
                        Intent notificationIntent = new Intent(getApplicationContext(), HomeActivity.class);
                        // The fixed request code 10 with FLAG_CANCEL_CURRENT, together with notify
                        // id 10, means each new deleted-message alert replaces the previous one
                        // instead of stacking.
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 10, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),"10");
                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        builder.setContentIntent(contentIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setLargeIcon(icon)
                                .setTicker("View Deleted")
                                .setWhen(System.currentTimeMillis())
                                .setSound(alarmSound)
                                .setAutoCancel(true)
                                .setContentTitle(title)
                                .setContentText("Deleted msg from conversation");

                        nm.notify(10, builder.build());
                    }

                }
            }

        }
    }

    /**
     * Adds one message to the stored history. When chat.json reads as empty, both files are first
     * seeded with "{}" so they parse as JSON objects.
     */
    public void WriteJSON(String title,String text,Bitmap icon)
    {
        if (Utils.readFromFile(getApplicationContext(),"chat.json").equals(""))
        {
            Utils.writeToFile(getApplicationContext(),"{}","chat.json");
            Utils.writeToFile(getApplicationContext(),"{}","names.json");
        }
        JSONObject chat, namesJson;
        try {
            chat=new JSONObject(Utils.readFromFile(getApplicationContext(), "chat.json"));
            namesJson=new JSONObject(Utils.readFromFile(getApplicationContext(),"names.json"));
            JSONArray chatarray;
            JSONArray namesArray;
            // A new sender gets a one-message array and is appended to "Names". Its icon is saved
            // under the name without spaces, and names.json is rewritten. Icons are saved only on
            // this first sighting.
            if(!chat.has(title))
            {
                chatarray = new JSONArray();
                chatarray.put(text);
                if(!namesJson.has("Names")) {
                    namesArray = new JSONArray();
                    namesJson.put("Names",namesArray);
                }
                else namesArray = namesJson.getJSONArray("Names");
                namesArray.put(title);
                namesJson.put("Names",namesArray);
                new ImageSaver(getApplicationContext()).
                        setFileName(title.replace(" ","")+".png").
                        setDirectoryName("images").
                        save(icon);
                Utils.writeToFile(getApplicationContext(), namesJson.toString(), "names.json");
            }
            else {
                chatarray=chat.getJSONArray(title);
                // The text is appended only if it differs from the newest stored entry. A reposted
                // notification with the same text is therefore not duplicated, but the same text
                // after a different message is stored again.
                if(!chatarray.getString(chatarray.length()-1).equals(text))
                    chatarray.put(text);
            }
            // The whole chat.json is rewritten on every call with the updated array for this
            // sender.
            chat.put(title,chatarray);
            Utils.writeToFile(getApplicationContext(),chat.toString(),"chat.json");
        } catch (JSONException e) {
            // A parse or lookup failure is printed and logged, and the message is not stored.
            e.printStackTrace();
            Log.i("EXCEPTION","JSON  "+e.toString());
        }
    }
}

package drabenix.com.deleteforeveryonewhatsapp.Others;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shared state and the app-private file helpers behind chat.json and names.json.
 */
public class Utils {
    /** The conversation chosen on the home screen, shown by LiveFragment. */
    public static String name;

    /** The whole file, or "" when there is none. */
    public static String readFromFile(Context context, String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** Replaces the file with data. */
    public static void writeToFile(Context context, String data, String fileName) {
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e("Utils", "Cannot write " + fileName, e);
        }
    }
}

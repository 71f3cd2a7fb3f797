/*
 * Builds a path from a directory name and a file name given through chained setters, then writes a
 * bitmap there as PNG or reads it back. Both setters must be called before save or load, because
 * file() uses them on every call.
 */
package drabenix.com.deleteforeveryonewhatsapp.Others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves and loads one PNG in a private folder of the app (Context.getDir).
 */
public class ImageSaver {
    private final Context context;
    private String directoryName;
    private String fileName;

    public ImageSaver(Context context) {
        this.context = context;
    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
        return this;
    }

    public void save(Bitmap bitmap) {
        // PNG is lossless, so the quality value of 100 has no effect. A failed write is only
        // logged and is not reported to the caller.
        try (FileOutputStream out = new FileOutputStream(file())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("ImageSaver", "Cannot save " + fileName, e);
        }
    }

    /** The saved image, or null when there is none. */
    public Bitmap load() {
        // A missing or unreadable file ends in the catch and returns null. Undecodable content
        // also gives null, because decodeStream returns null for it.
        try (FileInputStream in = new FileInputStream(file())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private File file() {
        // getDir creates the directory if it does not exist yet.
        return new File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName);
    }
}

/*
 * Stand-in for the PickiT library (not served by the registry): turns the URI a file picker
 * returned into a path of a real file. A file:// URI, or a content:// URI whose provider names a
 * readable file (the "_data" column), gives that file. Any other content:// URI is read through
 * the ContentResolver and copied into <cache>/Temp/<display name> on a background thread, with
 * progress. Every callback reaches PickiTCallbacks on the main thread.
 */
package com.hbisoft.pickit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PickiT {

    private final Context context;
    private final PickiTCallbacks callbacks;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PickiT(Context context, PickiTCallbacks listener, Activity activity) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callbacks = listener;
    }

    /** Resolves uri; the answer comes through PickiTonCompleteListener. */
    public void getPath(Uri uri, int apiLevel) {
        // apiLevel is never read in this stub, whereas the library chooses how to resolve the URI
        // by the API level it is given.
        if (uri == null) {
            main.post(() -> callbacks.PickiTonCompleteListener(null, false, false, false, "Uri is null"));
            return;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            boolean ok = path != null && new File(path).canRead();
            main.post(() -> callbacks.PickiTonCompleteListener(path, ok, ok, false, ok ? "" : "File not readable"));
            return;
        }

        String name = null;
        long size = -1;
        String dataPath = null;
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameAt = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeAt = cursor.getColumnIndex(OpenableColumns.SIZE);
                int dataAt = cursor.getColumnIndex("_data");
                if (nameAt >= 0) name = cursor.getString(nameAt);
                if (sizeAt >= 0 && !cursor.isNull(sizeAt)) size = cursor.getLong(sizeAt);
                if (dataAt >= 0) dataPath = cursor.getString(dataAt);
            }
        } catch (Exception e) {
            // No provider or no such columns: the content is copied below.
        }

        if (dataPath != null && new File(dataPath).canRead()) {
            String path = dataPath;
            main.post(() -> callbacks.PickiTonCompleteListener(path, true, true, false, ""));
            return;
        }

        if (name == null || name.isEmpty()) name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) name = "picked_file";
        name = new File(name).getName();
        copyToCache(uri, name, size);
    }

    private void copyToCache(Uri uri, String name, long size) {
        main.post(callbacks::PickiTonUriReturned);
        main.post(callbacks::PickiTonStartListener);
        new Thread(() -> {
            File dir = new File(context.getCacheDir(), "Temp");
            File out = new File(dir, name);
            try {
                if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("Cannot create " + dir);
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream os = new FileOutputStream(out)) {
                    if (in == null) throw new java.io.IOException("No content for " + uri);
                    byte[] buffer = new byte[8192];
                    long copied = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                        copied += n;
                        if (size > 0) {
                            int percent = (int) Math.min(100, copied * 100 / size);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                main.post(() -> callbacks.PickiTonProgressUpdate(percent));
                            }
                        }
                    }
                }
                String path = out.getAbsolutePath();
                main.post(() -> callbacks.PickiTonCompleteListener(path, true, false, true, ""));
            } catch (Exception e) {
                out.delete();
                String reason = String.valueOf(e.getMessage());
                main.post(() -> callbacks.PickiTonCompleteListener(null, false, false, false, reason));
            }
        }, "PickiT-copy").start();
    }
}

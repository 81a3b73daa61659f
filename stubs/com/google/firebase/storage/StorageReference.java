// Replaces Firebase Storage's StorageReference (com.google.firebase:firebase-storage), which the registry does
// not serve: putFile copies the bytes to <files dir of the current Application>/storage-replacement/<path>
// (java.io.tmpdir when there is no Application) and reports a file: download URL to that copy.
package com.google.firebase.storage;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    public StorageReference child(String path) {
        String joined = (mPath + "/" + path).replaceAll("/+", "/");
        return new StorageReference(joined.replaceAll("^/|/$", ""));
    }

    /** Copies at once; the listeners of the returned task run on the main looper. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(copy(uri));
    }

    private Task<UploadTask.TaskSnapshot> copy(Uri uri) {
        if (mPath.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("Cannot upload to the storage root"));
        }
        Application app = currentApplication();
        File root = app != null ? new File(app.getFilesDir(), "storage-replacement")
                : new File(System.getProperty("java.io.tmpdir"), "storage-replacement");
        File target = new File(root, mPath);
        try (InputStream in = open(app, uri); OutputStream out = new FileOutputStream(mkParent(target))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new UploadTask.TaskSnapshot(Uri.fromFile(target)));
    }

    private static File mkParent(File target) throws IOException {
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return target;
    }

    private static InputStream open(Application app, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        if (app == null) {
            throw new IOException("No Application to resolve " + uri);
        }
        InputStream in = app.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    /** The app hands no Context to storage, so the running Application is looked up. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

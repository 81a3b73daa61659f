// Replaces the Fetch v1 downloader (com.tonyodev.fetch), which the registry does not serve: each enqueued
// request is downloaded on a background thread through java.net.URL (file:, http:, https:) and written to
// dirPath/fileName; updates reach the listeners on the main looper.
package com.tonyodev.fetch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch.listener.FetchListener;
import com.tonyodev.fetch.request.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each enqueue starts its own thread at once, with no queue or concurrency limit, and copies the
 * URL's bytes to dirPath/fileName. Progress is a percentage capped at 99 until the DONE update,
 * which reports 100. Updates are posted to the main looper and delivered to a copy of the listener
 * list, so nothing reaches listeners after release. getInstance ignores the context and returns a
 * new instance on every call, while ids come from one counter shared by all instances.
 */
public class Fetch {

    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DONE = 2;
    public static final int STATUS_ERROR = 3;

    private static final AtomicLong sNextId = new AtomicLong(1);
    private final List<FetchListener> mListeners = new ArrayList<>();
    private boolean mReleased;

    private Fetch() {
    }

    public static Fetch getInstance(Context context) {
        return new Fetch();
    }

    public synchronized void addFetchListener(FetchListener listener) {
        usable();
        mListeners.add(listener);
    }

    public synchronized void removeFetchListener(FetchListener listener) {
        usable();
        mListeners.remove(listener);
    }

    /**
     * Drops this instance's listeners; downloads still running finish without reporting. As with
     * Fetch, the instance cannot be used afterwards.
     */
    public synchronized void release() {
        mListeners.clear();
        mReleased = true;
    }

    private void usable() {
        if (mReleased) {
            throw new IllegalStateException("Fetch instance has been released");
        }
    }

    /** Starts the download at once and returns its id. */
    public synchronized long enqueue(final Request request) {
        usable();
        final long id = sNextId.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        }, "fetch-" + id).start();
        return id;
    }

    private void download(long id, Request request) {
        long done = 0;
        long size = -1;
        try {
            URLConnection connection = new URL(request.getUrl()).openConnection();
            size = connection.getContentLengthLong();
            File target = new File(request.getFilePath());
            File dir = target.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int lastProgress = -1;
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int progress = size > 0 ? (int) Math.min(99, done * 100 / size) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(id, STATUS_DOWNLOADING, progress, done, size, 0);
                    }
                }
            }
            post(id, STATUS_DONE, 100, done, size < 0 ? done : size, 0);
        } catch (Exception e) {
            post(id, STATUS_ERROR, size > 0 ? (int) (done * 100 / size) : 0, done, size, -1);
        }
    }

    private void post(final long id, final int status, final int progress, final long downloaded,
                      final long size, final int error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<FetchListener> listeners;
                synchronized (Fetch.this) {
                    listeners = new ArrayList<>(mListeners);
                }
                for (FetchListener l : listeners) {
                    l.onUpdate(id, status, progress, downloaded, size, error);
                }
            }
        });
    }
}

package com.branelio.avtar.gurtek.wisenger.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is started. Listeners hear when the app goes to the
 * background (the last activity stops) and when it comes back from there; the first launch is not
 * reported, since no background state came before it. Each activity adds its own listener when
 * created and removes it when destroyed; listeners are held weakly, so one never removed is not
 * kept alive.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground mInstance;
    private Application mApp;
    private final CopyOnWriteArrayList<WeakReference<Listener>> mListeners = new CopyOnWriteArrayList<>();
    private int mStarted;
    private boolean mBackground;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Creates the tracker and registers it with the application on first use (again for a new
     * application object, as a test run makes one per test).
     */
    public static Foreground get(Application application) {
        if (mInstance == null || mInstance.mApp != application) {
            mInstance = new Foreground();
            mInstance.mApp = application;
            application.registerActivityLifecycleCallbacks(mInstance);
        }
        return mInstance;
    }

    public void addListener(Listener listener) {
        for (WeakReference<Listener> ref : mListeners) {
            if (ref.get() == null) {
                mListeners.remove(ref);
            } else if (ref.get() == listener) {
                return;
            }
        }
        mListeners.add(new WeakReference<>(listener));
    }

    public void removeListener(Listener listener) {
        for (WeakReference<Listener> ref : mListeners) {
            if (ref.get() == null || ref.get() == listener) {
                mListeners.remove(ref);
            }
        }
    }

    private void notifyListeners(boolean foreground) {
        for (WeakReference<Listener> ref : mListeners) {
            Listener l = ref.get();
            if (l == null) {
                mListeners.remove(ref);
            } else if (foreground) {
                l.onBecameForeground();
            } else {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
        if (mStarted == 1 && mBackground) {
            mBackground = false;
            notifyListeners(true);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
        // A rotation stops and restarts the activity; that is not a trip to the background.
        if (mStarted <= 0 && !activity.isChangingConfigurations()) {
            mStarted = 0;
            mBackground = true;
            notifyListeners(false);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

package com.branelio.avtar.gurtek.wisenger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.branelio.avtar.gurtek.wisenger.fcmnotification.FcmInstialisationService;
import com.branelio.avtar.gurtek.wisenger.pref.FcmPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host part: launches the app as Android does (the manifest's Application is already
 * created by Robolectric, then the launcher activity), lets posted and delayed work run, follows the
 * activities each screen starts, and describes the screen it reached.
 */
public final class StartApp {

    private StartApp() {
    }

    /** Starts the launcher activity and returns the screen the app settles on. */
    public static Activity launch() {
        // On a new install the system hands the first messaging token to the instance-id service.
        if (FcmPref.getInstance(RuntimeEnvironment.getApplication()).getFcm().isEmpty()) {
            Robolectric.setupService(FcmInstialisationService.class).onTokenRefresh();
        }
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return follow(launcher);
    }

    /** Starts the activity of the intent, then every activity started after it, until none is started. */
    public static Activity follow(Intent intent) {
        Activity current = null;
        while (intent != null) {
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                current = controller.get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            intent = shadowOf(current).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                intent = null;
            }
        }
        return current;
    }

    /** The activity's name, then the text or hint of each shown TextView, one a line. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName() + "\n");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append("  ").append(view instanceof EditText ? "field: " : "text: ").append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                out.append("  field (hint): ").append(text.getHint()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

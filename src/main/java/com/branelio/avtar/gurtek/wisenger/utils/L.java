package com.branelio.avtar.gurtek.wisenger.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log and toast shortcuts.
 */
public class L {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Shows msg as a short toast.
     */
    public static void sT(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

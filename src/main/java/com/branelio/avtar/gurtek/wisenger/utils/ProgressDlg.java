package com.branelio.avtar.gurtek.wisenger.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared, non-cancelable progress dialog. Showing a new one dismisses the previous one, and
 * dismissing is safe when nothing shows or its window is already gone.
 */
public class ProgressDlg {
    private static ProgressDialog mDialog;

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public static void dismissProgressDialog() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The activity that showed it has already gone.
        }
        mDialog = null;
    }
}

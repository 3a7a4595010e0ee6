package com.dradefen.sudokuduel.utilities.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DialogUtil {

    public static void ShowDialog(Context context, int messageId) {
        ShowDialog(context, context.getString(messageId));
    }

    /**
     * Shows the message with one OK button. The dialog is always built on the main thread, so this
     * may be called from any thread; it appears once the main thread gets to it.
     */
    public static void ShowDialog(final Context context, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}

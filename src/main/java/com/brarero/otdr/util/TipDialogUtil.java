/*
 * Shows at most one tip dialog at a time: each new tip closes the previous one before it appears,
 * and closing always runs on the main thread.
 */
package com.brarero.otdr.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.brarero.otdr.R;

/**
 * One tip at a time: a loading tip or a failure tip.
 */
public class TipDialogUtil {
    private static TipDialogUtil tipDialogUtil;
    /**
     * Posts dismiss calls made off the main thread back to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlertDialog dialog;

    public static TipDialogUtil getInstance() {
        if (tipDialogUtil == null) {
            tipDialogUtil = new TipDialogUtil();
        }
        return tipDialogUtil;
    }

    public void tipShowLoading(Context context, String msg) {
        // Not cancelable, so the loading tip stays until dismiss runs or the next tip replaces it.
        show(new AlertDialog.Builder(context).setView(new ProgressBar(context)).setMessage(msg).setCancelable(false));
    }

    public void tipShowFail(Context context, String msg) {
        // A null listener on the OK button just closes the dialog.
        show(new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.ok, null));
    }

    private void show(AlertDialog.Builder builder) {
        dismiss();
        dialog = builder.show();
    }

    /**
     * May be called from any thread; the dialog closes on the main thread.
     */
    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::dismiss);
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already closed by its OK button.
        dialog = null;
    }
}

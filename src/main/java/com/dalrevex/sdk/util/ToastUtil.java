/*
 * Shows long or short toasts through one lazily created shared instance; init must run before
 * either show method, because both pass the stored context to Toast.makeText.
 */
package com.dalrevex.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static ToastUtil toastUtil;
    private Context context;

    public static ToastUtil getInstance() {
        if (toastUtil == null) {
            toastUtil = new ToastUtil();
        }
        return toastUtil;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void toastShowL(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void toastShowS(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

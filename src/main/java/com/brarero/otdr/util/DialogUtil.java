/*
 * Builds the app's AlertDialogs on the given Context. The number dialog converts the typed text
 * into an int x 100 for its OK listener, so callers that need other scales divide it back; the
 * stop dialog cannot be dismissed by back or an outside tap, so its button is the only way out.
 */
package com.brarero.otdr.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.brarero.otdr.R;

public class DialogUtil {
    /**
     * A tip with OK, which runs the listener, and Cancel.
     */
    public static void showTipUpgradeDialog(Context context, String tip, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage(tip)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * A number entry pre-filled with value. OK hands the entered number x 100 to ok as which.
     */
    public static void showNumberPickerDialogSet(Context context, String title, String value,
                                                 DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        EditText editText = new EditText(context);
        // Decimal and signed input are allowed, as reflectivity thresholds are negative.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setText(value);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    try {
                        // Rounding keeps two decimals: "1.4685" becomes 147, while "14685" becomes
                        // 1468500.
                        ok.onClick(dialog, Math.round(Float.parseFloat(editText.getText().toString().trim()) * 100));
                    } catch (NumberFormatException e) {
                        // Text that is not a number, such as an empty field, runs cancel in place
                        // of ok with the button's own which.
                        cancel.onClick(dialog, which);
                    }
                })
                .setNegativeButton(R.string.cancel, cancel)
                .show();
    }

    /**
     * A dialog whose stop button runs the listener and closes it.
     */
    public static void showOTDRStopDialog(Context context, View.OnClickListener stopListener) {
        Button stop = new Button(context);
        stop.setText(R.string.stop);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(stop)
                .setCancelable(false)
                .show();
        stop.setOnClickListener(v -> {
            // The dialog is closed first, then the listener runs.
            dialog.dismiss();
            stopListener.onClick(v);
        });
    }
}

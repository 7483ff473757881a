/*
 * Holds one lazily created shared instance whose showAlert pops up a message dialog that its OK
 * button dismisses.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;

/** A message dialog with an OK button. */
public class DialogHelper {
    private static DialogHelper instance;

    private DialogHelper() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DialogHelper getInstance() {
        if (instance == null) {
            instance = new DialogHelper();
        }
        return instance;
    }

    public void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}

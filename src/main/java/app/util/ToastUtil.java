/*
 * Shows short toasts through a single eagerly created instance; one method takes a string resource
 * id, the other any string.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();

    private ToastUtil() {
    }

    public static ToastUtil getInstance() {
        return instance;
    }

    public void showToast(int message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastMessage(String message, Context context) {
        // Concatenating with an empty string turns a null message into the text "null" instead of
        // failing.
        Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
    }
}

package app.claims;

import android.app.Activity;
import android.app.ProgressDialog;

/** The one "Please wait" dialog shown while a service call runs. */
public class ProgressHelper {
    private static ProgressHelper instance;
    private ProgressDialog progressDialog;

    private ProgressHelper() {
    }

    public static synchronized ProgressHelper getInstance() {
        if (instance == null) {
            instance = new ProgressHelper();
        }
        return instance;
    }

    /** Shows the dialog over the activity, replacing one that is still up. */
    public void showProgress(Activity activity, String message) {
        // Dismisses a dialog that is still up first, so a second call never leaves an earlier one
        // showing.
        hideProgress(activity);
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        // The back key cannot close it; only hideProgress does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Closes the dialog if one is up; the activity may be null. */
    public void hideProgress(Activity activity) {
        // Works on the held dialog, whatever activity is passed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}

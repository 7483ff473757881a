/*
 * A dialog fragment that decodes the image file at a given path and shows it in an OK dialog.
 * Create it with newInstance, because onCreateDialog reads the path from the arguments that
 * newInstance stores.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/** A dialog that shows one claim document's photo full width. */
public class ImageViewerFactory extends DialogFragment {
    private static final String PATH = "path";

    public static ImageViewerFactory newInstance(String path, Activity activity) {
        ImageViewerFactory fragment = new ImageViewerFactory();
        Bundle args = new Bundle();
        // Fragment arguments survive the fragment being recreated, so the path is still there when
        // the dialog is rebuilt.
        args.putString(PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setAdjustViewBounds(true);
        image.setImageBitmap(BitmapFactory.decodeFile(getArguments().getString(PATH)));
        return new AlertDialog.Builder(getActivity())
                .setView(image)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

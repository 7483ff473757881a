/*
 * Checks DialogSpinner. A click opens a dialog with a search box and a list. Typing filters that
 * list, and picking a filtered item sets the spinner to that item's position in the full adapter
 * and closes the dialog.
 */
package com.minolia.ottobuddy.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.minolia.ottobuddy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogSpinnerTest {

    @Test
    public void tapOpensSearchAndPicksFromTheFullList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The spinner is built with an empty attribute set, as XML inflation would pass one.
        DialogSpinner spinner = new DialogSpinner(activity, Robolectric.buildAttributeSet().build());
        spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item,
                Arrays.asList("Delhi", "Mumbai", "Pune")));
        assertTrue(spinner.performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editText_search)).setText("pu");
        // The dialog's list shows the spinner's items. Typing "pu" leaves only "Pune", so the
        // match ignores case.
        ListView list = dialog.findViewById(R.id.selectSpinner);
        // Filtering may finish later, so the loop idles the main looper up to 50 times, 20 ms
        // apart, until one item remains.
        for (int i = 0; i < 50 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If filtering never finished, this check fails on the first unfiltered item instead of
        // hanging.
        assertEquals("Pune", list.getAdapter().getItem(0));
        // Clicks row 0 of the filtered list.
        shadowOf(list).performItemClick(0);
        // Pune is at index 2 in the full list, not 0 as in the filtered one, so the spinner maps
        // the filtered pick back to the full adapter.
        assertEquals(2, spinner.getSelectedItemPosition());
        assertFalse(dialog.isShowing());
    }
}

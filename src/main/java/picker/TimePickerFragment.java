package picker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

import java.util.Calendar;

/** A 24-hour time picker dialog that opens on the current time and hands the choice to its listener. */
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener listener;

    public static TimePickerFragment newInstance(TimePickerDialog.OnTimeSetListener listener) {
        TimePickerFragment fragment = new TimePickerFragment();
        // The listener is kept in a plain field, so only instances made here carry it.
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // HOUR_OF_DAY gives 0 to 23, matching the final true for 24-hour display, so 2:30 pm opens
        // as 14:30.
        return new TimePickerDialog(getActivity(), listener, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), true);
    }
}

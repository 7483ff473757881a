/*
 * Builds each row with ArrayAdapter's own view, then replaces its text with the item's name rather
 * than its toString.
 */
package app.claim.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.claim.reason.RecordItem;

import com.minolia.ottobuddy.R;

import java.util.ArrayList;

/** Shows the name of each reason in a list. */
public class RecordAdapter extends ArrayAdapter<RecordItem> {
    public RecordAdapter(Context context, ArrayList<RecordItem> items) {
        super(context, R.layout.simple_spinner_item, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds only while simple_spinner_item's root is a TextView, which ArrayAdapter
        // also needs when it is given no text field id.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}

package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per item; its filter narrows the rows to the items whose words start with the typed text.
 */
public class SearchableListAdapter extends ArrayAdapter<String> {

    public SearchableListAdapter(Context context, List<String> items) {
        // The platform row is a single TextView, which ArrayAdapter fills with each item's
        // toString().
        super(context, android.R.layout.simple_list_item_1, items);
    }
}

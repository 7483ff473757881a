/*
 * Replaces the spinner's built-in dropdown with a dialog that holds a search box, a list and an OK
 * button. On each click, performClick copies the spinner adapter's items as strings into a list,
 * wraps them in a SearchableListAdapter and sends each change to the search field to that
 * adapter's filter. Tapping a row maps the tapped text back to its index in the full list and
 * selects that index on the spinner, while OK only closes the dialog. The items, adapter, field
 * and dialog are rebuilt on every click and read by the listeners.
 */
package com.minolia.ottobuddy.helper;

import adapter.SearchableListAdapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.minolia.ottobuddy.R;

import java.util.ArrayList;
import java.util.List;

/*
This class handles onClick spinner
 */
@SuppressLint("AppCompatCustomView")
public  class  DialogSpinner extends Spinner{

    AlertDialog.Builder dialogBuilder;
    Context context;
    /**
     * Holds the text of every adapter item in adapter order and is refilled on each click. The row
     * click listener searches it to turn a filtered position into a full-list position.
     */
    List items;
    Dialog dialog;
    EditText searchField;
    SearchableListAdapter filterAdapter;


    public DialogSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context=context;

    }



    @Override
    public boolean performClick() {
        // Get a reference to the AlertDialog layout:
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dialogView = inflater.inflate(R.layout.dialog_searchable_spinner, null);
        final ListView listView = dialogView.findViewById(R.id.selectSpinner);
        // The list is built afresh on each click, so items added to the spinner adapter since the
        // last click appear. With no adapter, no dialog is shown, yet the click still reports as
        // handled.
        Adapter listAdapter = (ListAdapter) getAdapter();
        items = new ArrayList();
        if(listAdapter!=null){
            for(int i =0;i<listAdapter.getCount();i++){
                // Concatenating with an empty string gives each item's string form, so a null item
                // becomes the text null.
                items.add(listAdapter.getItem(i)+"");
            }

            filterAdapter = new SearchableListAdapter(context,items);
            listView.setAdapter(filterAdapter);

            searchField = dialogView.findViewById(R.id.editText_search);

            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke filters on the whole current text, not only the changed part.
                    filterAdapter.getFilter().filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            Button okButton = dialogView.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   dialog.dismiss();
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try{
                        // The dialog is dismissed first, so it closes even if the lookup below
                        // throws.
                        dialog.dismiss();
                        String item = (String) parent.getAdapter().getItem(position);
                        // Map the position in the filtered list back to the full list
                        for(int i=0;i<items.size();i++){
                            // Finds the first entry equal to the tapped text, so duplicates
                            // resolve to the first one. For example, with items [A, B, A] filtered
                            // to [A, A], tapping position 1 maps to 0. If nothing matches,
                            // position keeps its filtered value.
                            boolean flag = ((String)items.get(i)).equals(item);
                            if(flag){
                                position=i;
                            }
                            if(flag){
                                break;
                            }
                        }
                        setSelection(position);
                    } catch(Exception e) {
                        // Any failure, such as a cast of a non-string item, is only logged and
                        // leaves the selection unchanged.
                        Log.d("Exception", e.getMessage() + "");
                    }
                }
            });
            dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setView(dialogView);
            dialogBuilder.setInverseBackgroundForced(true);
            dialogBuilder.setCancelable(true);
            dialog = dialogBuilder.create();
            // Back still cancels the dialog because it is cancelable, but a tap outside does not,
            // so it closes only by back, OK or a row tap.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Returning true without calling the superclass keeps the standard dropdown from opening.
        return true;
    }


}

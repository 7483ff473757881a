/*
 * Base activity that other screens extend for shared dialogs, stored credentials and pause
 * bookkeeping. onCreateDialog builds dialogs by id: 0 is a date picker, 1 to 4 are one-button
 * notices, and 5 is a form for entering a new alt claim. The date picker's listener stores the
 * picked year, month and day in fields that updateDateField then turns into text. Dialog 5
 * attaches a FieldTextWatcher to each of its four code fields and checks them again with
 * validateClaimInput when OK is pressed. It then builds the alt claim number, saves a Claim
 * through ClaimFileManager and calls onAltClaimSaved, a hook that subclasses override. The user id
 * and password are read from the "demopref" preferences and decrypted through CryptoUtils.
 */
package com.minolia.ottobuddy.view;

import app.claim.data.LookupValuesDao;
import app.claim.model.Claim;
import app.claim.model.ClaimType;
import app.claims.ClaimFileManager;
import app.investigate.BaseFragment;
import app.util.CryptoUtils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.util.ClaimApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

public abstract class BaseFragmentActivity extends AppCompatActivity {

	/**
	 * Created in the constructor and handed to the picker that onCreateDialog builds for id 0.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener;
	/**
	 * Holds the dialog most recently built by cases 1 to 5, and is the value onCreateDialog
	 * returns. For an id outside 0 to 5 it returns whatever this field holds at that moment, which
	 * may be null.
	 */
	private Dialog dialog;

	/**
	 * Set by showDateDialog to the view that asked for the date picker.
	 */
	View dateTarget;

	/**
	 * Created once, together with the activity, so the picker's first date is the time the
	 * activity was built, not the time the dialog opens.
	 */
	final Calendar calendar = Calendar.getInstance();
	/**
	 * Shared between the picker listener and updateDateField. The month is zero-based, as Calendar
	 * and DatePicker give it.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	protected boolean firstLoad = false;
	protected boolean online = false;

	String userIdCache = "";
	String passwordCache = "";

	/**
	 * These fields, and errorIcon, are assigned only when dialog 5 is built. validateClaimInput
	 * and FieldTextWatcher read them, so they must not run before then.
	 */
	EditText claimPrefixEdit;
	EditText claimSeriesEdit;
	EditText prefixEdit;
	EditText checkDigitEdit;
	EditText referenceEdit;
	Drawable errorIcon;

	private ArrayList spinnerItems = new ArrayList();
	private ArrayList errorMessages = new ArrayList();
	private boolean paused = false;

	/**
	 * The listener is built here so that it already exists the first time onCreateDialog(0) passes
	 * it to a picker.
	 */
	public BaseFragmentActivity() {
		super();

		// the callback received when the user "sets" the Date in the
		// DatePickerDialog

		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int day) {
				// Store the picked date first, because updateDateField reads these fields rather
				// than its arguments.
				selectedYear = year;
				selectedMonth = month;
				selectedDay = day;
				updateDateField(datePicker);
			}
		};
	}

	/**
	 * Writes "day/month name/year " into the admission_date EditText of the current layout. The
	 * View argument does not choose where the text goes. The month names come from
	 * ClaimApplication's api list, indexed by the zero-based month. For example, day 7 and month 2
	 * pick months[2], the month_mar entry, giving "7/" + that name + "/" + year, followed by a
	 * trailing space.
	 */
	private void updateDateField(View dateTarget) {
		String monthStr = "";
		String[] months = new String[] { ClaimApplication.getInstance().getApiList().month_jan(),
				ClaimApplication.getInstance().getApiList().month_feb(),
				ClaimApplication.getInstance().getApiList().month_mar(),
				ClaimApplication.getInstance().getApiList().month_apr(),
				ClaimApplication.getInstance().getApiList().month_may(),
				ClaimApplication.getInstance().getApiList().month_jun(),
				ClaimApplication.getInstance().getApiList().month_jul(),
				ClaimApplication.getInstance().getApiList().month_aug(),
				ClaimApplication.getInstance().getApiList().month_sep(),
				ClaimApplication.getInstance().getApiList().month_oct(),
				ClaimApplication.getInstance().getApiList().month_nov(),
				ClaimApplication.getInstance().getApiList().month_dec() };
		// selectedMonth must be 0 to 11, or the array lookup throws.
		monthStr = months[selectedMonth];

		int day = selectedDay;
		int year = selectedYear;

		EditText target = findViewById(R.id.admission_date);
		target.setText(day + "/" + monthStr + "/" + year + " ");
	}

	/**
	 * Returns true only when the dialog 5 fields fit one of the accepted layouts, and shows a
	 * toast for each rejection. The reference field and the first code field are both required. A
	 * three-character first field needs three uppercase letters and a check digit of exactly four
	 * digits or uppercase letters. One or two characters also need the series field (up to 2) and
	 * the prefix field (up to 5) to be filled. For example "AB", "12", "X1Y2Z", "9A3B" passes,
	 * while the same input with check digit "9A3" gets the length toast.
	 */
	private boolean validateClaimInput(View v){
		if (referenceEdit.getText().toString().equals("") || claimPrefixEdit.getText().toString().equals("")) {
			Toast.makeText(this, R.string.alt_claim_prefix_reference_required, Toast.LENGTH_LONG).show();

			return false;
		} else { //if data is valid

			if(claimPrefixEdit.getText().toString().length()==3){
				// With the length already fixed at 3, the {0,3} pattern means exactly three
				// uppercase letters. The check digit pattern accepts empty and short values, so
				// the next branches test those separately.
				if (claimPrefixEdit.getText().toString().matches("^[A-Z]{0,3}$")&&checkDigitEdit.getText().toString().matches("^[0-9A-Z]{0,4}$")) {
					if (checkDigitEdit.getText().toString().equals("")) {
						Toast.makeText(this, R.string.alt_claim_fields_required, Toast.LENGTH_LONG).show();

						return false;
					} else if (checkDigitEdit.getText().toString().length()==4){

						return true;
					}else {
						Toast.makeText(this, R.string.alt_claim_check_digit_length, Toast.LENGTH_LONG).show();
						return false;
					}
				}//if format matched ends here
				else{
					Toast.makeText(this, R.string.Invalid_Prefix_And_Reference_Number, Toast.LENGTH_LONG).show();

					return false;
				}
			}else {
				// Reached only when the first field is not three characters long and not empty.
				// Four or more characters return true here without any other field being checked.
				if(claimPrefixEdit.getText().toString().length()>2){
					return true;
				} else {
					if (claimPrefixEdit.getText().toString().matches("^[A-Z]{0,3}$") &&
							claimSeriesEdit.getText().toString().matches("^[0-9A-Z]{0,2}$") &&
							prefixEdit.getText().toString().matches("^[0-9A-Z]{0,5}$") &&
							checkDigitEdit.getText().toString().matches("^[0-9A-Z]{0,4}$")) {
						// Empty strings match every {0,n} pattern above, so the required fields
						// need this separate empty check.
						if (checkDigitEdit.getText().toString().equals("")
								|| claimSeriesEdit.getText().toString().equals("")
								|| prefixEdit.getText().toString().equals("")) {
							Toast.makeText(this, R.string.alt_claim_fields_required, Toast.LENGTH_LONG).show();

							return false;
						} else if (checkDigitEdit.getText().toString().length() == 4) {

							return true;
						} else {
							Toast.makeText(this, R.string.alt_claim_check_digit_length, Toast.LENGTH_LONG).show();
							return false;
						}
					}//if format matched ends here
					else {
						Toast.makeText(this, R.string.Invalid_Prefix_And_Reference_Number, Toast.LENGTH_LONG).show();

						return false;
					}
				}
				} // else of 3 digit prefix ends here
			} //if data is valid ends here
	}

	private boolean checkClaimInput(View v){

			return validateClaimInput(v);

	}

	/**
	 * Adds a removal of the fragment in frame_id to the caller's transaction, and the caller must
	 * commit it. A fragment there that is not a BaseFragment makes the cast throw.
	 */
	protected void removeCurrentFragment(FragmentTransaction ft) {
		BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frame_id);
		if (currentFragment != null)
			ft.remove(currentFragment);
	}

	/**
	 * Decrypts the "password" entry, or an empty string if none is stored, with this activity
	 * passed to CryptoUtils whatever context is given. Unlike getDecryptedUserId, any exception
	 * reaches the caller.
	 */
	protected String getDecryptedPassword(Context context) {
		return CryptoUtils.decryptString(context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("password", ""), this);
	}

	/**
	 * Same lookup for "userid", but any exception is logged and an empty string is returned.
	 */
	protected String getDecryptedUserId(Context context) {
		String userId = "";
		try {
			userId = CryptoUtils.decryptString(context.getSharedPreferences("demopref", Context.MODE_PRIVATE).getString("userid", ""), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userId;
	}

	/**
	 * Called after dialog 5 saves an alt claim. It is empty here so that subclasses can react.
	 */
	public void onAltClaimSaved() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void logoutButtonClicked(View view) {

	}

	/**
	 * The platform caches each dialog by id, so this runs on the first showDialog for an id, or
	 * again after removeDialog for that id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0:
			// create a new DatePickerDialog with values you want to show
			selectedYear = calendar.get(Calendar.YEAR);
			selectedMonth = calendar.get(Calendar.MONTH);
			selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog=new DatePickerDialog(this, dateSetListener,
					selectedYear, selectedMonth, selectedDay);

			return datePickerDialog;

		case 1:
			// Not cancelable. OK removes the dialog so that it is rebuilt on its next show.
			dialog = new Dialog(this);

			dialog.setContentView(R.layout.simple_dialog);
			dialog.setTitle("LoginServiceModified Dialog");

			Button okButton = dialog.findViewById(R.id.ok);
			// close the dialog when OK is clicked
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseFragmentActivity.this.removeDialog(1);
				}
			});
			dialog.setCancelable(false);
			break;
			
		case 2:
			// custom dialog
			dialog = new Dialog(this, R.style.dialogBoxTheme);
			dialog.setContentView(R.layout.dialog_popup_one_btn);

			// set the custom dialog components - text and button
			TextView title2 = dialog.findViewById(R.id.title);
			title2.setText("First time login");

			Button dialogOkButton2 = dialog.findViewById(R.id.ok);
			// close the custom dialog when OK is clicked
			dialogOkButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close dialog
					BaseFragmentActivity.this.removeDialog(2);
					BaseFragmentActivity.this.dialog = null;
				}
			});
			dialog.setCancelable(false);
			break;

		case 3:
			// custom dialog
			dialog = new Dialog(this, R.style.dialogBoxTheme);
			dialog.setContentView(R.layout.dialog_popup_one_btn_login);

			// set the custom dialog components - text and button
			TextView title3 = dialog.findViewById(R.id.title);
			title3.setText("Invalid LoginServiceModified");

			Button dialogOkButton3 = dialog.findViewById(R.id.ok);
			// close the custom dialog when OK is clicked
			dialogOkButton3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close dialog
					BaseFragmentActivity.this.removeDialog(3);
					BaseFragmentActivity.this.dialog = null;
				}
			});
			dialog.setCancelable(false);
			break;

		case 4:
			// custom dialog
			dialog = new Dialog(this, R.style.dialogBoxTheme);
			dialog.setContentView(R.layout.dialog_popup_one_btn_retry);

			// set the custom dialog components - text and button
			TextView title4 = dialog.findViewById(R.id.title);
			title4.setText("Invalid LoginServiceModified");

			Button dialogOkButton4 = dialog.findViewById(R.id.ok);
			// close the custom dialog when OK is clicked
			dialogOkButton4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Close dialog
					BaseFragmentActivity.this.removeDialog(4);
					BaseFragmentActivity.this.dialog = null;
				}
			});
			dialog.setCancelable(false);
			break;

			case 5:
			// custom dialog
			dialog = new Dialog(this, R.style.dialogBoxTheme);
			dialog.setContentView(R.layout.dialog_popup_two_btn);

			// set the custom dialog components - text, image and button
			TextView title5 = dialog.findViewById(R.id.title);
			title5.setText("New Alt Claim");

		        // Icon that FieldTextWatcher places at the end of a field holding characters
		        // outside its pattern.
		        errorIcon = getResources().getDrawable(R.drawable.ic_eco);
		        int h = errorIcon.getIntrinsicHeight();
		        int w = errorIcon.getIntrinsicWidth();
		        errorIcon.setBounds(new Rect(0, 0, h, w));
				claimPrefixEdit = dialog.findViewById(R.id.ph);
				claimSeriesEdit = dialog.findViewById(R.id.claim_series);
				prefixEdit = dialog.findViewById(R.id.pre);
				checkDigitEdit = dialog.findViewById(R.id.Check_digit);

                // Each watcher is given its own field so that onTextChanged can switch on that
                // field's id.
                claimPrefixEdit.addTextChangedListener(new FieldTextWatcher(claimPrefixEdit));
                claimSeriesEdit.addTextChangedListener(new FieldTextWatcher(claimSeriesEdit));
                prefixEdit.addTextChangedListener(new FieldTextWatcher(prefixEdit));
                checkDigitEdit.addTextChangedListener(new FieldTextWatcher(checkDigitEdit));

				LookupValuesDao lookupValuesDao = new LookupValuesDao(getApplicationContext());
				ArrayList<String> spinnerList = new ArrayList<String>();
				// Spinner entries are the lookup values stored under "manufact_type", with one
				// fixed entry added after them.
				String[] array = lookupValuesDao.getLookupValues("manufact_type");
				for(int i=0; i< array.length; i++) {
					spinnerList.add(array[i]);
				}
spinnerList.add("Nissan");
				
				final Spinner spinner = dialog.findViewById(R.id.spinner1);
				listItems(spinner, spinnerList);

				referenceEdit = dialog.findViewById(R.id.editText2);

				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView< ? > parent, View view, int position,
	                    long id) {
	    				String selection =(String) spinner.getSelectedItem();
					}

					@Override
					public void onNothingSelected(AdapterView< ? > parent) {

					}
				});
		
		
		
			Button dialogOkButton5 = dialog.findViewById(R.id.ok_button);
			// OK runs the validation, builds the alt claim number and saves the claim when the
			// required fields are filled. Every press that passes validation clears the form at
			// the end.
			dialogOkButton5.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					
					if(checkClaimInput(v)) {
						String altClaimNo;
						// Short first fields join all four parts, so "AB", "12", "X1Y2Z", "9A3B"
						// gives "AB-12-X1Y2Z-9A3B". Any other length joins only the first field
						// and the check digit, so "ABC" and "9A3B" give "ABC-9A3B".
						if(claimPrefixEdit.getText().length()<3){
							altClaimNo = claimPrefixEdit.getText().toString().concat("-").concat(claimSeriesEdit.getText().toString()).concat("-")
									.concat(prefixEdit.getText().toString()).concat("-").concat(checkDigitEdit.getText().toString());
						} else {
							altClaimNo = claimPrefixEdit.getText().toString().concat("-").concat(checkDigitEdit.getText().toString());
						}
						String refNo = referenceEdit.getText().toString();

						// Only prefixes of length one to three are saved. Other lengths that pass
						// validation fall through to the reset below without saving anything.
						if(claimPrefixEdit.getText().length()<3){
						if (claimPrefixEdit.getText().length() != 0 && claimSeriesEdit.getText().length() != 0 &&
								prefixEdit.getText().length() != 0 && checkDigitEdit.getText().length()!=0 && refNo.length()!=0) {


							Claim mClaim = new Claim();
							ClaimFileManager claimFileManager = new ClaimFileManager(BaseFragmentActivity.this);

							mClaim.setAltClaimNo(altClaimNo);
							mClaim.setVehicleRegNo(referenceEdit.getText().toString());
							// The manufacturer is read from the spinner at the moment OK is
							// pressed.
							mClaim.setManufacturerName(spinner.getSelectedItem().toString());
							mClaim.setClaimType(ClaimType.ALT_CLAIM);

							// dismissDialog hides dialog 5 but keeps the cached instance, so the
							// same fields and spinner are reused on its next show.
							claimFileManager.updateClaim(mClaim);
							onAltClaimSaved();
							dismissDialog(5);
						} else {
							Toast.makeText(getApplicationContext(), "Please provide the complete details",
									Toast.LENGTH_LONG).show();
						}
					}	else if(claimPrefixEdit.getText().length()==3){

							if (claimPrefixEdit.getText().length() != 0 && checkDigitEdit.getText().length()!=0 && refNo.length()!=0) {

								Claim mClaim = new Claim();
								ClaimFileManager claimFileManager = new ClaimFileManager(BaseFragmentActivity.this);

								mClaim.setAltClaimNo(altClaimNo);
								mClaim.setVehicleRegNo(referenceEdit.getText().toString());
								mClaim.setManufacturerName(spinner.getSelectedItem().toString());
								mClaim.setClaimType(ClaimType.ALT_CLAIM);

								claimFileManager.updateClaim(mClaim);
								onAltClaimSaved();
								dismissDialog(5);
							} else {
								Toast.makeText(getApplicationContext(), "Please provide the complete details", Toast.LENGTH_LONG).show();
							}

					}

						// Clearing is done after the save attempt because the values above are
						// read first. Empty text is ignored by FieldTextWatcher, so these calls
						// raise no errors.
						claimPrefixEdit.setText("");
						referenceEdit.setText("");
						claimSeriesEdit.setText("");
						prefixEdit.setText("");
						checkDigitEdit.setText("");
						spinner.setSelection(0);
				}
			}
			});

			dialog.setCancelable(false);
			// Back does not close dialog 5, but a touch outside it does.
			dialog.setCanceledOnTouchOutside(true);
			break;
			
		}
		return dialog;

	}

	private void listItems(Spinner mSpinner, ArrayList<String> list) {
		ArrayAdapter< String > adapter = new ArrayAdapter< String >(getApplicationContext(),R.layout.simple_spinner_item, list);
		
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
	}

	/**
	 * Checks each dialog 5 field as the user types and moves focus along the fields. It works on
	 * the activity's own field references, which dialog 5 sets up.
	 */
	public class FieldTextWatcher implements TextWatcher {
		private EditText watchedField;

		public FieldTextWatcher(EditText watched) {
			watchedField = watched;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text is skipped, so clearing a field never flags it or changes which fields
			// are enabled.
			if(s.length() != 0 ) {

				switch (watchedField.getId()) {

					case R.id.ph:

						if (!Pattern.matches("^[A-Z]{0,3}$",s)) {
							claimPrefixEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
							claimPrefixEdit.setError("UpperCase Alphabets only");
						} else {
							// Three valid letters select the short layout: series and prefix are
							// disabled and cleared, and focus jumps to the check digit. Shorter
							// valid input turns them back on.
							if(claimPrefixEdit.getText().toString().length()==3){
								claimSeriesEdit.setEnabled(false);
								prefixEdit.setEnabled(false);
								checkDigitEdit.requestFocus();
								claimSeriesEdit.setText("");
								prefixEdit.setText("");
							} else{
								claimSeriesEdit.setEnabled(true);
								prefixEdit.setEnabled(true);
							}
						}
						break;

					case R.id.claim_series:

						if (!Pattern.matches("^[0-9A-Z]{0,2}$",s)) {
							claimSeriesEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
							claimSeriesEdit.setError("UpperCase & Numeric only");
						} else {
							// A full two-character series moves focus to the prefix field, and a
							// full five-character prefix then moves it to the check digit.
							if(claimSeriesEdit.getText().toString().length() == 2){
								prefixEdit.requestFocus();
							}
						}
						break;

					case R.id.pre:

						if (!Pattern.matches("^[0-9A-Z]{0,5}$",s)) {
							prefixEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
							prefixEdit.setError("UpperCase & Numeric only");
						} else {
							if(prefixEdit.getText().toString().length() == 5){
								checkDigitEdit.requestFocus();
							}
						}
						break;

					case R.id.Check_digit:

						// This pattern accepts the same strings as the check digit pattern in
						// validateClaimInput: up to four digits or uppercase letters.
						if (!Pattern.matches("^([0-9A-Z]{0,4}||[0-9]{0,4})$",s)) {
							checkDigitEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
							checkDigitEdit.setError("UpperCase & Numeric only");
						}
						break;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Stores the elapsedRealtime value, which counts from boot, so the stored value can only
		// be compared with readings taken in the same boot. commit writes it synchronously before
		// the superclass pause runs.
		paused = true;

		SharedPreferences.Editor editor =	getSharedPreferences("demopref", Context.MODE_PRIVATE).edit();
		Long timeStamp = SystemClock.elapsedRealtime();
		editor.putLong("pauseTimeStamp", timeStamp);
		editor.commit();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onlineToggleButtonClick(View v) {
		online = !online;
	}

	public void showDateDialog(View v) {
		// The view is stored before the dialog opens. Because the dialog is cached, its starting
		// date is only set on the first show.
		dateTarget = v;
		showDialog(0);
	}

}

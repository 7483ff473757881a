/*
 * Shows a dialog for editing one garage's details and writing them back to the local survey
 * database. newInstance packs a title and a Garage into the arguments. onViewCreated reads them
 * back, looks up the stored copy of that garage by its id and prefills the ten text fields from
 * it. Save checks the fields in a fixed order and shows a toast for the first one that fails. Only
 * when every check passes does it copy the texts onto the passed-in Garage and hand it to
 * saveGarage; Cancel just dismisses the dialog.
 */
package app.investigate;

import app.claim.model.Garage;

import app.claim.data.SurveyDatabaseHelper;

import app.util.ToastUtil;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.minolia.ottobuddy.R;

public class EditGarageFragment extends DialogFragment {
    private EditText nameField, addressField1, addressField2, addressField3, landmarkField, stateField, cityField, pincodeField;
    private EditText contactNumberField, contactPersonField;
    private Button cancelButton, saveButton;
    /**
     * Shared start of every validation toast; each check appends its own field label to it.
     */
    private String errorPrefix = "Please enter valid ";
    /**
     * The Garage taken from the arguments. The save handler edits this same object in place before
     * saving it, so any Garage fields the form does not cover keep the values they arrived with.
     */
    private Garage garage;

    /**
     * The whole Garage object is stored under the "garageId" key, so Garage must be Serializable;
     * onViewCreated reads it back under that key and casts it.
     */
    public static EditGarageFragment newInstance(String title, Garage garage) {
        EditGarageFragment editGarageFragment = new EditGarageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("garageId", garage);
        editGarageFragment.setArguments(bundle);
        return editGarageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.fragment_garage_edit, container, false);
    }

    /**
     * Opens a new helper for "GarageDetails" on each call and passes the garage to updateGarage
     * with the fixed arguments 2 and false.
     */
    private void saveGarage(Garage garage) {
        SurveyDatabaseHelper surveyDatabaseHelper = new SurveyDatabaseHelper(getActivity(), "GarageDetails");
        surveyDatabaseHelper.updateGarage(garage, 2, false);
    }

    /**
     * Shows the message as a toast through the shared ToastUtil instance, on the host activity.
     */
    private void showError(String message) {
        ToastUtil
                .getInstance()
                .showToastMessage(message, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The default "Enter Name" is used only when the arguments hold no title.
        String title = getArguments().getString("title", "Enter Name");
        garage = (Garage) getArguments().getSerializable("garageId");
        SurveyDatabaseHelper surveyDatabaseHelper = new SurveyDatabaseHelper(getActivity(), "GarageDetails");
        // The form is filled from the stored record found by the argument garage's id, not from
        // the argument itself. If no record is found, the fields keep their layout defaults. The
        // garage argument must not be null, or this call fails.
        Garage storedGarage = surveyDatabaseHelper.getGarage(garage.getGarageId(), false);
        nameField = view.findViewById(R.id.name_et);
        addressField1 = view.findViewById(R.id.address_et1);
        addressField2 = view.findViewById(R.id.address_et2);
        addressField3 = view.findViewById(R.id.address_et3);
        landmarkField = view.findViewById(R.id.landmark_et);
        stateField = view.findViewById(R.id.state_et);
        cityField = view.findViewById(R.id.city_et);
        pincodeField = view.findViewById(R.id.pincode_et);
        contactNumberField = view.findViewById(R.id.phone_et);
        contactPersonField = view.findViewById(R.id.contact_person_et);
        if (storedGarage != null) {
            nameField.setText(storedGarage.getGarageName());
            addressField1.setText(storedGarage.getAddress1());
            addressField2.setText(storedGarage.getAddress2());
            addressField3.setText(storedGarage.getAddress3());
            landmarkField.setText(storedGarage.getLandmark());
            stateField.setText(storedGarage.getState());
            cityField.setText(storedGarage.getCity());
            pincodeField.setText(storedGarage.getPincode());
            contactNumberField.setText(storedGarage.getContactNo());
            contactPersonField.setText(storedGarage.getContactPerson());
        }
        // requireDialog throws unless the fragment is shown as a dialog, so it must be opened that
        // way. The soft keyboard is requested visible as soon as the dialog opens.
        requireDialog().setTitle(title);
        requireDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        cancelButton = view.findViewById(R.id.cancel_bt);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        saveButton = view.findViewById(R.id.save_bt);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and stop at the first failure, so one tap shows at most
                // one toast. Text fields only need to be non-empty. The pincode must be exactly 6
                // characters and the contact number exactly 10, checked by length only. For
                // example, "56001" fails the pincode check and "5600012" fails it too.
                if (nameField.getText().toString().length() == 0) {
                    showError(errorPrefix + " name");
                } else if (addressField1.getText().toString().length() == 0) {
                    showError(errorPrefix + " address");
                } else if (addressField2.getText().toString().length() == 0) {
                    showError(errorPrefix + " address");
                } else if (addressField3.getText().toString().length() == 0) {
                    showError(errorPrefix + " address");
                } else if (landmarkField.getText().toString().length() == 0) {
                    showError(errorPrefix + " landmark");
                } else if (stateField.getText().toString().length() == 0) {
                    showError(errorPrefix + " state");
                } else if (cityField.getText().toString().length() == 0) {
                    showError(errorPrefix + " city");
                } else if (pincodeField.getText().toString().length() != 6) {
                    showError(errorPrefix + " pincode");
                } else if (contactNumberField.getText().toString().length() != 10) {
                    showError(errorPrefix + " contact numnber of garage");
                } else if (contactPersonField.getText().toString().length() == 0) {
                    showError(errorPrefix + " contact garage person name");
                } else {
                    // Every check passed: copy each field's text onto the argument Garage, then
                    // persist it.
                    garage.setGarageName(nameField.getText().toString());
                    garage.setAddress1(addressField1.getText().toString());
                    garage.setAddress2(addressField2.getText().toString());
                    garage.setAddress3(addressField3.getText().toString());
                    garage.setLandmark(landmarkField.getText().toString());
                    garage.setState(stateField.getText().toString());
                    garage.setCity(cityField.getText().toString());
                    garage.setPincode(pincodeField.getText().toString());
                    garage.setContactNo(contactNumberField.getText().toString());
                    garage.setContactPerson(contactPersonField.getText().toString());
                    saveGarage(garage);
                }
            }
        });
    }
}

/*
 * Shows the investigation address form for one claim. onAttach opens the local store, and
 * onCreateView fills the fields from the record saved under the claim key. It fills the state
 * spinner either from stored lists or from a remote XML download. Choosing a state reloads the
 * city spinner from the store, and choosing a city records its id. Submit runs ValidationTask on a
 * worker thread, which may make a remote PIN check, and posts saveClaim to the main thread when
 * validation passes. saveClaim writes a tilde-joined record under the claim key and hands the
 * claim to the host activity's listener.
 */
package app.investigate;

import app.claim.listener.ClaimConfirmListener;

import app.claim.model.Claim;

import model.ClaimForm;

import app.claim.model.ClaimType;

import logging.ErrorLogger2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.claim.data.SurveyDatabaseHelper;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.util.ClaimApplication;

import app.peltatro.XmlParser;

import app.location.CityRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host activity must implement ClaimConfirmListener, because onAttach casts it and saveClaim
 * reports back through it.
 */
public class InvestigateUcdFragment extends BaseFragment {

    private Spinner stateSpinner, citySpinner, satisfactionSpinner;
    private Claim claim;
    private String pinValid;
    private EditText address1Field, address2Field, address3Field, landmarkField, pinField, extraField, remarksField, mobileField;
    private Button loadStatesButton, submitButton;
    private TextView address1Label, address2Label, address3Label, landmarkLabel, pinLabel, cityLabel, stateLabel, extraLabel, remarksLabel, mobileLabel, satisfactionLabel, claimNumberView;
    private ClaimConfirmListener listener;
    private SpannableStringBuilder hintText;
    /**
     * Created in onAttach; loadStates appends one record per downloaded city to it and then hands
     * the list to the store.
     */
    private List<CityRecord> cityRecords;
    /**
     * Opened in onAttach; onCreateView, the spinner listeners, the state and city helpers and
     * saveClaim all go through it, so it must exist before the view is created.
     */
    private SurveyDatabaseHelper ucdStore;
    /**
     * stateId and cityId start empty and are looked up from the store as the spinners change;
     * saveClaim writes whatever values they hold at submit time.
     */
    private String selectedCity, selectedState, stateId = "", cityId = "", claimRecord;
    /**
     * stateNames holds the state display names from the store; cityNames holds the names for the
     * currently selected state and backs the city adapter.
     */
    private List<String> stateNames, cityNames = null;
    private ArrayAdapter stateAdapter, cityAdapter;
    /**
     * Position the city spinner returns to when the state spinner reports nothing selected; it
     * stays 0 in this class.
     */
    private int defaultCityPosition = 0;
    private String satisfactionPosition,cityPosition, statePosition;
    /**
     * Satisfaction spinner position as an int; it is the last field of the saved record.
     */
    private int satisfactionIndex;
    /**
     * Values read from the saved record: stateCode and cityCode pick the initial state and city
     * selections, and satisfactionCode picks the initial satisfaction position.
     */
    private String satisfactionCode, stateCode, cityCode;
    private List<String> cachedList = null;

    /**
     * Stores the claim under both "claim_detail" and "investigate_frg" and sets the type string
     * that getFragmentType returns; onCreateView and loadClaim read the claim from "claim_detail".
     */
    public static InvestigateUcdFragment newInstance(Claim claim) {
        InvestigateUcdFragment instance = new InvestigateUcdFragment();
        Bundle args = new Bundle();
        args.putSerializable("claim_detail", claim);
        args.putSerializable("investigate_frg",claim);
        args.putString("fragment_type", "investigate_frg");
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_investigate_ucd, container, false);
        Log.v("InvestigateUcdFragment", "onCreateView");

        claim = loadClaim();
        claim = (Claim) getArguments().getSerializable("claim_detail");

        getFragmentType();

        // An empty form is the fallback when the store has no record for this claim or the lookup
        // throws, so the field reads below still have an object to read from.
        ClaimForm ucd = new ClaimForm();
        try {
            ucd = ucdStore.getUcdDetail(claimKey(claim));
        } catch (Exception e) {

        }
        // The stored contactNo1 and contactNo2 feed the extra and remarks fields, the same pairing
        // saveClaim uses when it builds the record.
        String address1 = ucd.address1, address2 = ucd.address2, address3 = ucd.address3, landmark = ucd.landmark, pin = ucd.pin, extra = ucd.contactNo1, remarks = ucd.contactNo2, mobile = ucd.mobileNo;
        satisfactionCode = ucd.customerSatisfactionIndex;
        stateCode = ucd.state;
        cityCode = ucd.city;

        // Each required field's label gets a red asterisk; the extra and remarks labels stay
        // plain, matching the two fields ValidationTask does not check.
        address1Label = rootView.findViewById(R.id.txt_add1);
        hintText = asRequiredLabel(address1Label.getText().toString());
        address1Label.setText(hintText);

        address2Label = rootView.findViewById(R.id.txt_add2);
        hintText = asRequiredLabel(address2Label.getText().toString());
        address2Label.setText(hintText);

        address3Label = rootView.findViewById(R.id.txt_add3);
        hintText = asRequiredLabel(address3Label.getText().toString());
        address3Label.setText(hintText);

        landmarkLabel = rootView.findViewById(R.id.txt_landmark);
        hintText = asRequiredLabel(landmarkLabel.getText().toString());
        landmarkLabel.setText(hintText);

        pinLabel = rootView.findViewById(R.id.txt_pin);
        hintText = asRequiredLabel(pinLabel.getText().toString());
        pinLabel.setText(hintText);

        cityLabel = rootView.findViewById(R.id.textCity2);
        hintText = asRequiredLabel(cityLabel.getText().toString());
        cityLabel.setText(hintText);

        stateLabel = rootView.findViewById(R.id.textState2);
        hintText = asRequiredLabel(stateLabel.getText().toString());
        stateLabel.setText(hintText);

        extraLabel = rootView.findViewById(R.id.txt_extra);

        remarksLabel = rootView.findViewById(R.id.textRemarks);

        mobileLabel = rootView.findViewById(R.id.txt_mobile);
        hintText = asRequiredLabel(mobileLabel.getText().toString());
        mobileLabel.setText(hintText);

        satisfactionLabel = rootView.findViewById(R.id.textSatisfaction);
        hintText = asRequiredLabel(satisfactionLabel.getText().toString());
        satisfactionLabel.setText(hintText);

        claimNumberView = rootView.findViewById(R.id.display_claim_number);
        claimNumberView.setText(claim.getClaimNo());

        mobileField = rootView.findViewById(R.id.ucd_mobile);
        mobileField.setText(mobile);
        mobileField.setText(claim.getInsuredContactNumber());
        remarksField = rootView.findViewById(R.id.ucd_remarks);
        remarksField.setText(remarks);
        extraField = rootView.findViewById(R.id.ucd_extra);
        extraField.setText(extra);
        pinField = rootView.findViewById(R.id.ucd_pin);
        pinField.setText(pin);
        landmarkField = rootView.findViewById(R.id.ucd_landmark);
        landmarkField.setText(landmark);
        address3Field = rootView.findViewById(R.id.ucd_address3);
        address3Field.setText(address3);
        address2Field = rootView.findViewById(R.id.ucd_address2);
        address2Field.setText(address2);
        address1Field = rootView.findViewById(R.id.ucd_address1);
        address1Field.setText(address1);

        loadStatesButton = rootView.findViewById(R.id.loadStates_button);
        stateSpinner = rootView.findViewById(R.id.ucd_states_spinner);
        citySpinner = rootView.findViewById(R.id.ucd_city_spinner);

        satisfactionSpinner = rootView.findViewById(R.id.ucd_satisfaction_spinner);
        // A missing or non-numeric saved index falls back to position 0.
        int index = 0;
        try {
            index = Integer.parseInt(satisfactionCode);
        } catch (Exception e) {

        }
        satisfactionSpinner.setSelection(index);

        submitButton = rootView.findViewById(R.id.ucd_button);

        // Downloads states and cities only when the store has none yet; otherwise the stored state
        // names fill the spinner directly. Both paths end in populateStates, which also loads the
        // cities.
        if (!ucdStore.isStateCityFilled()) {
            loadStates();

        } else {
            stateNames = ucdStore.getStateList();
            populateStates();

        }
        // Lets the user fetch the state and city lists from the server again on demand.
        loadStatesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View theView) {
                loadStates();
            }
        });

        satisfactionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long id) {
                // The spinner position itself becomes satisfactionIndex, the last field saveClaim
                // writes; for example, choosing the third entry saves 2.
                satisfactionPosition = String.valueOf(position);
                try {
                    satisfactionIndex = Integer.parseInt(satisfactionPosition);
                } catch (Exception ex) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long id) {
                // Each state selection rebuilds the city list for the newly selected state name.
                try {
                    statePosition = String.valueOf(position);
                    Log.e("stateposition", "stateposition");
                    loadCities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                citySpinner.setSelection(defaultCityPosition);
            }
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long id) {

                cityPosition = String.valueOf(position);
                // The city id is looked up in the store by display name, so saveClaim writes the
                // id rather than the name.
                selectedCity = citySpinner.getSelectedItem()
                        .toString();
                cityId = ucdStore.getCityId(selectedCity);

                Log.e("CityID", cityId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // Validation, including the PIN network check, runs off the main thread; the
                    // save is posted back to it.
                    ExecutorService executors = Executors.newFixedThreadPool(3);
                    final ValidationTask caller = new ValidationTask();
                    final Handler handler = new Handler(Looper.getMainLooper());
                    executors.execute(new Runnable() {
                        @Override
                        public void run() {
                            // call() queues its own alert before returning false, so a false
                            // result needs no further handling here.
                            final Boolean result = caller.call();

                            // saveClaim reads views and calls the host, so it is posted to the
                            // main looper instead of running on the worker thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(result){
                                        saveClaim();
                                    }
                                }
                            });
                        }
                    });
                    // shutdown lets the queued validation finish and then lets the pool's threads
                    // end; it does not cancel the task.
                    executors.shutdown();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        return rootView;
    }

    /**
     * Builds a titled dialog whose OK button only closes it; ValidationTask calls it through
     * runOnUiThread because it runs on a worker thread.
     */
    private void showAlert(String message) {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    /**
     * Fetches the whole state and city tree on a new single-thread executor and flattens it into
     * one CityRecord per city, each carrying its state's id and name. It saves that list to the
     * store, then refreshes the spinners on the main thread.
     */
    private void loadStates() {
        Executor exec = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());
        exec.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Code to be run in background
                    Log.e("staterequest", "download");
                    XmlParser xmlParser = new XmlParser(ClaimApplication.getInstance().getApiList().getStateAndCities());

                    // The request body is empty here, unlike validatePin, which sends an XML body.
                    Document mDoc = xmlParser.parse( xmlParser.fetch(getActivity(),"" , 2));
                    // Each StateCity element holds the state's Name and Id plus nested City
                    // elements that carry their own Name and Id.
                    NodeList nodeList = mDoc.getElementsByTagName("StateCity");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element e = (Element) nodeList.item(i);
                        String stateName = xmlParser.getTagValue(e, "Name");
                        String stateId = xmlParser.getTagValue(e, "Id");

                        NodeList cityNodeList = e.getElementsByTagName("City");
                        int k = 0;
                        // A failure inside one state's cities is logged and the outer loop moves
                        // on to the next state, keeping the records already added.
                        try {
                            for (k = 0; k < cityNodeList.getLength(); k++) {
                                Element ce = (Element) cityNodeList.item(k);
                                String cityName = xmlParser.getTagValue(ce, "Name");
                                String cityId = xmlParser.getTagValue(ce, "Id");
                                CityRecord cityRecord = new CityRecord();
                                cityRecord.setCityId(cityId);
                                cityRecord.setStateId(stateId);
                                cityRecord.setCityName(cityName);
                                cityRecord.setStateName(stateName);
                                cityRecords.add(cityRecord);

                            }
                        } catch (Exception exp) {
                            ErrorLogger2.getInstance().logException(exp);

                        }

                    }

                    // Reached only if the fetch and parse did not throw; a failure there skips the
                    // save but still falls through to the spinner refresh below.
                    ucdStore.saveStateCities(cityRecords);

                } catch (Exception exp) {
                    ErrorLogger2.getInstance().logException(exp);

                }
                // Runs whether or not the download succeeded, so populateStates shows whatever the
                // store holds at that point.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        populateStates();
                    }
                });
            }
        });

    }

    /**
     * Checks the form in a fixed order and stops at the first failure, queuing an alert on the UI
     * thread and returning false. The remote PIN check runs only after every local check passes,
     * and any exception counts as a failed validation.
     */
    public class ValidationTask implements Callable<Boolean> {
        @Override
        public Boolean call() {
            try {
                if (TextUtils.isEmpty(address1Field.getText().toString().trim())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            address1Field.requestFocus();
                            showAlert("Please Provide Address1");
                        }
                    });
                    return false;
                } else if (TextUtils.isEmpty(address2Field.getText().toString()
                        .trim())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            address2Field.requestFocus();
                            showAlert("Please Fill Address 2");
                        }
                    });
                    return false;
                } else if (TextUtils.isEmpty(address3Field.getText().toString()
                        .trim())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            address3Field.requestFocus();
                            showAlert("Please Fill Address 3");
                        }
                    });
                    return false;

                } else if (TextUtils.isEmpty(landmarkField.getText().toString()
                        .trim())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            landmarkField.requestFocus();
                            showAlert("Please Fill Landmark");
                        }
                    });
                    return false;

                } else if (address3Field.getText().length() + landmarkField.getText().length() > 34){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            landmarkField.requestFocus();
                            address3Field.requestFocus();
                            showAlert("Combined length of Address3 & Landmark field should not exceed 34 character.");
                        }
                    });
                    return false;
                } else if (TextUtils.isEmpty(pinField.getText().toString()
                        .trim()) || pinField.getText().toString()
                        .trim().length() < 6) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pinField.requestFocus();
                            showAlert("Please Fill Pin");
                        }
                    });
                    return false;

                } else if (TextUtils.isEmpty(mobileField.getText().toString()
                        .trim())) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mobileField.requestFocus();
                            showAlert("Please Fill Mobile");
                        }
                    });
                    return false;
                } else if (mobileField.getText().toString().trim()
                        .length() < 10) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mobileField.requestFocus();
                            showAlert("Please Provide Correct Mobile Number");
                        }
                    });
                    return false;
                } else if (stateSpinner.getSelectedItem().equals("Select State")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert("Please select State");
                        }
                    });
                    return false;
                } else if (citySpinner.getSelectedItem().equals("Select City")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert("Please select City");
                        }
                    });
                    return false;
                } else if (satisfactionSpinner.getSelectedItem().equals("Select Satisfaction Index")) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAlert("Please select Satisfaction Index");
                        }
                    });
                    return false;

                } else if (!validatePin()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pinField.requestFocus();
                            showAlert("Please enter the valid Pin Code");
                        }
                    });
                    return false;
                } else {
                    return true;
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger2.getInstance().logException(ex);
                return false;
            }

        }
    }

    /**
     * Refreshes stateNames from the store when the store has data, binds the names to the spinner,
     * restores the saved state's position, then loads that state's cities. An exception at any
     * step is logged and skips the steps after it.
     */
    public void populateStates() {

        try {
            if (ucdStore.isStateCityFilled()) {
                stateNames = ucdStore.getStateList();

            }
            stateSpinner.setPrompt("Select State");
            // With no names, the spinner keeps whatever adapter it already had.
            if (stateNames != null) {

                stateAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_style, stateNames);
                stateAdapter
                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stateAdapter.notifyDataSetChanged();
                stateSpinner.setAdapter(stateAdapter);

            }

            // select the saved state, if any
            if (!stateCode.isEmpty()) {
                stateSpinner.setSelection(findStateIndex());
            }
            // here we call the load city method from here
            loadCities();

        } catch (Exception ex) {
            ex.printStackTrace();
            ErrorLogger2.getInstance().logException(ex);
        }

    }

    // here we fetch the city based on the selected state from the statespinner
    public void loadCities() {
        // Uses the selected state's display name both to list its cities and to look up its id.
        // Any error, such as a spinner with nothing selected, is swallowed and leaves the city
        // spinner as it was.
        try {
            selectedState = stateSpinner.getSelectedItem().toString();
            cityNames = ucdStore.getCitiesByState(selectedState);
            stateId = ucdStore.getStateId(selectedState);

            Log.e("nameSate", selectedState);
            Log.e("nameSate",
                    String.valueOf(cityNames.size()));
            Log.e("nameSatestateId", stateId);
            populateCities();

        } catch (Exception ex) {


        }

    }

    // here we populate to all the city details to the cityspinner based on the
    // selected state
    public void populateCities() {

        // Builds a new adapter from cityNames on every call and then reselects the saved city when
        // a city code exists.
        citySpinner.setPrompt("Select City");

        cityAdapter = new ArrayAdapter(getActivity(), R.layout.spinner_style, cityNames);
        cityAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cityAdapter.notifyDataSetChanged();
        citySpinner.setAdapter(cityAdapter);

        // The saved city is reselected after every state change, even a change to a different
        // state; findCityIndex then finds no match and returns 0.
        if (!cityCode.isEmpty()) {
            citySpinner.setSelection(findCityIndex());

        }

    }

    /**
     * Appends a red asterisk whose span covers only that character; for example, "Pin" becomes
     * "Pin*" with the range 3 to 4 coloured.
     */
    public SpannableStringBuilder asRequiredLabel(String label) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        str.append(label);
        int last = str.length();
        str.append("*");
        int next = str.length();
        str.setSpan(new ForegroundColorSpan(Color.RED), last, next,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Maps the saved city code to a name through the store, then returns the position of the first
     * case-insensitive match in cityNames; no match or a lookup error gives 0.
     */
    private int findCityIndex() {
        int defaultPosition = 0;
        try {
            String cityName = ucdStore.getCityName(cityCode);

            for (String name : cityNames) {
                if (name.equalsIgnoreCase(cityName)) {
                    defaultPosition = cityNames.indexOf(name);
                    break;
                }
            }
        } catch (Exception exp) {

        }

        return defaultPosition;

    }

    /**
     * Same lookup as findCityIndex, applied to the saved state code and stateNames.
     */
    private int findStateIndex() {
        int defaultPosition = 0;
        try {
            String stateName = ucdStore.getStateName(stateCode);

            for (String name : stateNames) {
                if (name.equalsIgnoreCase(stateName)) {
                    defaultPosition = stateNames.indexOf(name);
                    break;
                }
            }
        } catch (Exception exp) {

        }

        return defaultPosition;

    }

    /**
     * Sends the state id and the trimmed PIN as an XML request and reads IsValid from each
     * PINResponse, keeping the last one. Boolean.valueOf is true only for "true" in any letter
     * case; null or any other text gives false.
     */
    private boolean validatePin() {
        try {
            XmlParser xmlParser = new XmlParser(ClaimApplication.getInstance().getApiList().IsValidPIN());

            Log.e("staterequest", stateId);

            Log.e("staterequest", "pincode");
            // htmlEncode escapes characters such as < and & in the PIN before it is embedded in
            // the XML body; stateId is inserted as it is.
            Document mDoc = xmlParser.parse(xmlParser.fetch(getActivity(),"<request><StateId>"
                    + stateId
                    + "</StateId><PIN>"
                    + TextUtils.htmlEncode(pinField.getText().toString().trim())
                    + "</PIN></request>",1 ));

            NodeList nodeList = mDoc.getElementsByTagName("PINResponse");

            for (int i = 0; i < nodeList.getLength(); i++) {
                Element e = (Element) nodeList.item(i);
                pinValid = xmlParser.getTagValue(e, "IsValid");
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        return Boolean.valueOf(pinValid);

    }

    /**
     * Reads the claim from the arguments set by newInstance; a fragment created without arguments
     * throws here.
     */
    private Claim loadClaim() {
        Bundle args = getArguments();
        claim = (Claim) args.getSerializable("claim_detail");

        return claim;
    }

    /**
     * Creates the city record list and the store before onCreateView runs, since both are used
     * there. Attaching fails with a ClassCastException if the host activity does not implement
     * ClaimConfirmListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            cityRecords = new ArrayList<CityRecord>();
            ucdStore = new SurveyDatabaseHelper(getActivity(), "Ucd_Detail");

            listener = (ClaimConfirmListener) activity;
        } catch (ClassCastException exp) {
            // The hosting activity has not implemented our callback interface.
            throw new ClassCastException(activity.toString() + " must implement ListItemSelectedListener in Activity");
        }
    }

    /**
     * Reads the trimmed fields, stores the mobile number on the claim and writes a tilde-joined
     * record under the claim key, updating an existing row or inserting a new one. It then passes
     * the claim to the host.
     */
    protected void saveClaim() {
        String address1 = address1Field.getText().toString().trim();
        String address2 = address2Field.getText().toString().trim();
        String address3 = address3Field.getText().toString().trim();
        String landmark = landmarkField.getText().toString().trim();
        String pin = pinField.getText().toString().trim();
        String extra = (extraField.getText().toString().trim());
        // The optional extra and remarks fields become empty strings when blank, so each keeps its
        // slot in the record.
        if (extra == null || TextUtils.isEmpty(extra)) {
            extra = "";
        }
        String remarks;
        remarks = (remarksField.getText().toString().trim());
        if (remarks == null || TextUtils.isEmpty(remarks)) {
            remarks = "";
        }

        String mobile = mobileField.getText().toString().trim();
        claim.setInsuredContactNumber(mobile);
        try {
            ClaimForm ucd = new ClaimForm();
            ucd.address1 = address1;
            ucd.address2 = address2;
            ucd.address3 = address3;
            ucd.landmark = landmark;
            ucd.city = cityId;
            ucd.state = stateId;
            ucd.pin = pin;
            ucd.contactNo1 = extra;
            ucd.contactNo2 = remarks;
            ucd.mobileNo = mobile;

        } catch (Exception exp) {

        }

        // The record has 14 fields in a fixed order: policy id, claim type code, owner, three
        // address lines, landmark, state id, city id, PIN, extra, remarks, mobile and satisfaction
        // index.
        claimRecord = claim.getPolicyId() + "~" + claim.getClaimType().getCode() + "~" + claim.getClaimOwner() + "~"
                + address1 + "~" + address2 + "~" + address3 + "~" + landmark
                + "~" + stateId + "~" + cityId + "~" + pin + "~" + extra + "~"
                + remarks + "~" + mobile + "~" + satisfactionIndex;
        // Checked first, so a resubmission updates the existing row for this key instead of
        // inserting another.
        if (ucdStore.isUcdFilled(claimKey(claim))) {
            ucdStore.updatePolicy(claimKey(claim), claimRecord);

        } else {
            ucdStore.insertPolicy(claimKey(claim), claimRecord);

        }

        // Runs on the main thread, because the submit handler posts saveClaim there.
        listener.onConfirmInvestigate(claim);
    }

    /**
     * ALT_CLAIM claims are keyed by their alternate number and all other claims by the claim
     * number; onCreateView reads the saved form with this key and saveClaim writes it with the
     * same key.
     */
    public String claimKey(Claim claim) {
        return claim.getClaimType().equals(
                ClaimType.ALT_CLAIM) ? claim.getAltClaimNo()
                : claim.getClaimNo();
    }
}

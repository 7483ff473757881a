/*
 * Lets the user pick unassigned reasons for a claim, build up a list of them, and save that list
 * against the claim. onCreateView reads the Claim from the arguments, starts loadReasons to fill
 * the spinner from fetched XML in the background, restores reasons already stored for the claim,
 * and wires the buttons. Add appends the spinner's current reason to selectedReasons unless it is
 * already listed. Assign joins the list into underscore-separated id, code and name strings. After
 * OK in the confirm dialog, it inserts or updates them in the local database and tells the host
 * through ClaimConfirmListener. Back returns to the host without saving.
 */
package app.investigate;

import app.claim.listener.ClaimConfirmListener;

import app.claim.adapter.RecordAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.util.ClaimApplication;

import app.claim.data.SurveyDatabaseHelper;
import model.AssignmentRecord;
import app.claim.model.Claim;
import app.claim.reason.RecordItem;
import app.peltatro.XmlParser;
import app.peltatro.DataSyncHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InvestigateFragment extends BaseFragment {

    Spinner reasonSpinner;
    private TextView titleView, claimIdView;
    SpannableStringBuilder titleText;
    ListView reasonList;
    Button addReasonButton, assignButton, backButton;
    /**
     * Filled on a background thread by loadReasons and read on the main thread; it is created in
     * onCreateView, which then starts that load.
     */
    List reasonNames;
    /**
     * Maps each reason name to its id, as read from the XML. The Add handler looks the id up by
     * the spinner text, so when two reasons share a name, only the last id is kept. loadReasons
     * replaces the map on each run.
     */
    HashMap reasonIds;
    ArrayAdapter reasonAdapter;
    /**
     * The reasons chosen so far, as RecordItem objects in the order they were added; both the list
     * view and the Assign handler read this list.
     */
    ArrayList selectedReasons = new ArrayList();
    /**
     * The host activity, cast in onAttach; attaching to a host that does not implement
     * ClaimConfirmListener throws ClassCastException there.
     */
    private ClaimConfirmListener navigator;
    private Claim claim;
    SurveyDatabaseHelper claimService;
    /**
     * Set by isReasonSelected and read by the Add handler right after that call, so the check must
     * run before the item is built.
     */
    private String selectedReason;
    /**
     * Replaced in onCreateView by the stored assignment for the claim. Its investigateRemark and
     * investigationFlag are passed through unchanged when reasons are saved.
     */
    AssignmentRecord claimDetail = new AssignmentRecord();

    public InvestigateFragment() {
        // Required empty public constructor
    }

    /**
     * OK has an empty listener, so it only closes the dialog.
     */
    private void showAlert(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);

        alertDialog.setButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * On OK, the confirm action runs first and then the host is told to move on. Cancel has no
     * listener, so it closes the dialog with nothing saved and no navigation.
     */
    private void showConfirmDialog(String message, final Runnable onConfirm) {

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);

        alertDialog.setButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.run();
                        navigator.onConfirmInvestigate(claim);
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
        alertDialog.show();
    }

    private Claim loadClaim() {
        // Reads the claim stored under "claim_detail" and also keeps it in the claim field.
        return claim = (Claim) getArguments().getSerializable("claim_detail");
    }

    /**
     * Stores the same claim under two keys, plus a fragment type string; within this class, only
     * "claim_detail" is read back.
     */
    public static InvestigateFragment newInstance(Claim claim) {
        InvestigateFragment fragment = new InvestigateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("claim_detail", claim);
        bundle.putSerializable("investigate_frg3", claim);
        bundle.putString("fragment_type", "investigate_frg3");
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Guards Assign: with an empty list, it focuses the spinner and shows an alert instead of
     * letting the save go ahead.
     */
    private boolean hasReasons() {
        if (selectedReasons.size() == 0) {
            reasonSpinner.requestFocus();
            showAlert("Please Add Unassigned Reason");
            return false;
        }
        return true;
    }

    /**
     * Each call creates a new single-thread executor for one background task. A fetch or parse
     * failure is only logged, so the spinner then gets no adapter and shows no reasons.
     */
    public void loadReasons() {
        Executor myExecutor = Executors.newSingleThreadExecutor();
        Handler myHandler = new Handler(Looper.getMainLooper());

        // Reads the reasons in the background and fills the spinner on the main thread
        myExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    XmlParser xmlParser = new XmlParser(ClaimApplication.getInstance().getApiList().getUnAssignedReasons());
                    Log.e("staterequest", "newreason");

                    // Parses the fetched reply, then reads the Name and Id children of every
                    // Reason element. Each name goes both into the map and onto the spinner list.
                    Document doc = xmlParser.parse(xmlParser.fetch(getActivity(), "", 3));
                    NodeList nList = doc.getElementsByTagName("Reason");
                    reasonIds = new HashMap();

                    for (int i = 0; i < nList.getLength(); i++) {
                        Element element = (Element) nList.item(i);
                        reasonIds.put(xmlParser.getTagValue(element, "Name"), xmlParser.getTagValue(element, "Id"));
                        reasonNames.add(xmlParser.getTagValue(element, "Name"));
                    }
                    // Views may only be changed on the main thread, so the adapter is built and
                    // attached through a Handler bound to the main looper.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (reasonNames != null) {
                                reasonAdapter = new ArrayAdapter(getActivity(), R.layout.layout_spinner_item, reasonNames);
                                reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                reasonSpinner.setAdapter(reasonAdapter);
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.d("Error=", "" + e.getMessage());
                }
            }
        });


    }


    protected void resetReasonSelection() {

        // Position 0 is the first reason loaded, so after each add the spinner returns to the top
        // of the list.
        reasonSpinner.setSelection(0);
    }

    /**
     * Appends a red asterisk to a label. For example, "Reason" becomes "Reason*", and the span
     * runs from start 6 to end 7, covering only the asterisk.
     */
    public SpannableStringBuilder buildRequiredLabel(String name) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(name);
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append("*");
        int end = spannableStringBuilder.length();
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Records the spinner text in selectedReason and rejects a blank item or the "Select
     * Unassigned Reason" placeholder, compared ignoring case. With no items loaded,
     * getSelectedItem returns null and toString throws; the Add handler catches that.
     */
    protected boolean isReasonSelected() {
        selectedReason = reasonSpinner.getSelectedItem().toString();
        if (selectedReason.trim().length() == 0 || selectedReason.equalsIgnoreCase("Select Unassigned Reason")) {
            showAlert("Please select Unassigned Reason.");
            return false;
        }
        return true;
    }

    /**
     * Returns false when the trimmed spinner text equals any listed reason's trimmed name,
     * ignoring case. For example, " Fire" matches "fire".
     */
    protected boolean isReasonNotAdded() {
        String reason = reasonSpinner.getSelectedItem().toString().trim();

        for (Iterator reasonIterator = selectedReasons.iterator(); reasonIterator.hasNext(); ) {
            RecordItem reasonRecordItem = (RecordItem) reasonIterator.next();
            String itemName = reasonRecordItem.getName().trim();
            if (reason.equalsIgnoreCase(itemName)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        navigator = (ClaimConfirmListener) context;
        // The database helper is made for "Investigate2" as soon as the fragment attaches, before
        // onCreateView uses it to restore and save reasons.
        claimService = new SurveyDatabaseHelper(getActivity(), "Investigate2");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_investigate, container, false);
        Log.v("InvestigateUcdFragment3", "onCreateView");
        claim = loadClaim();
        // The list must exist before loadReasons starts, since the background task appends to it.
        reasonNames = new ArrayList();
        loadReasons();
        getFragmentType();
        titleView = view.findViewById(R.id.title_tv);
        titleText = buildRequiredLabel(titleView.getText().toString());
        titleView.setText(titleText);
        claimIdView = view.findViewById(R.id.claim_id_tv);
        claimIdView.setText(claim.getClaimNo());
        reasonSpinner = view.findViewById(R.id.reason_sp);
        reasonList = view.findViewById(R.id.reason_lv);
        addReasonButton = view.findViewById(R.id.add_btn);
        assignButton = view.findViewById(R.id.assign_btn);
        backButton = view.findViewById(R.id.back_btn);


        try {
            // Restores earlier chosen reasons. Ids, codes and names are parallel underscore-joined
            // strings, so "1_2" with "A_B" gives two items. A name that itself holds "_" would
            // shift the split. The writers store the codes in Remark and the names in
            // AssignedReason.
            claimDetail = claimService.getAssignment(claim.getClaimNo());
            String paramReasonId = claimDetail.assignedReasonId;
            String paramReasonCode = claimDetail.remark;
            String paramReason = claimDetail.assignedReason;

            // An empty stored id string means nothing was saved, so no items are built. If the
            // name string splits into fewer parts than the ids, that item's name is skipped by the
            // inner catch. If the code string is short, the outer catch ends the whole restore.
            if (paramReasonId.length() > 0) {

                String[] spReasonsId = paramReasonId.split("_");
                String[] spReasonsCode = paramReasonCode.split("_");
                String[] spReasons = paramReason.split("_");

                for (int i = 0; i < spReasonsId.length; i++) {

                    RecordItem recordDetailItemReason = new RecordItem();
                    recordDetailItemReason.setId(spReasonsId[i]);
                    recordDetailItemReason.setCode(spReasonsCode[i]);
                    try {
                        recordDetailItemReason.setName(spReasons[i]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    selectedReasons.add(recordDetailItemReason);
                    // The adapter is rebuilt and the list refreshed after every item, so the last
                    // pass shows all restored reasons.
                    RecordAdapter claimAdapter = new RecordAdapter(view.getContext(), selectedReasons);
                    reasonList.setAdapter(claimAdapter);
                    DataSyncHelper.refreshList(reasonList);
                    resetReasonSelection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field is joined with a trailing "_", then the last character is cut, so
                // three items give, for example, "4_7_9". hasReasons ensures at least one item, so
                // the substring end is never negative.
                if (hasReasons()) {
                    String reasonIds = "";
                    String reasonCodes = "";
                    String reasonNames = "";
                    RecordItem reasonRecordItem;
                    for (Iterator reasonIterator = selectedReasons.iterator(); reasonIterator.hasNext(); ) {
                        reasonRecordItem = (RecordItem) reasonIterator.next();
                        reasonCodes += reasonRecordItem.getCode() + "_";
                        reasonIds += reasonRecordItem.getId() + "_";
                        reasonNames += reasonRecordItem.getName() + "_";
                    }
                    reasonIds = reasonIds.substring(0, reasonIds.length() - 1);
                    reasonCodes = reasonCodes.substring(0, reasonCodes.length() - 1);
                    reasonNames = reasonNames.substring(0, reasonNames.length() - 1);
                    final String ids = reasonIds, codes = reasonCodes, names = reasonNames;
                    // The reasons are saved only when the user confirms with OK.
                    showConfirmDialog("Are you sure you want to Assign to Case For Investigation?", new Runnable() {
                        @Override
                        public void run() {
                            //IF EXISTS THEN UPDATE ELSE INSERT
                            if (claimService.hasInvestigationSecond(claim.getClaimNo())) {
                                claimService.updateAssignedReason(claim.getClaimNo(), ids, codes,
                                        names, claimDetail.investigateRemark, claimDetail.investigationFlag);
                            } else {
                                claimService.insertAssignedReason(claim.getClaimNo(), ids, codes,
                                        names, claimDetail.investigateRemark, claimDetail.investigationFlag);
                            }
                        }
                    });
                }

                // Runs whether or not the list check passed; when the placeholder is showing, the
                // spinner gets focus.
                if ((reasonSpinner.getSelectedItem()) != null && ((reasonSpinner.getSelectedItem().toString().trim().equals("Select Unassigned Reason")))) {
                    reasonSpinner.requestFocus();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the claim back to the host without saving the listed reasons.
                navigator.onConfirmInvestigate(claim);
            }
        });

        addReasonButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The duplicate check runs before the selection check. Any exception, such as
                    // an empty spinner, is caught and printed, so the tap then adds nothing.
                    if (isReasonNotAdded()) {
                        if (isReasonSelected()) {

                            RecordItem recordItem = new RecordItem();
                            // The id comes from the name-to-id map; the code field holds the name.
                            recordItem.setId((String) reasonIds.get(selectedReason));
                            recordItem.setCode(selectedReason);
                            recordItem.setName(selectedReason);

                            // Uses the same rebuild-and-refresh steps as the restore loop, then
                            // resets the spinner to its first item.
                            selectedReasons.add(recordItem);
                            RecordAdapter reasonAdapter = new RecordAdapter(v.getContext(), selectedReasons);
                            reasonList.setAdapter(reasonAdapter);
                            DataSyncHelper.refreshList(reasonList);
                            resetReasonSelection();
                        }
                    } else {
                        showAlert("This Reason is already in list.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }


}

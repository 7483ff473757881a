/*
 * Drives a claim-status update that needs an OTP from the insured. requestOtp asks the server to
 * send an OTP and, on StatusCode "1", opens an OtpDialog for the same claim, status and timestamp.
 * validateOtp sends the entered OTP with the full status payload, and saveClaimTracker posts that
 * payload without an OTP. Both posting paths first refresh the claim's garage fields from the
 * local "Salvage1" store, build an XML body from escaped values, and on a confirmed save store a
 * one-status tracking entry through ClaimDataHelper. The hasFailed flag is shared across calls:
 * once a saveClaimTracker call fails, later success handling on the same instance is cut short.
 */
package app.claims2;

import app.peltatro.XmlParser;
import app.peltatro.XmlUtils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.claims.ApiClient;
import com.minolia.ottobuddy.APIHelper.APIInterface;
import app.claims.ProgressHelper;
import app.claim.data.ClaimDataHelper;
import app.claim.data.SurveyDatabaseHelper;
import app.dialog.OtpDialog;
import app.util.CryptoUtils;
import app.util.DialogHelper;
import app.claim.model.Claim;
import app.claim.model.ClaimStatus;
import app.claim.model.SalvageRecord;
import logging.ErrorLogger2;

public class ClaimOtpHandler {
    /**
     * Used for alerts, toasts, broadcasts, database helpers and API clients; getActivity unwraps
     * it for ProgressHelper.
     */
    Context context;
    Claim claim;
    /**
     * The status being applied. It is sent in both posting payloads and saved as the single entry
     * of the tracking history.
     */
    ClaimStatus status;
    /**
     * Created in the constructor but never shown by this class; the callbacks dismiss it only if
     * it is showing.
     */
    ProgressDialog progressDialog;

    int retryCount = 0;
    int attemptCount = 0;
    int errorCount = 0;

    /**
     * Sent as StatusUpdatedOn and, after a confirmed save, appended directly to the status name in
     * the claim's status text.
     */
    String statusUpdatedOn;
    String pendingMessage = null;
    /**
     * Set only by a failed saveClaimTracker call and never cleared in this class. While it is
     * true, saveClaimTracker skips its success branch and validateOtp leaves the progress dialog
     * open.
     */
    boolean hasFailed = false;

    public ClaimOtpHandler(Context context, Claim claim, ClaimStatus status, String statusUpdatedOn) {
        this.context = context;
        this.claim = claim;
        this.status = status;
        this.statusUpdatedOn = statusUpdatedOn;
        progressDialog = new ProgressDialog(context);
    }

    // Escapes a value for use as XML element content.
    private static String xmlText(Object value) {
        // "&" is replaced first so the ampersands added by the later replacements are not escaped
        // twice; for example, "A&B<1>" becomes "A&amp;B&lt;1&gt;". A null value becomes the text
        // "null" through String.valueOf.
        return String.valueOf(value)
                .replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    // Unwraps the context until the hosting Activity is found.
    private static Activity getActivity(Context context) {
        // Activity is itself a ContextWrapper, so it is tested inside that branch. Other wrappers
        // are unwrapped recursively through getBaseContext, and a context that is neither yields
        // null.
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    /**
     * Does nothing when claim is null. The body carries the encrypted claim owner, the claim
     * number and the insured contact number.
     */
    public void requestOtp() {
        Log.i("TAG", "TAG 19 === ");
        if(claim != null) {
            CryptoUtils.checkSessionTimeout(context);
            String data = null;
            try {
                data = "<ClaimTrackDetails><userid>"+xmlText(CryptoUtils.encryptString(claim.getClaimOwner()+"", context))+"</userid><ClaimNumber>"+xmlText(claim.getClaimNo())+"</ClaimNumber><MobileNumber>"+xmlText(claim.getInsuredContactNumber())+"</MobileNumber></ClaimTrackDetails>";
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.i("TAG", "TAG 20=== "+data);
            RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml"), data);
            final APIInterface api = ApiClient.getInstance().createMobileApi(context, false);
            Call< String> otpCall = api.getClaimTrackerOTP(xmlBody);

            otpCall.enqueue( new Callback < String >() {

                @Override
                public void onResponse(Call < String > call, Response < String > response) {
                    if (response.isSuccessful()) {
                        // saveSessionTime is called only for successful HTTP replies, here and in
                        // the other two callbacks.
                        CryptoUtils.saveSessionTime(context);
                        try {
                            Log.i("TAG", "TAG 21 === "+response.body());
                            XmlParser parser = new XmlParser();
                            Document doc =
                                    parser.parse( response.body() );

                            // This local String shadows the status field, which is why the dialog
                            // below reaches the field through ClaimOtpHandler.this.status.
                            String status = XmlUtils.getText(doc.getDocumentElement(), "StatusCode");

                            // Any other StatusCode shows neither a dialog nor a message; only the
                            // progress is hidden.
                            if(status.equalsIgnoreCase("1")){
                                // The dialog gets this handler's claim, status and timestamp, so
                                // the OTP it collects applies to the same update.
                                Dialog dialog = new OtpDialog(context, claim, ClaimOtpHandler.this.status, statusUpdatedOn);
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                                dialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                                ErrorLogger2.getInstance().logException(e);
                        }
                    } else {
                        // Non-2xx replies show a generic failure alert, and no dialog is opened.
                        DialogHelper.getInstance().showAlert(context, "Faield to update status, try again later");
                    }

                    // Progress is hidden for every HTTP response.
                    if ( progressDialog != null && progressDialog.isShowing() )
                        progressDialog.dismiss();
                    // getActivity returns null for a context that does not wrap an Activity, and
                    // that null is passed on as is.
                    ProgressHelper.getInstance().hideProgress(getActivity(context));
                }//onResponse

                @Override
                public void onFailure(Call < String > call, Throwable t) {
                    Log.i("TAG", "TAG 22 === ");
                    if ( progressDialog != null && progressDialog.isShowing() )
                        progressDialog.dismiss();
                    t.printStackTrace();
                    ErrorLogger2.getInstance().logException(t);
                    if(t instanceof IOException) {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }else {
                        DialogHelper.getInstance().showAlert(context, t.getMessage());
                    }
                    ProgressHelper.getInstance().hideProgress(getActivity(context));
                }//onFailure
            });
        }
    }

    /**
     * Requires both claim and status; otherwise it returns without sending a request.
     */
    public void saveClaimTracker(){
        if(claim != null && status != null) {

            // The claim's first salvage record overrides the garage name only when that name is
            // non-empty, and sets the garage id to "" when the record has none.
            SurveyDatabaseHelper helper = new SurveyDatabaseHelper(context, "Salvage1");
            SalvageRecord record = helper.getSalvageFirstValues(claim.getClaimNo());
            if(record != null){
                if(record.gdName != null && record.gdName.length() > 0)
                    claim.setGarageName(record.gdName);
                if(record.garageId != null)
                    claim.setGarageId(record.garageId);
                else
                    claim.setGarageId("");
            }
            CryptoUtils.checkSessionTimeout(context);
            //Add the status name into XML
            String data = null;
            try {


                // Ampersands are stripped from the insured name before escaping, so "A & B" is
                // sent as "A  B". The garage person and contact number come straight from the
                // salvage record.
                data = "<SaveClaimTrackerDetails><UserID>" + xmlText(CryptoUtils.encryptString(claim.getClaimOwner() + "", context))
                        + "</UserID><ClaimNumber>" + xmlText(claim.getClaimNo()) + "</ClaimNumber>" +
                        "<ClaimStatusID>" + xmlText(status.getId()) + "</ClaimStatusID>" +
                        "<ClaimStatusName>" + xmlText(status.getName()) + "</ClaimStatusName>" +
                        "<VehicleRegNumber>" + xmlText(claim.getVehicleRegNo()) + "</VehicleRegNumber>" +
                        "<CustomerName>" + xmlText(claim.getInsuredName().replace("&", "")) + "</CustomerName>" +
                        "<MobileNumber>" + xmlText(claim.getInsuredContactNumber()) + "</MobileNumber>" +
                        "<GarageName>" + xmlText(claim.getGarageName()) + "</GarageName>" +
                        "<GarageID>" + xmlText(claim.getGarageId()) + "</GarageID>" +
                        "<GaragePersonName>" + xmlText(record.gdPerson) + "</GaragePersonName>" +
                        "<GarageContactNumber>" + xmlText(record.gdContactNumber) + "</GarageContactNumber>" +
                        "<StatusUpdatedOn>" + xmlText(statusUpdatedOn) + "</StatusUpdatedOn>" +
                        "<PolicyNo>" + xmlText(claim.getPolicyNumber()) + "</PolicyNo>" +
                        "<ClaimAmount>" + xmlText(claim.getEstLiabAmt()) + "</ClaimAmount></SaveClaimTrackerDetails>";

                // Logs the complete request body at info level.
                Log.i("TAG", "TAG ===>" + data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml"), data);
            final APIInterface api = ApiClient.getInstance().createMobileApi(context, false);
            Call<String> saveCall = api.saveClaimTrackerDetails(xmlBody);
            saveCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // saved becomes true only when the reply parses and its ResponseStatus is
                    // "true". Any exception while parsing leaves it false.
                    boolean saved = false;
                    if (response.isSuccessful()) {
                        CryptoUtils.saveSessionTime(context);
                        try {
                            XmlParser parser = new XmlParser();
                            Document doc =
                                    parser.parse(response.body());
                            Element baseElement;
                            {
                                // Only the first SaveClaimTrackerDetailsResponse element is read.
                                NodeList elements = doc.getElementsByTagName("SaveClaimTrackerDetailsResponse");
                                baseElement = (Element) elements.item(0);
                            }
                            // The comparison below ignores letter case, so "TRUE" also counts as a
                            // save.
                            String responseStatus = parser.getTagValue(baseElement, "ResponseStatus");

                            if(responseStatus.equalsIgnoreCase("true")){
                                saved = true;
                                // The tracking entry is a fresh Claim holding only the claim
                                // number and a one-element history with the applied status, so
                                // saveTrackingHistory records just this update.
                                Claim claim2 = new Claim();
                                List<ClaimStatus> statusArray = new ArrayList<>();
                                statusArray.add(status);
                                claim2.setClaimNo(claim.getClaimNo());
                                claim2.setStatusHistory(statusArray);

                                ClaimDataHelper dataHelper = new ClaimDataHelper(context);
                                dataHelper.saveTrackingHistory(claim2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger2.getInstance().logException(e);
                        }
                    }

                    // The success alert and the "Updated" broadcast need ResponseStatus "true"; an
                    // error status or any other ResponseStatus is reported as a failure.
                    if(!hasFailed && saved) {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // The status name and timestamp are joined with no separator; for example,
                        // "Surveyed" and "10:30" give "Surveyed10:30".
                        claim.setClaimStatus(status.getName() + statusUpdatedOn);

                        // The constructor and setAction set the same action string, so the
                        // broadcast carries action "Updated" and no extras.
                        Intent new_Intent = new Intent("Updated");
                        new_Intent.setAction("Updated");
                        context.sendBroadcast(new_Intent);

                        DialogHelper.getInstance().showAlert(context, "Status updated successfully...");
                    } else if (!saved) {
                        DialogHelper.getInstance().showAlert(context, "Faield to update status, try again later");
                    }
                    ProgressHelper.getInstance().hideProgress(getActivity(context));
                }//onResponse

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if ( progressDialog != null && progressDialog.isShowing() )
                        progressDialog.dismiss();
                    t.printStackTrace();
                    ErrorLogger2.getInstance().logException(t);
                    // Stored on the instance, so later responses on this handler skip their
                    // success handling.
                    hasFailed = true;
                    // An IOException gets the connectivity toast; any other throwable shows its
                    // message in an alert.
                    if(t instanceof IOException) {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }else {
                        DialogHelper.getInstance().showAlert(context, t.getMessage());
                    }
                    ProgressHelper.getInstance().hideProgress(getActivity(context));
                }//onFailure
            });
        }
    }

    /**
     * Uses the same guard, garage refresh and payload as saveClaimTracker, plus an otp element.
     * The userid, claimnumber and mobilenumber tags are lowercase in this request.
     */
    public void validateOtp(String otp) {
        if(claim != null && status != null) {
            SurveyDatabaseHelper helper = new SurveyDatabaseHelper(context, "Salvage1");
            SalvageRecord record = helper.getSalvageFirstValues(claim.getClaimNo());
            if(record != null){
                if(record.gdName != null && record.gdName.length() > 0)
                    claim.setGarageName(record.gdName);
                if(record.garageId != null)
                    claim.setGarageId(record.garageId);
                else
                    claim.setGarageId("");
            }
            CryptoUtils.checkSessionTimeout(context);
            String data = null;
            try {
                data = "<ValidateOTPDetails><userid>" + xmlText(CryptoUtils.encryptString(claim.getClaimOwner() + "", context))
                        + "</userid><claimnumber>" + xmlText(claim.getClaimNo()) + "</claimnumber><otp>" + xmlText(otp) + "</otp>" +
                        "<ClaimStatusID>" + xmlText(status.getId()) + "</ClaimStatusID>" +
                        "<ClaimStatusName>" + xmlText(status.getName()) + "</ClaimStatusName>" +
                        "<VehicleRegNumber>" + xmlText(claim.getVehicleRegNo()) + "</VehicleRegNumber>" +
                        "<CustomerName>" + xmlText(claim.getInsuredName().replace("&", "")) + "</CustomerName>" +
                        "<mobilenumber>" + xmlText(claim.getInsuredContactNumber()) + "</mobilenumber>" +
                        "<GarageName>" + xmlText(claim.getGarageName()) + "</GarageName>" +
                        "<GarageID>" + xmlText(claim.getGarageId()) + "</GarageID>" +
                        "<GaragePersonName>" + xmlText(record.gdPerson) + "</GaragePersonName>" +
                        "<GarageContactNumber>" + xmlText(record.gdContactNumber) + "</GarageContactNumber>" +
                        "<StatusUpdatedOn>" + xmlText(statusUpdatedOn) + "</StatusUpdatedOn>" +
                        "<PolicyNo>" + xmlText(claim.getPolicyNumber()) + "</PolicyNo>" +
                        "<ClaimAmount>" + xmlText(claim.getEstLiabAmt()) + "</ClaimAmount></ValidateOTPDetails>";
            } catch(Exception e){
                e.printStackTrace();
            }
            RequestBody xmlBody = RequestBody.create(MediaType.parse("application/xml"), data);
            final APIInterface api = ApiClient.getInstance().createMobileApi(context, false);
            Call< String > validateCall = api.validateClaimTrackerOTP(xmlBody);
            validateCall.enqueue(new Callback < String >() {

                @Override
                public void onResponse(Call < String > call, Response < String > response) {
                    // A reply that does not parse or has no StatusCode counts as a failed update.
                    if (response.isSuccessful()) {
                        CryptoUtils.saveSessionTime(context);
                        XmlParser parser = new XmlParser();
                        Document doc =
                                parser.parse( response.body() );

                        // A local status again shadows the field. Putting the constant first makes
                        // a null StatusCode take the failure branch instead of throwing.
                        String status = doc == null ? null : XmlUtils.getText(doc.getDocumentElement(), "StatusCode");
                        if("1".equalsIgnoreCase(status)){
                            // On StatusCode "1" the same one-entry tracking history as in
                            // saveClaimTracker is stored and success is shown. Unlike
                            // saveClaimTracker, no broadcast is sent and the claim's status text
                            // is not changed.
                            Claim claim2 = new Claim();
                            List<ClaimStatus> statusArray = new ArrayList<>();
                            statusArray.add(ClaimOtpHandler.this.status);
                            claim2.setClaimNo(claim.getClaimNo());
                            claim2.setStatusHistory(statusArray);

                            ClaimDataHelper dataHelper = new ClaimDataHelper(context);
                            dataHelper.saveTrackingHistory(claim2);

                            DialogHelper.getInstance().showAlert(context, "Status updated successfully...");
                        } else {
                            DialogHelper.getInstance().showAlert(context, "Faield to update status, try again later");
                        }
                    }
                    // A non-2xx reply gets no alert here, only the hidden progress.
                    if(!hasFailed && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ProgressHelper.getInstance().hideProgress(getActivity(context));
                }//onResponse

                @Override
                public void onFailure(Call < String > call, Throwable t){
                    // onFailure dismisses the dialog whatever the value of hasFailed.
                    if ( progressDialog != null && progressDialog.isShowing() )
                        progressDialog.dismiss();
                    t.printStackTrace();
                    ErrorLogger2.getInstance().logException(t);
                    if(t instanceof IOException) {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }else {
                        DialogHelper.getInstance().showAlert(context, t.getMessage());
                    }
                    ProgressHelper.getInstance().hideProgress(getActivity(context));
                }//onFailure
            });
        }
    }
}

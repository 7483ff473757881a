/*
 * Gets a meeting link for a claim in two network steps and then opens it. requestMeetLink shows a
 * dialog and posts an XML request that carries the claim number. If the reply has a success status
 * and a non-empty MeetLink, it passes that link and the still-open dialog to fetchMeetUrl.
 * fetchMeetUrl calls a script endpoint and, on success, opens the link with ACTION_VIEW. Each
 * branch of both callbacks dismisses that dialog. The listener methods have empty bodies; the
 * class passes itself as the listener when it sends a device log.
 */
package app.claims2;

import app.claims.ApiClient;
import app.peltatro.XmlUtils;
import app.util.CryptoUtils;

import app.peltatro.XmlParser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.minolia.ottobuddy.APIHelper.APIInterface;

import compat.BodyChecks;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.w3c.dom.Document;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import logging.ErrorLogger2;

public class GoogleMeetLauncher implements ClaimDeviceLogger.ResultListener {
    /**
     * Set from the first reply. fetchMeetUrl reads its own parameter of the same name, not this
     * field.
     */
    String meetLink;
    Activity activity;
    ProgressDialog progressDialog;

    public GoogleMeetLauncher(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {

    }

    @Override
    public void onError(Throwable cause, String request) {

    }

    public void requestMeetLink(String claimId, String subClaimCode, String from, boolean logEvents) {
        Log.e("TAG", "cll gmeet button3");
        APIInterface apiInterface = ApiClient.getInstance().createMobileApiSecure(activity, false, false);
        CryptoUtils.checkSessionTimeout(activity);
        // A new dialog is made on each call. Whichever callback ends the flow dismisses it.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so the user cannot close it; only the callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        String requestXml = null;
        try {
            requestXml = "<n0:GetMeetLinkRequestNew xmlns:n0='http://schemas.example.com/ILModel'>\n" +
                    "    <n0:ClaimNumber>"+TextUtils.htmlEncode(String.valueOf(claimId))+"</n0:ClaimNumber>\n" +
                    "</n0:GetMeetLinkRequestNew>";

        } catch (Exception e) {
            e.printStackTrace();
        }


        Log.e("requestof googlemeet",requestXml);
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/xml"), requestXml);
        apiInterface.getLinkeGoogleMeetCall(requestFile).enqueue(new Callback() {
            // This default is shown on network failure and is replaced by the server's Message
            // text when a reply is rejected.
            String errorMessage = "Something went wrong! Please try again.";

            @Override
            public void onFailure(Call call, Throwable t) {
                progressDialog.dismiss();
                CryptoUtils.checkSessionTimeout(activity);
                ErrorLogger2.getInstance().logException(t);
                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The session time is refreshed for any reply, including error statuses.
                    CryptoUtils.saveSessionTime(activity);
                    XmlParser xmlParser = new XmlParser();
                    // An error status carries the server's reply in the error body. A reply that
                    // does not parse throws and ends up in the catch, which dismisses the dialog
                    // without a toast.
                    Document xmlDoc = xmlParser.parse(response.isSuccessful() ? (String) response.body() : response.errorBody().string());
                    meetLink = XmlUtils.getText(xmlDoc.getDocumentElement(), "MeetLink");
                    // Both conditions are needed. For example, status 200 with an empty MeetLink
                    // goes to the else branch and shows the reply's Message.
                    if (response.isSuccessful() && !TextUtils.isEmpty(meetLink)) {
                        Log.e("I", "MEET Link===>" + meetLink);
                        // The dialog is handed on still showing; fetchMeetUrl dismisses it when
                        // its own call ends.
                        fetchMeetUrl(meetLink, subClaimCode, progressDialog);
                    } else {
                        errorMessage = XmlUtils.getText(xmlDoc.getDocumentElement(), "Message");
                        progressDialog.dismiss();
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                    ErrorLogger2.getInstance().logException(e);
                }
            }
        });
    }

    /**
     * The sub-claim code is only sent to the device logger when the
     * call fails.
     */
    void fetchMeetUrl(String meetLink, String subClaimCode, ProgressDialog progressDialog) {
        // Uses a separate script client, not the secure mobile client used for the first request.
        APIInterface apiInterface = ApiClient.getInstance().createScriptApi();
        CryptoUtils.checkSessionTimeout(activity);
        apiInterface.getMeetUrl("YOUR_SCRIPT_DEPLOYMENT_ID", meetLink)
                .enqueue(new Callback() {
                    String errorMessage = "Something went wrong! Please try again.";
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        progressDialog.dismiss();
                        CryptoUtils.checkSessionTimeout(activity);
                        ErrorLogger2.getInstance().logException(t);
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        try {
                            // Sends the failed request's URL and the link to the device logger.
                            // The try keeps a logger error from escaping the callback after the
                            // dialog and toast are already handled.
                            new ClaimDeviceLogger(false, activity, GoogleMeetLauncher.this).sendLogWithListener("", subClaimCode, "AND_exec", 0, call.request().url().toString(), meetLink, "null" , t);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            CryptoUtils.saveSessionTime(activity);
                            if (response.isSuccessful()) {
                                // Any exception from this check lands in the catch, which
                                // dismisses the dialog without opening the link.
                                BodyChecks.check(response.body());
                                // The script has the link; it opens in the Meet app or the browser.
                                progressDialog.dismiss();
                                // Opens the link from the first reply; nothing from the script's
                                // body is used here.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(meetLink)));
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorLogger2.getInstance().logException(e);
                            progressDialog.dismiss();
                        }
                    }
                });
    }
}

/*
 * Queues stored claims for background upload. startOutboxUpload loads all claims, drops those in
 * the static ClaimApplication.skippedClaimNos, submits claims that carry an ft flag, and passes
 * each claim on to checkAndStartUpload. That method checks the network, then calls startUpload,
 * which marks the claim QUEUE and enqueues an intent with UploadServiceUpdate. claimList,
 * uploadedCount and errorCount are instance state that is reset at the start of each
 * startOutboxUpload run.
 */
package app.outbox;

import app.claims.ClaimFileManager;

import app.claim.model.Claim;
import app.claim.model.ClaimType;
import app.claim.model.UploadState;

import app.util.CryptoUtils;

import app.util.DeviceUtils;

import logging.ErrorLogger2;

import app.submit.ClaimSubmitter;

import app.claim.data.SurveyDatabaseHelper;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.minolia.ottobuddy.services.UploadServiceUpdate;
import com.minolia.ottobuddy.util.ClaimApplication;

import java.util.ArrayList;

public class OutboxUploader {
    final int queueLimit = 0;
    /**
     * Counts the ERROR claims seen in the current run. It is compared with the list size to decide
     * whether an ERROR claim gets uploaded.
     */
    private int errorCount = 0;
    public int uploadedCount = 0;
    public String message = "Inside OutBoxUploadServiceUpdated";
    ArrayList claimList = null;

    //Start service for upload
    public void checkAndStartUpload(String claimNumber, Context context, Boolean loginStatus,Boolean serviceType){

        Log.e("TAG","CheckAndStartUploading");
        ClaimFileManager mClaimFileManager =  new ClaimFileManager(context);
        // The loaded claim is used only to default a null claim number to an empty string. The
        // upload itself is keyed by claimNumber.
        Claim claim = mClaimFileManager.getClaimByKey(claimNumber);
        if (claim.getClaimNo() == null)
            claim.setClaimNo("");
        //Checking network availability
        if (DeviceUtils.isNetworkAvailable(context)) {

                startUpload(claimNumber,context,serviceType,mClaimFileManager);

            }
    }

    public void startUpload(String claimNumber,Context context, Boolean serviceType, ClaimFileManager mClaimFileManager){

        Log.e("TAG","StartUpload updated");
        try {

            // The service receives the claim key, the background flag, the saved user id and the
            // password, which getPassword decrypts.
            Intent intent = new Intent(context, UploadServiceUpdate.class);
            intent.putExtra("isFromBGService",serviceType);
            intent.putExtra("_id",claimNumber);
            Log.e("TAG","The Vale==>"+DeviceUtils.getSavedUserId(context));
            intent.putExtra("userId", DeviceUtils.getSavedUserId(context));
            intent.putExtra("password", getPassword(context));
            // The claim is marked QUEUE before the service is asked to run. A null manager is
            // replaced by a new one.
            markClaimQueued(context,claimNumber,mClaimFileManager == null ? new ClaimFileManager(context) : mClaimFileManager);
            UploadServiceUpdate.enqueueUpload(context,intent);


        }
        catch(Exception e){

            // Failures in either step are logged and swallowed, so the caller cannot tell whether
            // the claim was queued.
            Log.e("TAG", "Service problem ${e.localizedMessage}");
            e.printStackTrace();
        }
    }

    public void markClaimQueued(Context context, String claimNumber, ClaimFileManager mClaimFileManager){

        Log.e("TAG", "Service UpdateClaimUploadStatusInQueue ${e.localizedMessage}");
        try {
            if (mClaimFileManager == null)
                mClaimFileManager = new ClaimFileManager(context);
            // Reloads the claim by key, sets its upload status to the QUEUE enum name and passes
            // the changed claim to sendClaim. Any failure is only logged.
            Claim claim = mClaimFileManager.getClaimByKey(claimNumber);
            claim.setUploadStatus(UploadState.QUEUE.name());
            mClaimFileManager.sendClaim(claim);
        }
        catch(Exception e){
            Log.e("TAG", "Service problem2 ${e.localizedMessage}");
        }
    }


    /**
     * Reads the encrypted password from the private demopref preferences and decrypts it with the
     * context.
     */
    protected String getPassword(Context context) {
        return CryptoUtils.decryptString(context.getSharedPreferences("demopref", Context.MODE_PRIVATE)
                .getString("password", ""),context);
    }

    // Starts the upload of every outbox claim for the logged-in user when the network is available
    public void startOutboxUpload(final Context context){


        String userId;

        try {

            claimList = new ArrayList();
            ClaimFileManager mClaimFileManager =  new ClaimFileManager(context);
            // The counts are reset per run, so the uploadedCount == 0 branch below runs on every
            // call.
            uploadedCount = 0;
            errorCount = 0;

            claimList = mClaimFileManager.getAllClaims();
            SurveyDatabaseHelper surveyDatabaseHelper = new SurveyDatabaseHelper(context, "log");
            userId = surveyDatabaseHelper.getLoggedInUserId();

            // Nothing is uploaded unless the log database reports a non-empty logged-in user id,
            // at least one claim exists and the network is available.
            if(userId!=null && userId.length()>0) {
                if (claimList.size() >= 1 && DeviceUtils.isNetworkAvailable(context)) {

                    Boolean serviceType = true;
                    if (uploadedCount == 0) {
                        try {
                            if (ClaimApplication.skippedClaimNos != null && ClaimApplication.skippedClaimNos.size() > 0) {
                                int limit = ClaimApplication.skippedClaimNos.size();
                                ArrayList skippedCopy = new ArrayList();
                                if (limit > 0) {

                                    skippedCopy.addAll(ClaimApplication.skippedClaimNos);

                                }

                                ClaimApplication.skippedClaimNos = skippedCopy;

                                int skippedCount = skippedCopy.size();
                                ArrayList remainingClaims = claimList;
                                // remainingClaims is the same list object as claimList, so each
                                // removal shrinks claimList, and i-- rechecks the element that
                                // shifted into slot i. For example, with claims A, B and C where B
                                // is skipped, B is removed and C is examined at index 1.
                                for (int i = 0; i < claimList.size(); i++) {
                                    if (skippedCount > 0) {
                                        // The claim number is concatenated to an empty string, so
                                        // a null number is compared as the text "null".
                                        if (skippedCopy.contains("" + ((Claim) claimList.get(i)).getClaimNo())) remainingClaims.remove(i--);
                                    }
                                }

                                // When exactly one claim is left, the skip list is emptied, so the
                                // next run considers every stored claim again.
                                if (claimList != null && claimList.size() == 1) {
                                    ClaimApplication.skippedClaimNos = new ArrayList<>();
                                }
                                else if (remainingClaims.size() > 0) {
                                    claimList = remainingClaims;
                                }
                            }
                        } catch (Exception e) {
                            // A failure while filtering is logged, and the upload loop still runs
                            // over whatever claimList then holds.
                            Log.e("TAG", "start service error1 " + e.getLocalizedMessage());
                            e.printStackTrace();
                            ErrorLogger2.getInstance().logException(e);
                        }

                        try {
                            for (Claim claimlistItem : (ArrayList<Claim>) claimList) {

                                Log.e("TAG", "The claim number from outbox :" + claimlistItem.getClaimNo());
                                Log.e("TAG", "The claimlistItem" + claimList.size());
                                String claimNumber = "";
                                // Alternate claims are keyed by their alternate claim number. The
                                // chosen number is used for the ft-flag lookup, the submission and
                                // the upload.
                                if (claimlistItem.getClaimType().equals(ClaimType.ALT_CLAIM)) {

                                    claimNumber = claimlistItem.getAltClaimNo();

                                } else {
                                    claimNumber = claimlistItem.getClaimNo();
                                }
                                Log.e("TAG", "The claimlistItem 1");
                                try {
                                    // Claims with a non-empty ft flag are first submitted through
                                    // ClaimSubmitter. If that fails, the error is logged and the
                                    // claim still goes on to upload.
                                    String ftFlag = surveyDatabaseHelper.getFtFlag(claimNumber);
                                    if (!TextUtils.isEmpty(ftFlag))

                                        new ClaimSubmitter(null).submit(claimNumber,ftFlag,surveyDatabaseHelper);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("TAG", "The Claim error==>" + e.getLocalizedMessage());
                                }

                                Log.e("TAG", "The Claim Date==>");

                                // With more than one claim, ERROR claims are skipped until
                                // errorCount equals the list size. For example, a fresh instance
                                // with 3 claims all in ERROR skips the first two and uploads the
                                // third. errorCount is reset at the start of each run.
                                if (claimList.size() > 1 && claimlistItem.getUploadStatus() != null && claimlistItem.getUploadStatus().equals("ERROR")) {
                                    errorCount++;
                                    if (claimList.size() != errorCount)
                                        continue;

                                }

                                uploadedCount = uploadedCount + 1;
                                // Both boolean arguments receive serviceType (true), so the intent
                                // is marked as coming from the background run.
                                checkAndStartUpload(claimNumber, context, serviceType, serviceType);

                            }
                        } catch (Exception e) {
                            // An exception from any claim ends the loop, so the claims after it
                            // are not started in this run.
                            Log.e("TAG", "start service error3" + e.getLocalizedMessage());
                        }
                    }
                }
            }
        }catch(Exception e){
            // Outer failures, such as loading the claims or the user id, are logged and passed to
            // ErrorLogger2.
            Log.e("TAG", "start service error2 "+e.getLocalizedMessage());
            e.printStackTrace();
            ErrorLogger2.getInstance().logException(e);
        }
    }
}

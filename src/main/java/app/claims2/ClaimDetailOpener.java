/*
 * Loads one claim off the main thread while a progress dialog shows, then opens the claim detail
 * screen with it. The constructor stores the claim id, store, context and list type, and builds
 * the dialog. openClaimDetail hands one task to a single-thread executor. That task posts "show
 * dialog" to the main thread, reads the claim and may reassign its owner, then posts a second
 * runnable that dismisses the dialog and starts the detail activity. The claim field is written on
 * the worker thread and read only inside that second posted runnable.
 */
package app.claims2;

import app.claims.ClaimFileManager;
import app.util.DeviceUtils;

import app.claim.model.Claim;
import app.claim.model.ClaimListType;
import app.claim.model.ClaimType;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.minolia.ottobuddy.view.ClaimDetailActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClaimDetailOpener {
    String claimId;
    ClaimFileManager claimStore;
    Context context;
    private String tag = ClaimDetailOpener.class.getName();
    /**
     * Written by the background task before the second post, so the main-thread runnable sees the
     * loaded value or null.
     */
    Claim claim = null;
    ClaimListType claimType;
    private  ProgressDialog progressDialog;
    public ClaimDetailOpener(String claimId, ClaimFileManager claimStore, Activity context, ClaimListType claimType) {
        this.claimId = claimId;
        this.claimStore = claimStore;
        this.context = context;
        this.claimType = claimType;
        progressDialog = new ProgressDialog(context);

    }
    public void openClaimDetail() {
        // A new single-thread executor is created on each call; it ends after its one task.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The dialog and startActivity must run on the UI thread, so both steps are posted here
        // instead of run on the worker.
        Handler handler = new Handler(Looper.getMainLooper());
        Log.e(tag, "under the call() method");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("Loading details...");
                        progressDialog.show();
                    }
                });

                // If the claim is not found, the detail screen still opens and looks it up by key.
                claim = claimStore.getClaim(claimId);
                // Update owner of claim
                if(ClaimListType.IL_CLAIM.equals(claimType) && claim != null && ClaimType.IL_CLAIM_TEMP.equals(claim.getClaimType())) {
                    claim.setClaimOwner(DeviceUtils.getSavedUserId(context));
                    claimStore.saveIlClaim(claim);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(tag, "under the call() method 3");

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Intent intent = new Intent(context, ClaimDetailActivity.class);
                        // This flag lets the start go through on the plain Context reference the
                        // field holds.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("id", claimId);
                        intent.putExtra("claim_detail",claim);
                        context.startActivity(intent);
                    }
                });
            }
        });
        // shutdown does not wait; the queued task still runs, and the thread ends after it.
        executor.shutdown();

    }
}

/*
 * Drives the claim upload from the outbox to the insurer's server. Claims and their encrypted
 * photos are stored through ClaimFileManager. Opening the outbox tab on MainActivity enqueues
 * upload work, and WorkKeepingJobScheduler.run hands a claim's work to UploadServiceUpdate, which
 * sends the survey data, the photos and a metadata CSV to the inherited InsurerServer field
 * `server`. A receiver registered before each test records every status the service broadcasts.
 * Tests then check what the server received, the stored claim and its upload status, and the
 * outbox rows; results are awaited with waitFor or by polling UploadServiceUpdate.isUploading.
 */
package com.minolia.ottobuddy.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.claim.data.SurveyDatabaseHelper;
import app.claim.model.Claim;
import app.claim.model.UploadState;
import app.claim.model.ClaimType;
import app.claims.ClaimFileManager;
import app.claims.ServerSetting;
import app.util.AesUtils;
import app.util.DeviceUtils;
import app.util.ImageFileUtils;
import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.view.ClaimDetailActivity;
import com.minolia.ottobuddy.view.ClaimDetailActivityTest;
import com.minolia.ottobuddy.view.MainActivity;
import com.minolia.ottobuddy.view.SurveyorTestBase;
import insurer.InsurerServer;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceUpdateTest extends SurveyorTestBase {
    /**
     * A copy-on-write list lets assertions call contains() and get() while the receiver keeps
     * appending.
     */
    private final List<String> statuses = new CopyOnWriteArrayList<>();

    @Before
    public void listen() {
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        // what the outbox hears of the upload
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            // Each broadcast carries the Claim under "Claim". Only its status is kept, in arrival
            // order, so the last entry is the latest status.
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.add(((Claim) intent.getSerializableExtra("Claim")).getUploadStatus());
            }
        }, new IntentFilter("com.icici.surveyapp.action.UPLOAD_STATUS_UPDATE"));
    }

    /** A surveyed claim in the outbox with two encrypted photos; returns the first photo's bytes. */
    private byte[] storeClaimWithPhotos(String claimNo) {
        Claim claim = new Claim();
        claim.setClaimNo(claimNo);
        // An assigned claim with its survey done is what lets the claim appear in the outbox.
        claim.setClaimType(ClaimType.ASSIGNED_CLAIM);
        claim.setPolicyId("501");
        claim.setPolicyNumber("3001/MH01AB1234/00/000");
        claim.setSurveyType("Spot Survey");
        claim.setTypeOfDamage("Accident");
        claim.setSurveyDone(true);
        // sendClaim stores the claim. Calling it again for the same claim number stores the
        // changed copy, as the tests below rely on.
        new ClaimFileManager(context).sendClaim(claim);
        return storePhotos(claimNo);
    }

    /** The claim's photos of its front and right sides, as the camera screen saves them; returns the front's bytes. */
    private byte[] storePhotos(String claimNo) {
        // Returns the front photo's plain bytes so a test can compare them with what the server
        // received.
        ClaimFileManager files = new ClaimFileManager(context);
        // The photo directory comes back as a URI string; its path part is the folder the files go
        // in.
        String dir = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath();
        byte[] front = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        for (String side : new String[]{"Front", "Right"}) {
            // Each side is encrypted with the device id before saving; the Right photo's content
            // is just the two bytes 9 and 9.
            String path = AesUtils.saveEncryptedFile(side.equals("Front") ? front : new byte[]{9, 9}, DeviceUtils.getDeviceId(context), dir, claimNo, side);
            // Records each saved file against the claim under the name Front_<claim> or
            // Right_<claim>. This is why the first upload's file name starts with
            // Front_MOT01000101_.
            files.setImagePath(path, claimNo, side + "_" + claimNo, "1700000000000", "SpotSurvey", "19.07", "72.87", "0");
        }
        return front;
    }

    /** The outbox on the main screen: opening it starts the upload of the claims in it. */
    private MainActivity openOutbox() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the outbox tab is the step that queues the upload of every claim listed there.
        main.findViewById(R.id.tab_outbox).performClick();
        return main;
    }

    @Test
    public void claimDataPhotosAndMetadataReachTheInsurerAndTheClaimLeavesTheOutbox() throws Exception {
        // The user id stored in the "log" database is sent with each survey as UserId.
        new SurveyDatabaseHelper(context, "log").insertUserId("SURV001");
        byte[] front = storeClaimWithPhotos("MOT01000101");
        storeClaimWithPhotos("MOT01000102");
        MainActivity main = openOutbox();
        ListView outbox = main.findViewById(R.id.listview_outbox);
        // Both stored claims are listed before the search.
        assertEquals(2, outbox.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.txt_search)).setText("0102");
        // Searching "0102" narrows the list to MOT01000102, so the filter matches part of the
        // claim number.
        waitFor(() -> outbox.getAdapter().getCount() == 1);

        // The second claim stays QUEUE, since only the first claim's work is run. The wait that
        // follows ends once the server holds one record and the claim's AZURE text file has been
        // deleted.
        assertEquals(UploadState.QUEUE.name(), new ClaimFileManager(context).getClaim("MOT01000102").getUploadStatus());
        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
        // the last step: the photos' and the CSV's records go to Azure in one JSON
        waitFor(() -> server.azureRecords().size() == 1 && !new File(context.getExternalFilesDir(null), "AZURE/MOT01000101.txt").exists());

        // The survey's PolicyId, ClaimRefNo and UserId are checked against the stored claim and
        // the logged-in user.
        assertEquals("501", server.surveys().get(0).get("PolicyId"));
        assertEquals("MOT01000101", server.surveys().get(0).get("ClaimRefNo"));
        assertEquals("SURV001", server.surveys().get(0).get("UserId"));
        // DocumentList is pipe-separated; it is sorted so the check does not depend on the order
        // the sides were sent in.
        String[] documents = server.surveys().get(0).get("DocumentList").split("\\|");
        Arrays.sort(documents);
        assertArrayEquals(new String[]{"Front", "Right"}, documents);
        // Uploads come in send order: the two photos first, then the metadata file at index 2.
        List<InsurerServer.Upload> uploads = server.uploads();
        assertTrue(uploads.get(0).fileName.startsWith("Front_MOT01000101_"));
        assertArrayEquals(front, uploads.get(0).content);
        // The metadata is a CSV named <claim>_A.csv.
        assertEquals("Metadata", uploads.get(2).documentType);
        assertEquals("MOT01000101_A.csv", uploads.get(2).fileName);
        assertTrue(server.azureRecords().get(0).contains("\"9\":{"));
        assertTrue(statuses.contains("Snyc Photos to DMS"));
        // A completed claim is removed from storage, so looking it up gives null.
        assertNull(new ClaimFileManager(context).getClaim("MOT01000101"));

        // the outbox shows the finished claim and keeps only the other, which the outbox queues next
        assertEquals("MOT01000101", ((TextView) main.findViewById(R.id.txt_claim_number)).getText().toString());
        // The outbox header shows the finished claim with status COMPLETE, while the list keeps
        // only the other claim.
        assertEquals(UploadState.COMPLETE.name(), ((TextView) main.findViewById(R.id.txt_claim_status)).getText().toString());
        assertEquals(1, outbox.getAdapter().getCount());
        // The remaining claim is still QUEUE, waiting for its own run.
        assertEquals(UploadState.QUEUE.name(), new ClaimFileManager(context).getClaim("MOT01000102").getUploadStatus());
        // The speed label fills in later, so it is awaited rather than asserted at once.
        waitFor(() -> ((TextView) main.findViewById(R.id.txt_speed_view)).getText().toString().startsWith("Up Speed:"));
    }

    @Test
    public void outboxOpenedWhileASavedClaimWaitsForItsUploadSendsItOnce() throws Exception {
        new SurveyDatabaseHelper(context, "log").insertUserId("SURV001");
        // openFromList, inherited from SurveyorTestBase, opens the claim's detail screen from the
        // claims list.
        ClaimDetailActivity detail = openFromList("MOT01000101");
        detail.findViewById(R.id.survey_confirm_btn).performClick();
        ClaimDetailActivityTest.fillUcdForm(detail, "411001");
        detail.findViewById(R.id.ucd_button).performClick();
        // Saving the form enqueues exactly one work item for the claim.
        waitFor(() -> WorkKeepingJobScheduler.waiting("MOT01000101") == 1);
        // Photos are stored only after the save, so the upload that runs later has to pick them
        // up.
        storePhotos("MOT01000101");
        MainActivity main = openOutbox();
        // Opening the outbox while that item waits adds no second one; this is why the server
        // later gets one survey, not two.
        assertEquals(1, WorkKeepingJobScheduler.waiting("MOT01000101"));

        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
        // Done when the claim is gone from storage and no upload is in progress.
        waitFor(() -> new ClaimFileManager(context).getClaim("MOT01000101") == null && !UploadServiceUpdate.isUploading);
        assertEquals(1, server.surveys().size());
        assertEquals(UploadState.COMPLETE.name(), statuses.get(statuses.size() - 1));
        assertEquals(UploadState.COMPLETE.name(), ((TextView) main.findViewById(R.id.txt_claim_status)).getText().toString());
    }

    @Test
    public void claimSavedWhileOfflineIsSentOnceWhenTheOutboxIsOpenedOnline() throws Exception {
        new SurveyDatabaseHelper(context, "log").insertUserId("SURV001");
        ClaimDetailActivity detail = openFromList("MOT01000101");
        detail.findViewById(R.id.survey_confirm_btn).performClick();
        storePhotos("MOT01000101");
        // The shadow lets the test remove the active network. The current network info is kept so
        // it can be restored afterwards.
        ShadowConnectivityManager network = shadowOf(context.getSystemService(ConnectivityManager.class));
        NetworkInfo online = context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // With no active network, the app sees the device as offline.
        network.setActiveNetworkInfo(null);
        ClaimDetailActivityTest.fillUcdForm(detail, "411001");
        detail.findViewById(R.id.ucd_button).performClick();
        waitFor(() -> WorkKeepingJobScheduler.waiting("MOT01000101") == 1);
        // Running the work while offline consumes it but sends nothing to the server.
        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
        assertEquals(0, server.surveys().size());

        // Restoring the saved network info brings the device back online.
        network.setActiveNetworkInfo(online);
        openOutbox();
        // Opening the outbox online enqueues one fresh item for the claim, and running it sends
        // the survey once.
        assertEquals(1, WorkKeepingJobScheduler.waiting("MOT01000101"));
        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
        waitFor(() -> new ClaimFileManager(context).getClaim("MOT01000101") == null && !UploadServiceUpdate.isUploading);
        assertEquals(1, server.surveys().size());
        assertEquals(UploadState.COMPLETE.name(), statuses.get(statuses.size() - 1));
    }

    @Test
    public void outboxReloadedAtACaseEndKeepsItsRowsAtTheNextStatus() throws Exception {
        new SurveyDatabaseHelper(context, "log").insertUserId("SURV001");
        storeClaimWithPhotos("MOT01000101");
        storeClaimWithPhotos("MOT01000102");
        // listed before opening the outbox queued them, then reloaded as an upload's end makes it
        ListView outbox = openOutbox().findViewById(R.id.listview_outbox);
        // The broadcasts below are sent as the upload service would send them.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        // sendBroadcastSync calls the receivers before returning, so the adapter is already
        // reloaded when the asserts run, with no looper idling.
        broadcasts.sendBroadcastSync(new Intent("com.icici.surveyapp.action.UPLOAD_CASE_COMPLETE"));
        // A copy of the stored first claim, marked STARTED, stands for the upload's next status
        // report.
        Claim started = new ClaimFileManager(context).getClaim("MOT01000101");
        started.setUploadStatus(UploadState.STARTED.name());
        broadcasts.sendBroadcastSync(new Intent("com.icici.surveyapp.action.UPLOAD_STATUS_UPDATE").putExtra("Claim", started));
        // Only the first row takes the new status; the second row stays QUEUE.
        assertEquals(UploadState.STARTED.name(), ((Claim) outbox.getAdapter().getItem(0)).getUploadStatus());
        assertEquals(UploadState.QUEUE.name(), ((Claim) outbox.getAdapter().getItem(1)).getUploadStatus());
    }

    @Test
    public void refusedPhotoLeavesTheClaimInTheOutboxMarkedAsFailedAndTheOutboxSendsItAgain() throws Exception {
        // the insurer knows the policy but not this claim, so it takes the data and refuses the photos
        new SurveyDatabaseHelper(context, "log").insertUserId("SURV001");
        // MOT09999999 is the claim number the server does not know.
        storeClaimWithPhotos("MOT09999999");
        openOutbox();
        assertTrue(WorkKeepingJobScheduler.run("MOT09999999"));
        waitFor(() -> !UploadServiceUpdate.isUploading);

        ClaimFileManager files = new ClaimFileManager(context);
        assertEquals(UploadState.ERROR.name(), files.getClaim("MOT09999999").getUploadStatus());
        assertTrue(statuses.contains(UploadState.ERROR.name()));
        // No photo was stored on the server.
        assertEquals(0, server.uploads().size());
        // The claim and both photo records stay in place so the next attempt can send them.
        assertEquals(1, files.getAllClaims().size());
        assertEquals(2, files.getDocumentsSortedFirst("MOT09999999").size());
        // Opening the outbox again queues the failed claim once more, so run finds work for it.
        openOutbox();
        assertTrue(WorkKeepingJobScheduler.run("MOT09999999"));
        waitFor(() -> !UploadServiceUpdate.isUploading);
    }

    @Test
    public void photosInTheClaimFoldersNestedAndS3FoldersAreCopiedToItsBackupFolder() throws Exception {
        new SurveyDatabaseHelper(context, "log").insertUserId("SURV001");
        storeClaimWithPhotos("MOT09999999");
        // Extra photos are placed in two nested folders, <claim>/<claim> and <claim>/S3/<claim>,
        // under the claim's photo path.
        File claimDir = new File(ImageFileUtils.getClaimPhotosDirectoryPath(context), "MOT09999999");
        for (String nested : new String[]{"MOT09999999", "S3/MOT09999999"}) {
            new File(claimDir, nested).mkdirs();
            assertTrue(new File(claimDir, nested + "/POLICY_MOT09999999_1.jpg").createNewFile());
        }
        openOutbox();
        assertTrue(WorkKeepingJobScheduler.run("MOT09999999"));
        waitFor(() -> !UploadServiceUpdate.isUploading);
        // The backup lives under getClaimPhotosDirectory and keeps the same nested layout.
        File backup = new File(ImageFileUtils.getClaimPhotosDirectory(context), "MOT09999999");
        assertTrue(new File(backup, "MOT09999999/POLICY_MOT09999999_1.jpg").exists());
        assertTrue(new File(backup, "S3/MOT09999999/POLICY_MOT09999999_1.jpg").exists());
    }

    @Test
    public void refusedSurveyDataMarksTheClaimFailedAndAClaimWithoutPolicyNumberCompletes() throws Exception {
        new SurveyDatabaseHelper(context, "log").insertUserId("SURV001");
        storeClaimWithPhotos("MOT01000101");
        ClaimFileManager files = new ClaimFileManager(context);
        Claim claim = files.getClaim("MOT01000101");
        // Policy id 999 makes the server refuse the survey data, so the claim ends as ERROR.
        claim.setPolicyId("999");
        files.sendClaim(claim);
        openOutbox();
        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
        waitFor(() -> !UploadServiceUpdate.isUploading);
        // The ERROR status comes from the stored claim after the upload ends, not only from a
        // broadcast.
        assertEquals(UploadState.ERROR.name(), files.getClaim("MOT01000101").getUploadStatus());

        claim = files.getClaim("MOT01000101");
        claim.setPolicyId("501");
        // With a known policy id but an empty policy number, the upload completes and the claim is
        // removed.
        claim.setPolicyNumber("");
        files.sendClaim(claim);
        openOutbox();
        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
        // The failed claim's retry goes through the outbox the same way as a first attempt.
        waitFor(() -> files.getClaim("MOT01000101") == null);
    }

    @Test
    public void photosThatCannotReachTheInsurerMarkTheClaimFailed() throws Exception {
        new SurveyDatabaseHelper(context, "log").insertUserId("SURV001");
        storeClaimWithPhotos("MOT01000101");
        openOutbox();
        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
        // the survey data is taken and answered, then the insurer's server is gone before the photos
        for (int i = 0; i < 200 && server.surveys().isEmpty(); i++) {
            // The test polls up to 200 times, 25 ms apart, for the survey to reach the server.
            Thread.sleep(25);
        }
        // The extra 500 ms gives the server's reply time to arrive before the server goes away.
        Thread.sleep(500);
        // The closed server's address is kept so the server setting can keep pointing at it.
        String address = server.url();
        server.close();
        // Later requests then go to an address where nothing listens.
        System.setProperty(ServerSetting.PROPERTY, address);
        // one reply at a time: a photo sent again and again would keep an idling looper busy for ever
        for (int i = 0; i < 400 && UploadServiceUpdate.isUploading; i++) {
            // The loop polls up to 400 times, 10 ms apart.
            Thread.sleep(10);
            // A task runs only when one is queued, so the loop never blocks on an empty looper.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // After the failed photo upload, the claim stays stored with status ERROR.
        assertEquals(UploadState.ERROR.name(), new ClaimFileManager(context).getClaim("MOT01000101").getUploadStatus());
    }
}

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
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.claim.model.Claim;
import app.claim.model.ClaimStatus2;
import app.claim.model.ClaimType;
import app.claims.ClaimFileManager;
import app.util.AesUtils;
import app.util.CryptoUtils;
import app.util.DeviceUtils;
import app.util.ImageFileUtils;
import insurer.InsurerServer;

@RunWith(RobolectricTestRunner.class)
public class UploadServiceUpdateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> statuses = new CopyOnWriteArrayList<>();
    private InsurerServer server;

    @Before
    public void signIn() throws Exception {
        server = InsurerServer.start();
        context.getSharedPreferences("demopref", Context.MODE_PRIVATE).edit()
                .putString("authToken", server.issueToken("SURV001"))
                .putString("userid", CryptoUtils.encryptString("SURV001", context)).commit();
        // what the outbox hears of the upload
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                statuses.add(((Claim) intent.getSerializableExtra("Claim")).getUploadStatus());
            }
        }, new IntentFilter("com.icici.surveyapp.action.UPLOAD_STATUS_UPDATE"));
    }

    @After
    public void stop() throws Exception {
        server.close();
    }

    /** A surveyed claim in the outbox with two encrypted photos; returns the first photo's bytes. */
    private byte[] storeClaimWithPhotos(String claimNo) {
        Claim claim = new Claim();
        claim.setClaimNo(claimNo);
        claim.setClaimType(ClaimType.ASSIGNED_CLAIM);
        claim.setPolicyId("501");
        claim.setPolicyNumber("3001/MH01AB1234/00/000");
        claim.setSurveyType("Spot Survey");
        claim.setTypeOfDamage("Accident");
        claim.setSurveyDone(true);
        ClaimFileManager files = new ClaimFileManager(context);
        files.sendClaim(claim);
        String dir = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath();
        byte[] front = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        for (String side : new String[]{"Front", "Right"}) {
            String path = AesUtils.saveEncryptedFile(side.equals("Front") ? front : new byte[]{9, 9}, DeviceUtils.getDeviceId(context), dir, claimNo, side);
            files.setImagePath2(path, claimNo, side + "_" + claimNo, "1700000000000", "SpotSurvey", "19.07", "72.87", "0");
        }
        return front;
    }

    private void upload(String claimNo) {
        Intent work = new Intent(context, UploadServiceUpdate.class)
                .putExtra("_id", claimNo).putExtra("userId", "SURV001").putExtra("password", "");
        // as ClaimDetailActivity and the outbox start it; the job scheduler here runs no job, so the
        // work is handed to the service
        UploadServiceUpdate.enqueueUpload(context, work);
        Robolectric.buildService(UploadServiceUpdate.class).create().get().onHandleWork(work);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void claimDataPhotosAndMetadataReachTheInsurerAndTheClaimLeavesTheOutbox() throws Exception {
        byte[] front = storeClaimWithPhotos("MOT01000101");
        upload("MOT01000101");
        // the last step: the photos' and the CSV's records go to Azure in one JSON
        waitFor(() -> !UploadServiceUpdate.isUploading && server.azureRecords().size() == 1 && !new File(context.getExternalFilesDir(null), "AZURE/MOT01000101.txt").exists());

        assertEquals("501", server.surveys().get(0).get("PolicyId"));
        assertEquals("MOT01000101", server.surveys().get(0).get("ClaimRefNo"));
        assertEquals("SURV001", server.surveys().get(0).get("UserId"));
        List<InsurerServer.Upload> uploads = server.uploads();
        assertTrue(uploads.get(0).fileName.startsWith("Front_MOT01000101_"));
        assertArrayEquals(front, uploads.get(0).content);
        assertEquals("Metadata", uploads.get(2).documentType);
        assertEquals("MOT01000101_A.csv", uploads.get(2).fileName);
        assertTrue(server.azureRecords().get(0).contains("\"9\":{"));
        assertTrue(statuses.contains(ClaimStatus2.COMPLETE.name()));
        assertNull(new ClaimFileManager(context).getClaim("MOT01000101"));
        assertTrue(new ClaimFileManager(context).getAllClaims().isEmpty());
    }

    @Test
    public void refusedPhotoLeavesTheClaimInTheOutboxMarkedAsFailed() throws Exception {
        // the insurer knows the policy but not this claim, so it takes the data and refuses the photos
        storeClaimWithPhotos("MOT09999999");
        upload("MOT09999999");
        waitFor(() -> !UploadServiceUpdate.isUploading);
        ClaimFileManager files = new ClaimFileManager(context);
        assertEquals(ClaimStatus2.ERROR.name(), files.getClaim("MOT09999999").getUploadStatus());

        assertTrue(statuses.contains(ClaimStatus2.ERROR.name()));
        assertEquals(0, server.uploads().size());
        assertEquals(1, files.getAllClaims().size());
        assertTrue(files.getDocumentsSortedFirst("MOT09999999").size() == 2);
    }
}

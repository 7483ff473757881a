/*
 * Exercises the surveyor's main screen: pull to refresh filling the list, its count and the local
 * databases; search; rows reused by the adapter; logout; and the alt claim dialog through to an
 * uploaded alt claim. Tests build MainActivity under Robolectric and wait for the list adapter's
 * count, since claims arrive from the server off the main thread. The alt claim test walks that
 * claim through ClaimDetailActivity, CaptureImage and the outbox, reusing helpers from
 * ClaimDetailActivityTest and ClaimPhotosTest, and ends with what the server received. Tests that
 * do not check performance figures set isPerformanceSynced before the screen is built.
 */
package com.minolia.ottobuddy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.services.UploadServiceUpdate;
import com.minolia.ottobuddy.services.WorkKeepingJobScheduler;
import com.minolia.ottobuddy.view.ui.CaptureImage;
import com.minolia.ottobuddy.view.ui.CaptureImageNew;
import com.minolia.ottobuddy.view.ui.ClaimPhotosTest;

import app.claim.adapter.ClaimListAdapter;
import app.claim.data.SurveyDatabaseHelper;
import app.claim.model.Claim;
import app.claim.model.ClaimType;
import app.claims.ClaimFileManager;
import in.srain.cube.views.ptr.PtrFrameLayout;
import insurer.InsurerServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SurveyorTestBase {

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.claims_list);
    }

    /**
     * Before the refresh the list is empty; afterwards it holds the two assigned claims and the
     * header shows their count.
     */
    @Test
    public void pullToRefreshBringsTheAssignedClaimsIntoListCountAndDatabases() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, list(main).getAdapter().getCount());
        ((PtrFrameLayout) main.findViewById(R.id.ptr_layout)).autoRefresh();
        waitFor(() -> list(main).getAdapter().getCount() == 2);
        assertEquals("Assigned claims: 2", ((TextView) main.findViewById(R.id.workbench_count)).getText().toString());

        ((EditText) main.findViewById(R.id.searchField)).setText("KA-05");
        waitFor(() -> list(main).getAdapter().getCount() == 1);
        View row = list(main).getAdapter().getView(0, null, list(main));
        assertEquals("MOT01000102", ((TextView) row.findViewById(R.id.ClNo)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.assigned_row).getVisibility());
        assertEquals("SURV001", ((TextView) row.findViewById(R.id.assigned_text)).getText().toString());

        // The same refresh stores each claim's salvage values, assignment and garage in the local
        // database.
        SurveyDatabaseHelper db = new SurveyDatabaseHelper(main, "Salvage1");
        assertEquals("G100", db.getSalvageFirstValues("MOT01000101").garageId);
        assertEquals("4", db.getAssignment("MOT01000102").assignedReasonId);
        assertEquals("Sai Motors", db.getGarage(100, false).getGarageName());

        // the performance figures of the surveyor's vehicle types (fetched when the screen opened)
        waitFor(() -> new SurveyDatabaseHelper(main, "Validations").getEvrCount() == 3);
        waitFor(() -> prefs().contains("TW_acs_prev_benchmark"));
        assertEquals("80", prefs().getString("PC_acs_prev_benchmark", ""));
        assertEquals("0", prefs().getString("TW_sih_ytd", ""));
    }

    @Test
    public void assignedClaimsAreListedAgainWhenTheScreenIsRecreated() throws Exception {
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ((PtrFrameLayout) screen.get().findViewById(R.id.ptr_layout)).autoRefresh();
        waitFor(() -> list(screen.get()).getAdapter().getCount() == 2);
        // The recreated screen lists both claims again without another refresh.
        assertEquals(2, list(screen.recreate().get()).getAdapter().getCount());
    }

    @Test
    public void claimWithoutTitleIsSearchedAndARecycledRowOffersNoDelete() throws Exception {
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        ClaimFileManager files = new ClaimFileManager(context);
        // This claim has no vehicle registration; the search "0199" still finds it by claim
        // number.
        Claim untitled = new Claim();
        untitled.setClaimNo("MOT01000199");
        untitled.setClaimType(ClaimType.ASSIGNED_CLAIM);
        files.sendClaim(untitled);
        Claim titled = new Claim();
        titled.setClaimNo("MOT01000198");
        titled.setClaimType(ClaimType.ASSIGNED_CLAIM);
        titled.setVehicleRegNo("MH-01-AB-1234");
        files.sendClaim(titled);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.searchField)).setText("0199");
        waitFor(() -> list(main).getAdapter().getCount() == 1);

        // a row that showed a temporary claim's delete button, reused for an assigned claim
        Claim temp = new Claim();
        temp.setClaimNo("ILT0001");
        temp.setClaimType(ClaimType.IL_CLAIM_TEMP);
        files.sendClaim(temp);
        // The adapter is built directly over a temporary claim and the untitled one, so the second
        // row can reuse the first's view.
        ClaimListAdapter rows = new ClaimListAdapter(main, new ArrayList<>(Arrays.asList(temp, untitled)));
        View row = rows.getView(0, null, list(main));
        assertEquals(View.VISIBLE, row.findViewById(R.id.left_action_button).getVisibility());
        // Passing the temporary claim's row as the reused view checks that the delete button is
        // hidden again for an assigned claim, not left visible.
        assertEquals(View.GONE, rows.getView(1, row, list(main)).findViewById(R.id.left_action_button).getVisibility());
    }

    @Test
    public void logoutDeactivatesTheTokenClearsTheClaimsAndReturnsToLogin() throws Exception {
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((PtrFrameLayout) main.findViewById(R.id.ptr_layout)).autoRefresh();
        waitFor(() -> list(main).getAdapter().getCount() == 2);

        // Logout starts LoginActivity, finishes this screen and clears the stored claims.
        main.findViewById(R.id.logout_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(new ClaimFileManager(main).getAllClaims().isEmpty());
        // takeRequest returns requests in arrival order, so the loop skips earlier ones until the
        // deactivate-token call.
        RecordedRequest request = server.takeRequest();
        while (!request.getPath().endsWith("/UserLoginServiceNew.svc/DeactivateAccessToken")) {
            request = server.takeRequest();
        }
        // The deactivate request carries the user id string stored in preferences.
        assertTrue(request.getBody().readUtf8().contains(prefs().getString("userid", "")));
        // the server's reply starts no second login screen
        waitFor(() -> !ShadowLog.getLogsForTag("logout").isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void altClaimDialogChecksTheClaimNumberAndSavesAnAltClaimThatIsListedAndOpens() throws Exception {
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_alt).performClick();
        assertEquals(0, list(main).getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.action_alt_claim);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button ok = dialog.findViewById(R.id.ok_button);
        // The checks run in order: with both fields empty the prefix and reference are required.
        ok.performClick();
        assertEquals(main.getString(R.string.alt_claim_prefix_reference_required), ShadowToast.getTextOfLatestToast());

        // The lowercase prefix "ab" is refused; "AB" passes and the claim number fields are asked
        // for next.
        type(dialog, R.id.ph, "ab");
        type(dialog, R.id.editText2, "REF42");
        ok.performClick();
        assertEquals(main.getString(R.string.Invalid_Prefix_And_Reference_Number), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.ph, "AB");
        ok.performClick();
        assertEquals(main.getString(R.string.alt_claim_fields_required), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.claim_series, "1");
        type(dialog, R.id.pre, "23456");
        type(dialog, R.id.Check_digit, "789");
        // A three-digit check digit "789" is refused and no claim is saved under "AB-1-23456-789".
        ok.performClick();
        assertEquals(main.getString(R.string.alt_claim_check_digit_length), ShadowToast.getTextOfLatestToast());
        assertNull(new ClaimFileManager(main).getClaimByKey("AB-1-23456-789"));

        type(dialog, R.id.Check_digit, "7890");
        // With "7890" the claim is saved under the key prefix-series-number-check, here
        // "AB-1-23456-7890", the reference "REF42" is stored as its vehicle registration, and the
        // dialog closes.
        ok.performClick();
        Claim saved = new ClaimFileManager(main).getClaimByKey("AB-1-23456-7890");
        assertEquals(ClaimType.ALT_CLAIM, saved.getClaimType());
        assertEquals("REF42", saved.getVehicleRegNo());
        assertFalse(dialog.isShowing());

        View row = list(main).getAdapter().getView(0, null, list(main));
        assertEquals("AB-1-23456-7890", ((TextView) row.findViewById(R.id.ClNo)).getText().toString());
        row.findViewById(R.id.table_layout).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled for.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        ClaimDetailActivity detail = Robolectric.buildActivity(ClaimDetailActivity.class, next[0]).setup().get();
        assertEquals("REF42", ((TextView) detail.findViewById(R.id.survey_vehicle)).getText().toString());
        assertEquals("AB-1-23456-7890", ((TextView) detail.findViewById(R.id.survey_claim_no)).getText().toString());

        // photographed, surveyed and uploaded under its alt number
        detail.findViewById(R.id.survey_photos_btn).performClick();
        Dialog survey = ShadowDialog.getLatestDialog();
        // The survey type dialog is confirmed without changing the spinner, so its default type is
        // used.
        survey.findViewById(R.id.survey_reason_btn).performClick();
        survey.findViewById(R.id.survey_ok_btn).performClick();
        survey.findViewById(R.id.survey_submit_btn).performClick();
        CaptureImage photos = Robolectric.buildActivity(CaptureImage.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        photos.findViewById(R.id.front).performClick();
        CaptureImageNew camera = Robolectric.buildActivity(CaptureImageNew.class, shadowOf(photos).getNextStartedActivity()).setup().get();
        // Shoots and saves the Front photo so the claim has an image to upload.
        ClaimPhotosTest.takeAndSavePhoto(camera);
        detail.findViewById(R.id.survey_confirm_btn).performClick();
        // The same UCD form and accepted pin as in ClaimDetailActivityTest end the survey and
        // place the claim in the outbox.
        ClaimDetailActivityTest.fillUcdForm(detail, "411001");
        detail.findViewById(R.id.ucd_button).performClick();
        waitFor(() -> !new ClaimFileManager(main).getAllClaims().isEmpty());
        assertEquals("AB-1-23456-7890", new ClaimFileManager(main).getAllClaims().get(0).getAltClaimNo());
        // the outbox (re)sends a claim left from an earlier session: drop the work the claim screen enqueued
        WorkKeepingJobScheduler.reset();
        // Cleared along with the scheduler so the outbox tab can start its own upload.
        UploadServiceUpdate.isUploading = false;
        // Stores SURV001 as the logged-in user for the upload.
        new SurveyDatabaseHelper(main, "log").insertUserId("SURV001");
        main.findViewById(R.id.tab_outbox).performClick();
        assertTrue(WorkKeepingJobScheduler.run("AB-1-23456-7890"));
        waitFor(() -> new ClaimFileManager(main).getAllClaims().isEmpty());
        assertEquals("AB-1-23456-7890", server.surveys().get(0).get("ClaimRefNo"));
        // The server received the survey under the alt number with ClaimType "U".
        assertEquals("U", server.surveys().get(0).get("ClaimType"));
        // its photo; no metadata CSV, which goes only with a "3001" policy number, and an alt claim has none
        List<InsurerServer.Upload> uploads = server.uploads();
        assertEquals(1, uploads.size());
        assertEquals("AB-1-23456-7890", uploads.get(0).claimNumber);
        assertTrue(uploads.get(0).fileName.startsWith("Front_AB-1-23456-7890_"));
    }

    /**
     * A one-letter prefix "A" passes the prefix check, and the claim is saved under
     * "A-1-23456-7890".
     */
    @Test
    public void altClaimWithAOneLetterPrefixIsSaved() throws Exception {
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_alt_claim);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.ph, "A");
        type(dialog, R.id.claim_series, "1");
        type(dialog, R.id.pre, "23456");
        type(dialog, R.id.Check_digit, "7890");
        type(dialog, R.id.editText2, "REF7");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("REF7", new ClaimFileManager(main).getClaimByKey("A-1-23456-7890").getVehicleRegNo());
        assertFalse(dialog.isShowing());
    }

    /**
     * Sets the text of one field in the dialog, used to fill the alt claim form.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}

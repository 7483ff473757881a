/*
 * Tests the claim status tracker that a garage user opens from a claim's row: signed in as GARAGE,
 * the list is refreshed to its two claims and the tracker of MOT01000101 is opened. Steps are
 * picked in the tracker's spinner, with dated steps answered through the date and time pickers,
 * then saved. Each test checks the step codes the server recorded, the alerts or toasts shown, and
 * the latest status saved locally or shown on the row. startMainScreen sets the shared main field
 * and must run before row or openTracker.
 */
package com.minolia.ottobuddy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.minolia.ottobuddy.R;

import app.claim.data.ClaimDatabaseHelper;
import app.claim.model.Claim;
import app.claims.ClaimFileManager;
import app.dialog.ClaimTrackerDialog;
import app.dialog.OtpDialog;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

/** The claim status tracker of a garage user, opened from a claim's row. */
@RunWith(RobolectricTestRunner.class)
public class ClaimTrackerTest extends SurveyorTestBase {
    /**
     * Set by startMainScreen; row and openTracker read it, so they fail before that call.
     */
    private MainActivity main;

    /** The claim's row as the list shows it. */
    private View row(String claimNo) {
        // Only the children laid out in the list are searched; the short idle lets the list lay
        // out its rows first.
        ListView list = main.findViewById(R.id.claims_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (claimNo.equals(((TextView) row.findViewById(R.id.ClNo)).getText().toString())) {
                return row;
            }
        }
        // Fails the test with the claim number when no laid-out row shows it.
        throw new AssertionError(claimNo);
    }

    /**
     * Always opens the tracker of MOT01000101 through its row's contact button; the latest dialog
     * must be a ClaimTrackerDialog.
     */
    private ClaimTrackerDialog openTracker() throws Exception {
        row("MOT01000101").findViewById(R.id.contact_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ClaimTrackerDialog) ShadowDialog.getLatestDialog();
    }

    private void startMainScreen() throws Exception {
        // The tracker is reached as a garage user, so the sign-in uses the GARAGE type.
        signIn("SURV001", "GARAGE");
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The refresh is started only after the sign-in's response is stored in the "ottobuddy"
        // preferences.
        waitFor(() -> context.getSharedPreferences("ottobuddy", 0).contains("response"));
        ((PtrFrameLayout) main.findViewById(R.id.ptr_layout)).autoRefresh();
        // The list must show both claims before any row is looked up.
        waitFor(() -> ((ListView) main.findViewById(R.id.claims_list)).getAdapter().getCount() == 2);
    }

    /** Picks the step in the tracker's list; a dated step then takes the date and time pickers. */
    private static void pick(ClaimTrackerDialog tracker, String step, int hour, int minute) {
        Spinner steps = tracker.findViewById(R.id.claimStatus_list);
        for (int i = 0; i < steps.getCount(); i++) {
            if (step.equals(steps.getItemAtPosition(i).toString())) {
                steps.setSelection(i);
            }
        }
        // The short idle lets the step's selection listener open the date picker when the step
        // needs a date.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A negative hour marks a step without a date, such as "Claim Lodged"; no pickers are
        // answered.
        if (hour < 0) {
            return;
        }
        Calendar today = Calendar.getInstance();
        // The date is set to today and confirmed, which opens the time picker; the hour and minute
        // then become the step's time.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepsFollowTheirOrderAndDatesAndTheSavedStepShowsOnTheRow() throws Exception {
        startMainScreen();
        ClaimTrackerDialog tracker = openTracker();
        // "Estimate Approved" is not the next step in order, so the save is refused with a toast
        // and nothing is sent.
        pick(tracker, "Estimate Approved", 10, 0);
        tracker.findViewById(R.id.btn_d).performClick();
        assertEquals("Please follow tracking order!", ShadowToast.getTextOfLatestToast());

        // "Vehicle Reported" is the first step: the server records it as code "1", the local
        // status ends in " 10:30", and the row's status text starts with its name.
        pick(tracker, "Vehicle Reported", 10, 30);
        tracker.findViewById(R.id.btn_d).performClick();
        waitFor(() -> server.trackerStatuses("MOT01000101").size() == 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Status updated successfully...".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("1", server.trackerStatuses("MOT01000101").get(0)[0]);
        assertTrue(new ClaimDatabaseHelper(main).getLatestClaimStatus("MOT01000101").getStatusUpdatedOn().endsWith(" 10:30"));
        assertTrue(((TextView) row("MOT01000101").findViewById(R.id.status_detail_text)).getText().toString().startsWith("Vehicle Reported"));

        tracker = openTracker();
        // Reopened, the tracker shows neg_survey already checked.
        assertTrue(((CheckBox) tracker.findViewById(R.id.neg_survey)).isChecked());
        // Same day at 9:15 is before the 10:30 already reported, so "Survey Done" is refused with
        // an alert and the server still holds one status.
        pick(tracker, "Survey Done", 9, 15);
        tracker.findViewById(R.id.btn_d).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith("Survey Done updation is not allowed before "));
        assertEquals(1, server.trackerStatuses("MOT01000101").size());
    }

    @Test
    public void stepTheInsurerRefusesIsNotReportedAsUpdated() throws Exception {
        startMainScreen();
        // the claim has gone to another surveyor, so the insurer refuses its step
        ClaimFileManager files = new ClaimFileManager(main);
        Claim claim = files.getClaim("MOT01000101");
        // The claim is saved with another owner, SURV002, so the insurer refuses the step for this
        // user.
        claim.setClaimOwner("SURV002");
        files.sendClaim(claim);
        ClaimTrackerDialog tracker = openTracker();
        pick(tracker, "Vehicle Reported", 10, 30);
        tracker.findViewById(R.id.btn_d).performClick();
        // Waits for any alert mentioning "update", then requires the failure message and no
        // recorded status.
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("update"));
        assertEquals("Faield to update status, try again later", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(server.trackerStatuses("MOT01000101").isEmpty());
    }

    @Test
    public void otpStepAsksTheServerForAnOtpAndSavesTheStepWithIt() throws Exception {
        startMainScreen();
        ClaimTrackerDialog tracker = openTracker();
        // "Claim Lodged" takes no date; the save asks the server for an OTP and opens the OTP
        // dialog.
        pick(tracker, "Claim Lodged", -1, 0);
        tracker.findViewById(R.id.btn_d).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof OtpDialog);
        Dialog otp = ShadowDialog.getLatestDialog();
        // Submitting an empty OTP is refused with an alert.
        otp.findViewById(R.id.btn_otp_submit).performClick();
        assertEquals("Please enter OTP", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

        ((EditText) otp.findViewById(R.id.et_otp)).setText(server.lastOtp("9876543210"));
        otp.findViewById(R.id.btn_otp_submit).performClick();
        waitFor(() -> server.trackerStatuses("MOT01000101").size() == 1);
        assertEquals("6", server.trackerStatuses("MOT01000101").get(0)[0]);
        waitFor(() -> "Claim Lodged".equals(new ClaimDatabaseHelper(main).getLatestClaimStatus("MOT01000101").getName()));
    }
}

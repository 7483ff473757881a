/*
 * Drives the claim detail screen under Robolectric through a surveyor's work on one claim: the UCD
 * form, the second investigation's reason list, the video call link, the garage dialog and the
 * survey type chosen before photos. Each test opens a claim from the list, moves between fragments
 * with the screen's buttons and then checks the fragment shown, dialogs and toasts, rows read back
 * through SurveyDatabaseHelper and ClaimFileManager, and what the server recorded. The main looper
 * is idled after taps so posted fragment transactions and spinner callbacks run, while waitFor
 * covers work finished off the main thread. fillUcdForm is public and static because
 * MainActivityTest reuses it.
 */
package com.minolia.ottobuddy.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.view.ui.CaptureImage;

import app.claim.data.SurveyDatabaseHelper;
import app.claims.ClaimFileManager;
import app.util.AesUtils;
import app.util.DeviceUtils;
import app.util.ImageFileUtils;
import com.minolia.ottobuddy.services.WorkKeepingJobScheduler;
import app.claim.reason.RecordItem;
import app.investigate.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import model.AssignmentRecord;
import model.ClaimForm;

@RunWith(RobolectricTestRunner.class)
public class ClaimDetailActivityTest extends SurveyorTestBase {

    /**
     * Idles the main looper first so a fragment change posted by a tap is committed before
     * frame_id is read; the fragment there must be a BaseFragment, whose type string names the
     * screen, such as "survey_frg".
     */
    private static String shownType(ClaimDetailActivity detail) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((BaseFragment) detail.getSupportFragmentManager().findFragmentById(R.id.frame_id)).getFragmentType();
    }

    private static void type(ClaimDetailActivity detail, int id, String text) {
        ((EditText) detail.findViewById(id)).setText(text);
    }

    /**
     * Scans every item and selects the one whose text matches; if several match, the last one
     * wins. If none match, the selection stays as it was and the assertion at the end fails.
     */
    private static void select(ClaimDetailActivity detail, int spinnerId, String item) {
        Spinner spinner = detail.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run before the check and before the next
        // spinner is touched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItem().toString());
    }

    /** Fills the shown UCD form as a surveyor does, with this pin (Maharashtra, Pune). */
    public static void fillUcdForm(ClaimDetailActivity detail, String pin) throws InterruptedException {
        // Idled so the form's fragment is attached and its states request has started before the
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        // The states come from a download, so the form is filled only once the spinner holds its 3
        // entries; selecting a state earlier would fail inside select.
        waitFor(() -> ((Spinner) detail.findViewById(R.id.ucd_states_spinner)).getCount() == 3);
        type(detail, R.id.ucd_address1, "12 LBS Marg");
        type(detail, R.id.ucd_address2, "Kurla West");
        type(detail, R.id.ucd_address3, "Mumbai");
        type(detail, R.id.ucd_landmark, "Near the station");
        type(detail, R.id.ucd_pin, pin);
        type(detail, R.id.ucd_mobile, "9876543210");
        // The state is chosen before the city, and select fails if the city spinner has no "Pune"
        // by then.
        select(detail, R.id.ucd_states_spinner, "Maharashtra");
        select(detail, R.id.ucd_city_spinner, "Pune");
        ((Spinner) detail.findViewById(R.id.ucd_satisfaction_spinner)).setSelection(4);
        // Lets the satisfaction spinner's listener run so the form holds all values before it is
        // submitted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ucdFormLoadsStatesChecksThePinSavesAndPrefills() throws Exception {
        // The claim opens on survey_frg, and its confirm button leads to the UCD form on
        // investigate_frg.
        ClaimDetailActivity detail = openFromList("MOT01000101");
        assertEquals("survey_frg", shownType(detail));
        detail.findViewById(R.id.survey_confirm_btn).performClick();
        assertEquals("investigate_frg", shownType(detail));

        // With "560001" the pin check rejects the form: an alert asks for a valid pin code and the
        // form stays open.
        fillUcdForm(detail, "560001");
        detail.findViewById(R.id.ucd_button).performClick();
        waitFor(() -> "Please enter the valid Pin Code".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("investigate_frg", shownType(detail));

        // "411001" passes the check, so this submit saves the form and returns to survey_frg.
        type(detail, R.id.ucd_pin, "411001");
        detail.findViewById(R.id.ucd_button).performClick();
        // the pin check runs off the main thread, which the tap leaves free; the form is saved on its answer
        assertFalse(new SurveyDatabaseHelper(detail, "Ucd_Detail").isUcdFilled("MOT01000101"));
        waitFor(() -> "survey_frg".equals(shownType(detail)));
        ClaimForm saved = new SurveyDatabaseHelper(detail, "Ucd_Detail").getUcdDetail("MOT01000101");
        assertEquals("12 LBS Marg", saved.address1);
        // Spinners are saved as codes rather than the shown names: "27" for the state, "502" for
        // the city, and "4" for satisfaction, which matches position 4 set in fillUcdForm.
        assertEquals("27", saved.state);
        assertEquals("502", saved.city);
        assertEquals("4", saved.customerSatisfactionIndex);

        // Opening the form again fills it from the saved row; the city is restored only after its
        // list loads, hence the wait at the next spinner check.
        detail.findViewById(R.id.survey_confirm_btn).performClick();
        assertEquals("investigate_frg", shownType(detail));
        assertEquals("Kurla West", ((EditText) detail.findViewById(R.id.ucd_address2)).getText().toString());
        waitFor(() -> "Pune".equals(String.valueOf(((Spinner) detail.findViewById(R.id.ucd_city_spinner)).getSelectedItem())));
        assertTrue(((Spinner) detail.findViewById(R.id.ucd_satisfaction_spinner)).getSelectedItemPosition() == 4);

        // the saved form ends the survey: the claim waits in the outbox, and its upload reaches the insurer
        assertEquals("MOT01000101", new ClaimFileManager(detail).getAllClaims().get(0).getClaimNo());
        // Writes a two-byte encrypted photo into the claim photos directory, keyed by the device
        // id, and records it as the claim's Front image so the upload has a photo to send.
        String dir = ImageFileUtils.parseUri(ImageFileUtils.getClaimPhotosDirectoryPath(context)).getPath();
        String photo = AesUtils.saveEncryptedFile(new byte[]{1, 2}, DeviceUtils.getDeviceId(context), dir, "MOT01000101", "Front");
        new ClaimFileManager(context).setImagePath(photo, "MOT01000101", "Front_MOT01000101", "1700000000000", "SpotSurvey", "0.0", "0.0", "0");
        // The scheduler must report that it ran the work queued for this claim.
        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
        // The claim leaves the outbox only after its upload finishes, and the server then holds
        // the survey under its ClaimRefNo.
        waitFor(() -> new ClaimFileManager(detail).getAllClaims().isEmpty());
        assertEquals("MOT01000101", server.surveys().get(0).get("ClaimRefNo"));
    }

    @Test
    public void recreatedScreenStillUploadsItsClaim() throws Exception {
        Intent opened = openFromList("MOT01000101").getIntent();
        // A fresh activity is built from the same intent and recreated, so the fragments and the
        // upload work must still reach this claim after recreation.
        ClaimDetailActivity detail = Robolectric.buildActivity(ClaimDetailActivity.class, opened).setup().recreate().get();
        detail.findViewById(R.id.survey_confirm_btn).performClick();
        fillUcdForm(detail, "411001");
        detail.findViewById(R.id.ucd_button).performClick();
        waitFor(() -> "survey_frg".equals(shownType(detail)));
        assertTrue(WorkKeepingJobScheduler.run("MOT01000101"));
    }

    @Test
    public void ucdFormSubmittedBeforeTheStatesArriveIsNotSaved() throws Exception {
        ClaimDetailActivity detail = openFromList("MOT01000101");
        detail.findViewById(R.id.survey_confirm_btn).performClick();
        // the form is shown, and filled, before the states' download has answered
        detail.getSupportFragmentManager().executePendingTransactions();
        type(detail, R.id.ucd_address1, "12 LBS Marg");
        type(detail, R.id.ucd_address2, "Kurla West");
        type(detail, R.id.ucd_address3, "Mumbai");
        type(detail, R.id.ucd_landmark, "Near the station");
        type(detail, R.id.ucd_pin, "411001");
        type(detail, R.id.ucd_mobile, "9876543210");
        Spinner states = detail.findViewById(R.id.ucd_states_spinner);
        // Submitted while the states spinner is still empty and no state is chosen.
        detail.findViewById(R.id.ucd_button).performClick();
        // Once the states arrive, the earlier submit has still saved nothing and the form remains
        // shown.
        waitFor(() -> states.getCount() == 3);
        assertFalse(new SurveyDatabaseHelper(detail, "Ucd_Detail").isUcdFilled("MOT01000101"));
        assertEquals("investigate_frg", shownType(detail));
    }

    @Test
    public void secondInvestigationAddsAServerReasonAndAssignsTheList() throws Exception {
        // MOT01000102 arrives with one reason already assigned (id "4"), which the list shows
        // before anything is added.
        ClaimDetailActivity detail = openFromList("MOT01000102");
        detail.findViewById(R.id.survey_investigate_btn).performClick();
        assertEquals("investigate_frg3", shownType(detail));
        ListView reasons = detail.findViewById(R.id.reason_lv);
        assertEquals(1, reasons.getAdapter().getCount());
        assertEquals("Theft reported late", ((RecordItem) reasons.getAdapter().getItem(0)).getName());
        // The reasons that can be added come from the server; adding waits until the spinner holds
        // all 3.
        waitFor(() -> ((Spinner) detail.findViewById(R.id.reason_sp)).getCount() == 3);

        select(detail, R.id.reason_sp, "Vehicle not available for inspection");
        // Adding a new reason appends a row; adding the same one again raises a duplicate alert
        // and the list stays at 2.
        detail.findViewById(R.id.add_btn).performClick();
        assertEquals(2, ((ListView) detail.findViewById(R.id.reason_lv)).getAdapter().getCount());
        select(detail, R.id.reason_sp, "Vehicle not available for inspection");
        detail.findViewById(R.id.add_btn).performClick();
        assertEquals("This Reason is already in list.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // declined, the list is not saved and the screen stays; confirmed, it is saved
        detail.findViewById(R.id.assign_btn).performClick();
        // Declining the confirmation keeps the saved assignment at the old id "4" and leaves the
        // screen in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("4", new SurveyDatabaseHelper(detail, "Investigate2").getAssignment("MOT01000102").assignedReasonId);
        assertEquals("investigate_frg3", shownType(detail));
        detail.findViewById(R.id.assign_btn).performClick();
        // Confirming saves the list and returns to survey_frg.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("survey_frg", shownType(detail));
        AssignmentRecord saved = new SurveyDatabaseHelper(detail, "Investigate2").getAssignment("MOT01000102");
        // The ids and names are joined with "_" in list order: "4" and "2" give "4_2". The remark
        // is built the same way, and its first part is empty, so it begins with "_".
        assertEquals("4_2", saved.assignedReasonId);
        assertEquals("Theft reported late_Vehicle not available for inspection", saved.assignedReason);
        assertEquals("_Vehicle not available for inspection", saved.remark);
    }

    @Test
    public void videoCallOpensTheClaimsMeetLink() throws Exception {
        // The script deployment is registered on the server before the claim opens, so the meet
        // button can fetch its link.
        server.script().deploy("YOUR_SCRIPT_DEPLOYMENT_ID");
        ClaimDetailActivity detail = openFromList("MOT01000101");
        detail.findViewById(R.id.survey_meet_btn).performClick();
        // The link arrives from the server, so the test waits for the started activity instead of
        // reading it straight after the tap.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The VIEW intent opens exactly the first link the deployed script returned.
        assertEquals(server.script().sent("YOUR_SCRIPT_DEPLOYMENT_ID").get(0), opened.getDataString());
    }

    @Test
    public void garageOfTheClaimIsEditedAndSaved() throws Exception {
        ClaimDetailActivity detail = openFromList("MOT01000101");
        // The garage dialog opens prefilled with the name of the claim's garage.
        detail.findViewById(R.id.survey_garage_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Sai Motors", ((EditText) dialog.findViewById(R.id.name_et)).getText().toString());
        ((EditText) dialog.findViewById(R.id.name_et)).setText("Sai Motors Kurla");
        ((EditText) dialog.findViewById(R.id.address_et2)).setText("Kurla West");
        ((EditText) dialog.findViewById(R.id.address_et3)).setText("Mumbai");
        ((EditText) dialog.findViewById(R.id.landmark_et)).setText("Near the station");
        ((EditText) dialog.findViewById(R.id.pincode_et)).setText("4000");
        // A four-digit pincode "4000" is refused with a toast; the six-digit "400070" on the
        // second save is accepted.
        dialog.findViewById(R.id.save_bt).performClick();
        assertEquals("Please enter valid  pincode", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.pincode_et)).setText("400070");
        dialog.findViewById(R.id.save_bt).performClick();
        // Saved under garage id 100, the same id the main screen's refresh stores for this garage.
        assertEquals("Sai Motors Kurla", new SurveyDatabaseHelper(detail, "GarageDetails").getGarage(100, false).getGarageName());
        // Cancel closes the dialog; the idle lets the dismissal run before it is checked.
        dialog.findViewById(R.id.cancel_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void surveyTypeIsChosenBeforeThePhotosOfTheClaimAreTaken() throws Exception {
        ClaimDetailActivity detail = openFromList("MOT01000101");
        detail.findViewById(R.id.survey_photos_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting before a survey type is chosen only shows a toast and starts nothing.
        dialog.findViewById(R.id.survey_submit_btn).performClick();
        assertEquals("Please choose the survey type", ShadowToast.getTextOfLatestToast());
        // The reason button opens the type choice; position 1 of the spinner becomes "Final
        // Survey" in the started intent.
        dialog.findViewById(R.id.survey_reason_btn).performClick();
        ((Spinner) dialog.findViewById(R.id.survey_type_spinner)).setSelection(1);
        dialog.findViewById(R.id.survey_ok_btn).performClick();
        dialog.findViewById(R.id.survey_submit_btn).performClick();
        // The submit starts CaptureImage with the claim number and the chosen survey type as
        // extras.
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(CaptureImage.class.getName(), photos.getComponent().getClassName());
        assertEquals("MOT01000101", photos.getStringExtra("claimno"));
        assertEquals("Final Survey", photos.getStringExtra("typeofsurvey"));
    }
}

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

import app.claim.data.SurveyDatabaseHelper;
import app.claim.model.Claim;
import app.claim.model.ClaimType;
import app.claims.ClaimFileManager;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends SurveyorTestBase {

    private static ListView list(MainActivity main) {
        return main.findViewById(R.id.claims_list);
    }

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
    public void logoutDeactivatesTheTokenClearsTheClaimsAndReturnsToLogin() throws Exception {
        prefs().edit().putBoolean("isPerformanceSynced", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((PtrFrameLayout) main.findViewById(R.id.ptr_layout)).autoRefresh();
        waitFor(() -> list(main).getAdapter().getCount() == 2);

        main.findViewById(R.id.logout_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(new ClaimFileManager(main).getAllClaims().isEmpty());
        RecordedRequest request = server.takeRequest();
        while (!request.getPath().endsWith("/UserLoginServiceNew.svc/DeactivateAccessToken")) {
            request = server.takeRequest();
        }
        assertTrue(request.getBody().readUtf8().contains(prefs().getString("userid", "")));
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
        ok.performClick();
        assertEquals(main.getString(R.string.alt_claim_prefix_reference_required), ShadowToast.getTextOfLatestToast());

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
        ok.performClick();
        assertEquals(main.getString(R.string.alt_claim_check_digit_length), ShadowToast.getTextOfLatestToast());
        assertNull(new ClaimFileManager(main).getClaimByKey("AB-1-23456-789"));

        type(dialog, R.id.Check_digit, "7890");
        ok.performClick();
        Claim saved = new ClaimFileManager(main).getClaimByKey("AB-1-23456-7890");
        assertEquals(ClaimType.ALT_CLAIM, saved.getClaimType());
        assertEquals("REF42", saved.getVehicleRegNo());
        assertFalse(dialog.isShowing());

        View row = list(main).getAdapter().getView(0, null, list(main));
        assertEquals("AB-1-23456-7890", ((TextView) row.findViewById(R.id.ClNo)).getText().toString());
        row.findViewById(R.id.table_layout).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        ClaimDetailActivity detail = Robolectric.buildActivity(ClaimDetailActivity.class, next[0]).setup().get();
        assertEquals("REF42", ((TextView) detail.findViewById(R.id.survey_vehicle)).getText().toString());
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }
}

/*
 * Drives the customer screens against an InsurerServer that is started before and closed after
 * each test. The screens covered are OTP login and verification, the cashless dashboard, claim
 * intimation with policy search, garage search and registration, and the intimation sheet. The
 * helpers type, click and press act and then idle the main looper, while await polls until
 * asynchronous server calls answer. fillClaim and confirmClaim hold the form sequence shared by
 * two tests, and signedIn lets a test start directly at the claim form.
 */
package com.minolia.ottobuddy.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.peltatro.PreferenceStore;
import app.peltatro.XmlParser;

import com.minolia.ottobuddy.R;
import com.minolia.ottobuddy.util.ClaimApplication;
import com.minolia.ottobuddy.view.LoginActivity;
import com.minolia.ottobuddy.view.ui.claimIntimation.ClaimIntimationActiviy;
import com.minolia.ottobuddy.view.ui.otpLogin.AddNewGarageActivity;
import com.minolia.ottobuddy.view.ui.otpLogin.LoginWithOTPActivity;
import com.minolia.ottobuddy.view.ui.otpLogin.NonCashlessGarageDetilasActivity;
import com.minolia.ottobuddy.view.ui.otpLogin.ValidateOTPActivity;

import insurer.InsurerServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer screens against the insurer stand-in: OTP login, dashboard, claim intimation, garages. */
@RunWith(RobolectricTestRunner.class)
public class CustomerFlowTest {
    /**
     * Used as the login number and also as the phone number the policy search must return in the
     * details section.
     */
    private static final String MOBILE = "9876543210";
    /**
     * The policy searched for; confirmClaim checks the server recorded the intimation under it.
     */
    private static final String POLICY = "3001/MH01AB1234/00/000";
    private InsurerServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = InsurerServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Idles before sleeping, for up to 400 rounds of 25 ms, about 10 seconds. The condition is
     * checked once more for the assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no alert or it has no message, so callers can poll and
        // compare without guarding the dialog.
        return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the list entry with this name as a tap on the field's drop-down does. */
    private static void pick(AutoCompleteTextView field, String name) {
        // The ListView exists only to serve as the parent passed to the item listener. Items are
        // matched by toString, and a missing name fails the test.
        ListAdapter adapter = field.getAdapter();
        ListView list = new ListView(field.getContext());
        list.setAdapter(adapter);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(name)) {
                // The text is set before the listener fires, the order AutoCompleteTextView uses
                // when completing a choice.
                field.setText(name);
                field.getOnItemClickListener().onItemClick(list, null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not in the list");
    }

    /** The OTP login's saved state: the customer's token and mobile, and the states and cities. */
    private void signedIn(String mobile) throws Exception {
        SharedPreferences prefs = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        // The token is issued for the mobile number, and commit makes it readable before any
        // activity is built.
        prefs.edit().putString("authOTPToken", server.issueToken(mobile)).putString("mobile", mobile).commit();
        savedStates();
    }

    /** The states and cities, as the splash screen saves them. */
    private void savedStates() throws Exception {
        // Fetches the state and city list through the app's own API list and parser and saves the
        // response; fillClaim's state and city picks need this.
        XmlParser states = new XmlParser(ClaimApplication.getInstance().getApiList().getStateAndCities());
        PreferenceStore.PreferenceStoreFactory.create(context).saveResponse(states.fetch(context, "", 2));
    }

    @Test
    public void otpLoginRefusesABadNumberAndSendsTheOtp() throws Exception {
        LoginWithOTPActivity login = Robolectric.buildActivity(LoginWithOTPActivity.class).setup().get();
        // A five-digit number must be refused on the device: the alert shows and requestCount
        // stays 0.
        type(login, R.id.etMobile, "98765");
        click(login, R.id.btnSendOTP);
        assertEquals("Please enter valid mobile number", alert());
        assertEquals(0, server.requestCount());
        type(login, R.id.etMobile, MOBILE);
        click(login, R.id.btnSendOTP);
        // peekNextStartedActivity polls without consuming, so getNextStartedActivity can still
        // take the intent afterwards.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ValidateOTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("mobilenumber"));
        // The server keeps the OTP it generated per number, which later steps type back in.
        assertNotNull(server.lastOtp(MOBILE));
    }

    @Test
    public void otpIsResentRefusedWhenWrongAndOpensTheDashboard() throws Exception {
        Intent start = new Intent(context, ValidateOTPActivity.class).putExtra("mobilenumber", MOBILE);
        ValidateOTPActivity otp = Robolectric.buildActivity(ValidateOTPActivity.class, start).setup().get();
        // An empty OTP field must alert before any request reaches the server.
        click(otp, R.id.btnVerify);
        assertEquals("Please enter OTP", alert());
        assertEquals(0, server.requestCount());
        click(otp, R.id.tvResend);
        await(() -> "Sent OTP".equals(ShadowToast.getTextOfLatestToast()));
        type(otp, R.id.etOtp, "000000");
        click(otp, R.id.btnVerify);
        // String.valueOf turns a missing toast into the text null, so polling never throws before
        // the toast appears.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Invalid OTP"));
        // Types the code the server last generated for this number.
        type(otp, R.id.etOtp, server.lastOtp(MOBILE));
        click(otp, R.id.btnVerify);
        await(() -> shadowOf(otp).peekNextStartedActivity() != null);
        Intent next = shadowOf(otp).getNextStartedActivity();
        assertEquals(CashLessDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("mobilenumber"));
        SharedPreferences prefs = context.getSharedPreferences("demopref", Context.MODE_PRIVATE);
        // A successful verify must leave a non-empty token and the number in the same preference
        // file that signedIn writes.
        assertTrue(prefs.getString("authOTPToken", "").length() > 0);
        assertEquals(MOBILE, prefs.getString("mobile", ""));
    }

    @Test
    public void dashboardOpensTheBrowserChooserAndTheClaimForm() {
        Intent start = new Intent(context, CashLessDashboardActivity.class).putExtra("mobilenumber", MOBILE);
        CashLessDashboardActivity dashboard = Robolectric.buildActivity(CashLessDashboardActivity.class, start).setup().get();
        click(dashboard, R.id.btnViewCashlessClaim);
        // The dashboard wraps its intent in a chooser, so the address is read from the inner
        // intent under EXTRA_INTENT.
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.insurer.example/mobile/mClaim/#/home", view.getDataString());
        click(dashboard, R.id.btnCreateCashlessClaim);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ClaimIntimationActiviy.class.getName(), next.getComponent().getClassName());
        assertEquals(MOBILE, next.getStringExtra("mobilenumber"));
        // Opening the claim form also finishes the dashboard.
        assertTrue(dashboard.isFinishing());
    }

    /** Searches the policy and fills the loss, driver and FIR sections as the customer does. */
    private void fillClaim(ClaimIntimationActiviy claim) throws InterruptedException {
        type(claim, R.id.et_policyno, POLICY);
        ((RadioButton) claim.findViewById(R.id.rb_permanent)).setChecked(true);
        // The registration is split over four boxes; the parts MH, 01, AB and 1234 come back
        // joined as MH-01-AB-1234 in the details section.
        type(claim, R.id.et_regenno, "MH");
        type(claim, R.id.et_ownername, "01");
        type(claim, R.id.et_address, "AB");
        type(claim, R.id.et_ph_no, "1234");
        type(claim, R.id.et_mobile_no, MOBILE);
        click(claim, R.id.btn_search);
        await(() -> claim.findViewById(R.id.details_section_layout).getVisibility() == View.VISIBLE);
        assertEquals("MH-01-AB-1234", text(claim, R.id.et_regenno_details));
        assertEquals("Ravi Kumar", text(claim, R.id.et_ownername_details));
        assertEquals(MOBILE, text(claim, R.id.et_ph_no_details));
        click(claim, R.id.btn_submit);
        // Submitting right after the search must stop at the first empty field, the loss date.
        assertEquals("Enter Date of Loss", alert());

        click(claim, R.id.et_lossdate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 shows as 05 in the day/month/year text.
        date.updateDate(2026, 4, 2);
        press(date);
        assertEquals("02/05/2026", text(claim, R.id.et_lossdate));
        click(claim, R.id.et_losstime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is shown zero-padded as hh:mm, so 9 and 5 become 09:05.
        time.updateTime(9, 5);
        press(time);
        assertEquals("09:05", text(claim, R.id.et_losstime));
        // Both drop-downs are filled through pick, so each field's item listener runs as it would
        // for a real tap.
        pick(claim.findViewById(R.id.sp_states), "Maharashtra");
        pick(claim.findViewById(R.id.sp_city), "Mumbai");
        type(claim, R.id.et_placeofloss, "LBS Marg, Kurla");
        type(claim, R.id.et_lossdesp, "Hit from behind at a signal");
        type(claim, R.id.et_citylocated, "Rear bumper and tail lamp");
        type(claim, R.id.et_driver_name, "Ravi Kumar");
        ((RadioButton) claim.findViewById(R.id.rb_male)).setChecked(true);
        ((Spinner) claim.findViewById(R.id.sp_relation_to_ownerdriver)).setSelection(7, false);
        ((RadioButton) claim.findViewById(R.id.rb_yes)).setChecked(true);
        type(claim, R.id.et_driver_ph_no, "Kurla police station");
        // This final idle runs work posted by the radio, spinner and text changes before the
        // caller submits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the claim-number dialog and checks the screen logs out to the login screen. */
    private void confirmClaim(ClaimIntimationActiviy claim) throws InterruptedException {
        await(() -> alert() != null && alert().startsWith("Claim Number : "));
        // Only one intimation is expected per test, so the first key the server holds is the new
        // claim number.
        String number = server.intimations().keySet().iterator().next();
        assertEquals("Claim Number : " + number, alert());
        assertEquals(POLICY, server.intimations().get(number));
        // OK on the claim dialog must lead to the login screen and finish the form.
        press(ShadowAlertDialog.getLatestAlertDialog());
        Intent next = shadowOf(claim).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(claim.isFinishing());
    }

    @Test
    public void claimIsSearchedFilledValidatedAndIntimated() throws Exception {
        signedIn(MOBILE);
        ClaimIntimationActiviy claim = Robolectric.buildActivity(ClaimIntimationActiviy.class).setup().get();
        fillClaim(claim);
        click(claim, R.id.btn_submit);
        // the "Claim received" dialog opens the new claim's sheet and stays for its OK
        await(() -> alert() != null && alert().startsWith("Claim Number : "));
        // The neutral button's intent carries the new claim number as Claim_No, and the dialog
        // stays open for confirmClaim.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent sheet = shadowOf(claim).getNextStartedActivity();
        assertEquals(server.intimations().keySet().iterator().next(), sheet.getStringExtra("Claim_No"));
        confirmClaim(claim);
        // The sheet is built from the captured intent only after confirming, and its WebView is
        // polled until HTML arrives through loadDataWithBaseURL.
        WebView page = Robolectric.buildActivity(ViewClaimIntimationActivity.class, sheet).setup().get().findViewById(R.id.webViewIntimation);
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The HTML is the assertion message, so a failure shows the whole page.
        assertTrue(html, html.contains("<th>Claim Number</th><td>" + sheet.getStringExtra("Claim_No") + "</td>")
                && html.contains("<th>Insured</th><td>Ravi Kumar</td>"));
    }

    @Test
    public void garageSignsInWithOtpIsFoundAndTheClaimGoesWithIt() throws Exception {
        LoginWithOTPActivity login = Robolectric.buildActivity(LoginWithOTPActivity.class).setup().get();
        // Runs login, verify and dashboard in turn, building each screen from the intent the
        // previous one started.
        type(login, R.id.etMobile, "9820012345");
        click(login, R.id.btnSendOTP);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        ValidateOTPActivity otp = Robolectric.buildActivity(ValidateOTPActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        type(otp, R.id.etOtp, server.lastOtp("9820012345"));
        click(otp, R.id.btnVerify);
        await(() -> shadowOf(otp).peekNextStartedActivity() != null);
        CashLessDashboardActivity dashboard = Robolectric.buildActivity(CashLessDashboardActivity.class, shadowOf(otp).getNextStartedActivity()).setup().get();
        click(dashboard, R.id.btnCreateCashlessClaim);
        // The states must be saved before the claim form is built, because fillClaim picks from
        // them.
        savedStates();
        ClaimIntimationActiviy claim = Robolectric.buildActivity(ClaimIntimationActiviy.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // Building the claim form shows a garage search dialog straight away; its custom view
        // holds the state and city inputs.
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        View form = shadowOf(search).getView();
        ((TextView) form.findViewById(R.id.stateInput)).setText("Maharashtra");
        ((TextView) form.findViewById(R.id.cityInput)).setText("Mumbai");
        form.findViewById(R.id.searchButton).performClick();
        // The dialog closes once the search has answered, and the found garage's name and email
        // then show on the form.
        await(() -> !search.isShowing());
        assertEquals("Sai Motors", text(claim, R.id.garageNameText));
        assertEquals("service@saimotors.example", text(claim, R.id.garageEmailText));
        fillClaim(claim);
        click(claim, R.id.btn_submit);
        confirmClaim(claim);
    }

    @Test
    public void newGarageIsRegisteredAndReturnedToTheClaim() throws Exception {
        signedIn("9000011111");
        Intent start = new Intent(context, ClaimIntimationActiviy.class).putExtra("mobilenumber", "9000011111");
        ClaimIntimationActiviy claim = Robolectric.buildActivity(ClaimIntimationActiviy.class, start).setup().get();
        View form = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((TextView) form.findViewById(R.id.stateInput)).setText("Maharashtra");
        ((TextView) form.findViewById(R.id.cityInput)).setText("Pune");
        // A search for this city must make the dialog show its add button, which the test waits
        // for.
        form.findViewById(R.id.searchButton).performClick();
        await(() -> form.findViewById(R.id.addGarageButton).getVisibility() == View.VISIBLE);
        form.findViewById(R.id.addGarageButton).performClick();
        // The form starts registration for a result and passes the searched city as Garagecity.
        Intent add = shadowOf(claim).getNextStartedActivityForResult().intent;
        assertEquals("Pune", add.getStringExtra("Garagecity"));

        AddNewGarageActivity garage = Robolectric.buildActivity(AddNewGarageActivity.class, add).setup().get();
        // The mobile field is already filled with the signed-in number.
        assertEquals("9000011111", text(garage, R.id.etGarageMobile));
        type(garage, R.id.etGarageContact, "Anil Shah");
        type(garage, R.id.etGarageName, "Shah Motors");
        type(garage, R.id.etGarageAddress, "5 FC Road");
        click(garage, R.id.btnSubmitGarage);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Garage added".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The last entry in the server's garage list is the one just added. Entries 2 to 8 are
        // joined with | and compared, and entry 1 must be the garageId returned.
        String[] saved = server.garages().get(server.garages().size() - 1);
        assertEquals("Shah Motors|Maharashtra|Pune|9000011111|garage@insurer.example|Anil Shah|5 FC Road",
                String.join("|", java.util.Arrays.copyOfRange(saved, 2, 9)));
        press(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Activity.RESULT_OK, shadowOf(garage).getResultCode());
        assertEquals(saved[1], shadowOf(garage).getResultIntent().getStringExtra("garageId"));

        // Robolectric does not pass results between activities, so the garage screen's result
        // intent is handed to the claim form by hand.
        shadowOf(claim).receiveResult(add, Activity.RESULT_OK, shadowOf(garage).getResultIntent());
        assertEquals("Shah Motors", text(claim, R.id.garageNameText));
        assertEquals("garage@insurer.example", text(claim, R.id.garageEmailText));
    }

    @Test
    public void otherCustomerScreensWorkAsFarAsTheirCodeGoes() throws Exception {
        NonCashlessGarageDetilasActivity details = Robolectric.buildActivity(NonCashlessGarageDetilasActivity.class).setup().get();
        // Submitting empty fields shows a toast, and the add button then starts
        // AddNewGarageActivity.
        click(details, R.id.submitButton);
        assertEquals("Enter all details", ShadowToast.getTextOfLatestToast());
        click(details, R.id.addGarageButton);
        assertEquals(AddNewGarageActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        Intent start = new Intent(context, ViewClaimIntimationActivity.class).putExtra("Claim_No", "MOT01000101");
        // Only setup runs: the screen must show its error toast, and the server must have received
        // a request for this claim's sheet on the getIntimationShertPdf path.
        Robolectric.buildActivity(ViewClaimIntimationActivity.class, start).setup();
        await(() -> "Something went wrong! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.takeRequest().getPath().endsWith("/getIntimationShertPdf?claimNo=MOT01000101"));
    }
}

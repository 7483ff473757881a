/*
 * Tests ClaimValidator on a real intimation screen. Each validate call returns true when it
 * refuses the input, and it then shows an alert whose message names the first failing rule; it
 * returns false once every rule passes. The tests fill the fields step by step, so each call trips
 * the next rule, and they read the message back from the latest alert dialog. Loss-date checks use
 * the registration details parsed from an XML reply, or the policy's own start and end dates when
 * those details are null.
 */
package app.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import app.claims3.AccidentDetails;
import app.claims3.DriverInfo;
import app.claims3.PoliceReport;
import app.claims3.PolicyDetails;
import app.claims3.PolicyInfo;
import app.location.City;
import app.location.State;
import app.policy.RegistrationDetails;

import com.minolia.ottobuddy.view.ui.otpLogin.DataForIntimationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClaimValidatorTest {
    private ClaimValidator validator;

    @Before
    public void setUp() {
        // The validator needs a live activity to show its dialogs; setup() takes the screen
        // through create, start and resume.
        validator = new ClaimValidator(Robolectric.buildActivity(DataForIntimationActivity.class).setup().get());
    }

    /**
     * Returns the message of the most recently shown alert, or null if none has been shown yet.
     */
    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void policySearchRefusesEachMissingOrWrongField() {
        PolicyDetails p = new PolicyDetails();
        p.setPolicyNumber("");
        // With these arguments, an empty policy number is the first rule to fail.
        assertTrue(validator.validatePolicy(p, true, false, 0, true));
        assertEquals("Please enter policy number", alert());
        p.setPolicyNumber("3001/MH01AB1234/00/000");
        // When the second and third arguments are both false, the validator asks for the Permanent
        // or Temporary choice.
        assertTrue(validator.validatePolicy(p, false, false, 0, true));
        assertEquals("Please select Permanent or Temporary", alert());
        p.setVehicleRegPart1("MH");
        p.setVehicleRegPart2("01");
        p.setVehicleRegPart3("AB");
        p.setVehicleRegPart4("");
        // The registration number is entered in four parts; an empty fourth part is enough to
        // refuse it.
        assertTrue(validator.validatePolicy(p, true, false, 0, true));
        assertEquals("Enter Vehicle Registration Number", alert());
        p.setMobileNumber("98765");
        // A five-digit mobile number is refused as invalid. The ten-digit 9876543210, passed with
        // the same arguments, lets the call return false.
        assertTrue(validator.validatePolicy(p, false, true, 0, false));
        assertEquals("Enter valid Mobile No.", alert());
        p.setMobileNumber("9876543210");
        assertFalse(validator.validatePolicy(p, false, true, 0, false));
    }

    @Test
    public void lossDateOutsideThePolicyPeriodIsRefused() {
        // The reply gives a policy period from 01/04/2026 to 31/03/2027, written day/month/year.
        RegistrationDetails registration = new RegistrationDetails("<PolicyDetailsResponse><UserDetails>"
                + "<RegistrationNumber>MH-01-AB-1234</RegistrationNumber><MOBILE_NUMBER>9876543210</MOBILE_NUMBER>"
                + "<StartDate>01/04/2026</StartDate><EndDate>31/03/2027</EndDate></UserDetails></PolicyDetailsResponse>");
        PolicyInfo policy = registration.getInfo();
        AccidentDetails loss = new AccidentDetails();
        // 31/03/2026 is one day before the start, so the alert quotes the start date. 01/04/2027
        // is one day after the end, so that alert quotes the end date.
        loss.setLossDate("31/03/2026");
        assertTrue(validator.validateClaim(policy, loss, new DriverInfo(), new PoliceReport(), registration));
        assertEquals("Accident date is outside policy period. Policy start date is 01/04/2026", alert());
        loss.setLossDate("01/04/2027");
        assertTrue(validator.validateClaim(policy, loss, new DriverInfo(), new PoliceReport(), registration));
        assertEquals("Accident date is outside policy period. Policy end date is 31/03/2027", alert());
        // 02/05/2026 lies inside the period, so the date check passes and the next rule, time of
        // loss, fails.
        loss.setLossDate("02/05/2026");
        assertTrue(validator.validateClaim(policy, loss, new DriverInfo(), new PoliceReport(), registration));
        assertEquals("Enter Time of Loss", alert());
        // without registration details the policy's own dates decide
        policy.setPolicyStartDate("01/04/2026");
        policy.setPolicyEndDate("31/03/2027");
        loss.setLossDate("31/03/2026");
        // Passing null registration details makes the validator compare against the start and end
        // dates set on the policy itself.
        assertTrue(validator.validateClaim(policy, loss, new DriverInfo(), new PoliceReport(), null));
        assertEquals("Accident date is outside policy period. Policy start date is 01/04/2026", alert());
    }

    @Test
    public void claimRefusesTheFirstEmptyOrWrongField() {
        // This reply carries only a five-digit mobile number and no registration number, and the
        // first check to fail is the customer mobile number.
        RegistrationDetails registration = new RegistrationDetails("<R><UserDetails><MOBILE_NUMBER>98765</MOBILE_NUMBER>"
                + "<StartDate>01/04/2026</StartDate><EndDate>31/03/2027</EndDate></UserDetails></R>");
        PolicyInfo policy = registration.getInfo();
        AccidentDetails loss = new AccidentDetails();
        DriverInfo driver = new DriverInfo();
        PoliceReport fir = new PoliceReport();
        assertTrue(validator.validateClaim(policy, loss, driver, fir, registration));
        assertEquals("Enter Customer Mobile No.", alert());
        policy.setMobileNumber("9876543210");
        loss.setLossDate("02/05/2026");
        loss.setLossTime("10:30");
        // Empty State and City objects are accepted, since the next refusal is about the driver's
        // relation.
        loss.setState(new State());
        loss.setCity(new City());
        loss.setLossPlace("Kurla");
        loss.setLossDescription("Hit from behind");
        loss.setDamageDetails("Rear bumper");
        driver.setDriverName("Ravi Kumar");
        driver.setGender("Male");
        // "SELECT" counts as no relation chosen.
        driver.setRelation("SELECT");
        assertTrue(validator.validateClaim(policy, loss, driver, fir, registration));
        assertEquals("Please select driver's relation with insured", alert());
        driver.setRelation("SELF");
        // Answering "Yes" to the police report makes the station name required, so an empty name
        // is refused.
        fir.setReportedToPolice("Yes");
        fir.setPoliceStationName("");
        assertTrue(validator.validateClaim(policy, loss, driver, fir, registration));
        assertEquals("Please enter police station name", alert());
        fir.setPoliceStationName("Kurla police station");
        // With every field filled and valid, the call returns false.
        assertFalse(validator.validateClaim(policy, loss, driver, fir, registration));
    }
}

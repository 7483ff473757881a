/*
 * Checks policy and claim form input in a fixed order. On the first failing check it shows an
 * alert through DialogHelper and returns true, so true means invalid and false means every check
 * passed. validatePolicy checks the policy number, the permanent or temporary choice, the four
 * registration parts when they are required, and then the mobile number. validateClaim checks the
 * customer mobile, the loss date against the policy period, and then the loss time, place,
 * description, driver and police details. Both share isInvalidMobile.
 */
package app.validation

import app.util.DialogHelper

import app.claims3.AccidentDetails
import app.claims3.DriverInfo
import app.claims3.PoliceReport
import app.claims3.PolicyDetails
import app.claims3.PolicyInfo

import android.content.Context
import android.text.TextUtils

import app.policy.RegistrationDetails

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class ClaimValidator(private val context: Context) {
    private val mobilePattern: Pattern

    init {
        this.mobilePattern = Pattern.compile("(0/91)?[7-9][0-9]{9}")
    }

    /**
     * Only emptiness and length are checked, so any ten characters pass. For example, "98765 4321"
     * (ten characters with a space) passes, while "+919876543210" (thirteen) fails. An empty
     * number always shows "Enter Garage Mobile No.", whichever form calls this.
     */
    private fun isInvalidMobile(mobileNo: String): Boolean {
        if (TextUtils.isEmpty(mobileNo)) {
            DialogHelper.getInstance().showAlert(context, "Enter Garage Mobile No.")
            return true
        }

        if (mobileNo.length != 10) {
            DialogHelper.getInstance().showAlert(context, "Enter valid Mobile No.")
            return true
        }
        return false
    }

    fun validatePolicy(policyDetails: PolicyDetails, isPermanentSelected: Boolean, isTemporarySelected: Boolean, policyType: Int, isVehicleRegRequired: Boolean): Boolean {
        // The checks are an else-if chain, so only the first failing condition is reported.
        if (TextUtils.isEmpty(policyDetails.policyNumber())) {
            DialogHelper.getInstance().showAlert(context, "Please enter policy number")
            return true
        } else if (!isPermanentSelected && !isTemporarySelected) {
            DialogHelper.getInstance().showAlert(context, "Please select Permanent or Temporary")
            return true
        } else if (isVehicleRegRequired) {
            if (TextUtils.isEmpty(policyDetails.vehicleRegPart1())) {
                DialogHelper.getInstance().showAlert(context, "Enter Vehicle Registration Number")
                return true
            } else if (TextUtils.isEmpty(policyDetails.vehicleRegPart2())) {
                DialogHelper.getInstance().showAlert(context, "Enter Vehicle Registration Number")
                return true
            } else if (TextUtils.isEmpty(policyDetails.vehicleRegPart3())) {
                DialogHelper.getInstance().showAlert(context, "Enter Vehicle Registration Number")
                return true
            } else if (TextUtils.isEmpty(policyDetails.vehicleRegPart4())) {
                DialogHelper.getInstance().showAlert(context, "Enter Vehicle Registration Number")
                return true
            }
        }

        // A null mobileNo() throws here through !! instead of showing an alert.
        if (isInvalidMobile(policyDetails.mobileNo()!!)) {
            return true
        }

        return false
    }

    fun validateClaim(policyInfo: PolicyInfo?, accidentDetails: AccidentDetails?, driverInfo: DriverInfo?, policeReport: PoliceReport?, registrationDetails: RegistrationDetails?): Boolean {
        // The mobile number must be exactly ten characters, and a null policy info or mobile
        // number throws. A failure shows two alerts, the
        // specific one first.
        if (isInvalidMobile(policyInfo?.getMobileNumber()!!)) {
            DialogHelper.getInstance().showAlert(context, "Enter Customer Mobile No.")
            return true
        }
        // TextUtils.isEmpty is true for null, so a null accidentDetails or a null lossDate both
        // stop here with this alert.
        if (TextUtils.isEmpty(accidentDetails?.lossDate)) {
            DialogHelper.getInstance().showAlert(context, "Enter Date of Loss")
            return true
        }
        try {
            // An unparseable or missing date is only logged below, so the period check is skipped
            // and validation goes on to the time of loss.
            val lossDate = SimpleDateFormat("dd/MM/yyyy").parse(accidentDetails?.lossDate)

            // The registration details decide the policy period; without them the policy's own
            // dates do.
            if (registrationDetails != null) {
                // before and after are strict, so a loss on exactly the parsed start or end
                // instant counts as inside the period. If the parsed bound is null, Date.before
                // throws NullPointerException, which the catch below absorbs, so the period check
                // is skipped.
                if (lossDate.before(registrationDetails?.parseStartDate())) {
                    DialogHelper.getInstance().showAlert(context, "Accident date is outside policy period. Policy start date is " + registrationDetails?.startDate)
                    return true
                } else if (lossDate.after(registrationDetails?.parseEndDate())) {
                    DialogHelper.getInstance().showAlert(context, "Accident date is outside policy period. Policy end date is " + registrationDetails?.endDate)
                    return true
                }
            } else {
                /*check if lossDate is between policyStartDate and PolicyEndDate*/
                if (lossDate.before(policyInfo?.parsePolicyStartDate())) {
                    DialogHelper.getInstance().showAlert(context, "Accident date is outside policy period. Policy start date is " + policyInfo?.getPolicyStartDate())
                    return true
                } else if (lossDate.after(policyInfo?.parsePolicyEndDate())) {
                    DialogHelper.getInstance().showAlert(context, "Accident date is outside policy period. Policy end date is " + policyInfo?.getPolicyEndDate())
                    return true
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (TextUtils.isEmpty(accidentDetails?.timeOfLoss)) {
            DialogHelper.getInstance().showAlert(context, "Enter Time of Loss")
            return true
        }
        // State and city are checked only for null, so an empty value passes, unlike the fields
        // checked with TextUtils.isEmpty.
        if (null == accidentDetails?.state) {
            DialogHelper.getInstance().showAlert(context, "Enter State")
            return true
        }
        if (null == accidentDetails?.city) {
            DialogHelper.getInstance().showAlert(context, "Enter City")
            return true
        }
        if (TextUtils.isEmpty(accidentDetails?.lossLocation)) {
            DialogHelper.getInstance().showAlert(context, "Enter Loss Location")
            return true
        }
        if (TextUtils.isEmpty(accidentDetails?.description)) {
            DialogHelper.getInstance().showAlert(context, "Enter short description of accident")
            return true
        }
        if (TextUtils.isEmpty(accidentDetails?.damageDetails)) {
            DialogHelper.getInstance().showAlert(context, "Enter damage details")
            return true
        }

        // A null driverInfo makes driverName() null through ?., so it fails here as an empty name.
        if (TextUtils.isEmpty(driverInfo?.driverName())) {
            DialogHelper.getInstance().showAlert(context, "Enter Name of the Driver")
            return true
        }

        if (driverInfo?.gender() == null) {
            DialogHelper.getInstance().showAlert(context, "Please select driver Gender")
            return true
        }

        // "SELECT" is treated as no choice. The comparison is case-sensitive, so "Select" passes.
        if (driverInfo?.relation() == null || (driverInfo?.relation()).equals("SELECT")) {
            DialogHelper.getInstance().showAlert(context, "Please select driver's relation with insured")
            return true
        }

        // A null policeReport also lands here, because ?. yields null.
        if (policeReport?.reportedToPolice() == null) {
            DialogHelper.getInstance().showAlert(context, "Please select Is incident reported to Police Station")
            return true
        }

        // The station name is required only when the answer is exactly "Yes". Because ignoreCase
        // is false, "yes" skips this check.
        if ((policeReport?.reportedToPolice()).equals("Yes", ignoreCase = false) && TextUtils.isEmpty(policeReport?.policeStationName())) {
            DialogHelper.getInstance().showAlert(context, "Please enter police station name")
            return true
        }

        // Reaching here means every check passed.
        return false
    }
}

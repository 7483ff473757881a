/*
 * Collects a motor claim intimation on one screen. The user enters a policy number and a vehicle
 * registration split into four parts, and a policy search runs. When handleResponse's search
 * branch has filled policyInfo, the collapsible policy, loss, driver and FIR sections open,
 * prefilled from it. The shared handleResponse and handleError callbacks read isSubmitAttempt to
 * know which flow they answer: false for the search, true for the claim submit. Submitting
 * rebuilds the claim objects from the form and validates them. It then posts them as XML or, once
 * a garage is known, as JSON through submitGarageIntimation. Search must come before submit,
 * because submit reuses responseModel, policyInfo and policyDetails left by the search. A
 * mobilenumber intent extra switches on a garage mode that first asks for a garage.
 */
package com.minolia.ottobuddy.view.ui.claimIntimation

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import ids.GarageViewIds
import app.callback.ResponseCallback
import app.claim.ClaimFile
import picker.DatePickerFragment
import picker.TimePickerFragment
import app.ui.ApiResultListener
import app.location.City
import app.location.ClaimResponse
import app.location.State
import app.location.StateCityList
import app.claim.adapter.ClaimFileAdapter
import app.claims.ApiClient
import app.claims.ProgressHelper
import app.claims2.ClaimDeviceLogger
import app.claims2.LogoutHelper
import app.claims3.AccidentDetails
import app.claims3.DriverInfo
import app.claims3.PoliceReport
import app.claims3.PolicyDetails
import app.claims3.PolicyInfo
import app.policy.ClaimRequestBuilder
import app.policy.RegistrationDetails
import app.util.BaseActivity
import app.util.CryptoUtils
import app.util.DialogHelper
import app.validation.ClaimValidator
import policy.PolicyFetcher
import com.google.gson.Gson
import com.minolia.ottobuddy.R
import com.minolia.ottobuddy.APIHelper.APIInterface
import com.minolia.ottobuddy.model.FindGarageRequestModel
import com.minolia.ottobuddy.view.ui.otpLogin.AddNewGarageActivity
import compress.FileCompressor
import json.JsonFieldReader
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import com.minolia.ottobuddy.view.ui.ViewClaimIntimationActivity
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import java.io.File
import java.io.IOException
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * This activity is passed to DatePickerFragment.newInstance and TimePickerFragment.newInstance,
 * and onDateSet and onTimeSet write the picked values into the loss date and time views.
 * handleResponse, handleError and onDocumentSaved are its overrides from the two listener
 * interfaces.
 */
class ClaimIntimationActiviy : BaseActivity(),
    TimePickerDialog.OnTimeSetListener,
    DatePickerDialog.OnDateSetListener,
    ApiResultListener,
    ResponseCallback {
    private val documentTypes = arrayOf(
        "RC",
        "DL",
        "Claim Form",
        "Policy Form",
        "Others"
    )
    /**
     * Grows by one ClaimFile for each addDocument call and is never cleared in this class. The
     * grid therefore shows every document added since the activity was created, and the same file
     * added twice shows twice.
     */
    private val documents: MutableList<ClaimFile?> =
        ArrayList<ClaimFile?>()

    private var vehicleRegDisplay: EditText? = null // reg no
    private var policyNumberInput: EditText? = null
    private var ownerNameInput: EditText? = null
    private var ownerAddressInput: EditText? = null
    private var vehicleRegInput: EditText? = null
    private var ownerPhoneInput: EditText? = null
    private var lossDateView: TextView? = null
    private var lossTimeView: TextView? = null
    private var lossPlaceInput: EditText? = null
    private var lossCityInput: EditText? = null
    private var lossDescriptionInput: EditText? = null
    private var driverNameInput: EditText? = null
    /**
     * Holds "Yes" or "No" from the FIR radio buttons, or null if neither was ever checked. It is
     * stored in PoliceReport through setReportedToPolice.
     */
    private var accidentAnswer: String? = null
    private var yesRadio: RadioButton? = null
    /**
     * Built anew on each showDetailsSections call. Its states list feeds the state autocomplete,
     * and its citiesByStateId map, keyed by integer state id, feeds the city autocomplete.
     */
    private var stateCityRepository: StateCityList? = null
    private var stateAdapter: ArrayAdapter<*>? = null
    private var cityAdapter: ArrayAdapter<*>? = null
    private var stateInput: AutoCompleteTextView? = null
    private var cityInput: AutoCompleteTextView? = null
    /**
     * selectedState and selectedCity change only when an item is picked from the suggestion lists.
     * Text typed without picking leaves them null or at the earlier pick.
     */
    private var selectedState: State? = null
    private var selectedCity: City? = null
    private var noRadio: RadioButton? = null
    /**
     * Set by the permanent and temporary radio listeners and passed to validatePolicy together
     * with both radios' checked states.
     */
    private var isPermanent: Boolean = false
    private var permanentRadio: RadioButton? = null
    private var temporaryRadio: RadioButton? = null
    /**
     * "Male" or "Female" once a gender radio is checked, otherwise null.
     */
    private var gender: String? = null
    private var maleRadio: RadioButton? = null
    private var femaleRadio: RadioButton? = null
    private var driverPhoneInput: EditText? = null
    private var submitButton: Button? = null
    /**
     * Set true by the claim submit click and false by the policy search click. handleResponse and
     * handleError branch on it.
     */
    private var isSubmitAttempt = false
    /**
     * Whatever string the relation spinner last reported, which includes "SELECT" at position 0.
     */
    private var relation: String? = null
    /**
     * "Permanent" or "Temporary" once a registration radio is checked. collectPolicyDetails fills
     * it with a fallback while it is still null.
     */
    private var ownershipType: String? = null
    private var regStateInput: EditText? = null
    private var regRtoInput: EditText? = null
    private var regSeriesInput: EditText? = null
    private var regNumberInput: EditText? = null
    private var mobileInput: EditText? = null
    private var detailsLayout: LinearLayout? = null
    private var policyTypeGroup: RadioGroup? = null
    private var policyNumberView: EditText? = null
    /**
     * policyInfo comes from responseModel.info in handleResponse's search branch. claimRequest,
     * vehicleInfo and driverInfo are rebuilt by buildSubmitRequest, and policyDetails by
     * collectPolicyDetails. All of them go to ClaimRequestBuilder on submit.
     */
    private var policyInfo: PolicyInfo? = null
    private var responseModel: RegistrationDetails? = null
    private var claimRequest: AccidentDetails? = null
    private var vehicleInfo: DriverInfo? = null
    private var driverInfo: PoliceReport? = null
    private var policyDetails: PolicyDetails? = null
    /**
     * Keeps the claim number of the last accepted XML submit, so that handleResponse can show the
     * same claim dialog again when it later gets a null response.
     */
    private var claimNumber: String? = null
    /**
     * Directory object for claim documents. onActivityResult shows a new file only when listFiles
     * on it is non-null, which for java.io.File means an existing, readable directory.
     */
    private var documentFile: File? = null
    /**
     * Each section is collapsed by setting its height to 0 and expanded with WRAP_CONTENT. Its
     * header's click listener reads the section's current height to choose between the two.
     */
    private var policySection: View? = null
    private var policyHeader: View? = null
    private var vehicleSection: View? = null
    private var vehicleHeader: View? = null
    private var driverSection: View? = null
    private var driverHeader: View? = null
    private var firSection: View? = null
    private var firHeader: View? = null
    private var documentGrid: GridView? = null
    private var documentAdapter: ClaimFileAdapter? = null
    /**
     * Relation choices for the driver spinner. Index 0 is a real item, so selecting it sets
     * relation to "SELECT".
     */
    private var relationOptions: Array<String?> = arrayOf<String?>(
        "SELECT",
        "AGENT",
        "FRIEND",
        "GARAGE",
        "RELATIVE",
        "LOMBARD EMPLOYEE",
        "PAID DRIVER",
        "SELF"
    )
    /**
     * Created once in onCreate and reused. It is shown before the policy search and the XML
     * submit, and dismissed in handleResponse and handleError.
     */
    private var progressDialog: ProgressDialog? = null
    private var documentPath: File? = null
    /**
     * Created in onCreate only when still null. onActivityResult uses it to compress the picked
     * document.
     */
    private var fileCompressor: FileCompressor? = null
    private var documentPathString: String? = null
    /**
     * Decrypted from preferences in onCreate and attached to every ClaimDeviceLogger entry.
     */
    private var userId: String? = null
    /**
     * Arrow icons of the four section headers: drop-down while a section is open, right arrow
     * while it is closed.
     */
    private var policyArrowIcon: ImageView? = null
    private var vehicleArrowIcon: ImageView? = null
    private var driverArrowIcon: ImageView? = null
    private var firArrowIcon: ImageView? = null
    private var isFirstLoad: Boolean = true
    /**
     * garageId and garageEmail are filled by a successful searchGarage or by
     * AddNewGarageActivity's result. The submit click needs both to take the garage path.
     * garageState and garageCity hold the last search's typed text.
     */
    private var garageId: String? = null
    private var garageName: String? = null
    private var garageEmail: String? = null
    /**
     * Set only from the mobilenumber intent extra. A non-empty value marks garage mode, is
     * required by the garage search and affects menu visibility.
     */
    private var mobileNumber: String? = null
    private var garageState: String? = null
    private var garageCity: String? = null
    /**
     * Assigned only in showGarageSearchDialog. garageLauncher's callback dismisses it, which is
     * only reachable after the dialog exists, because the launch starts from a button inside it.
     */
    private lateinit var garageSearchDialog: AlertDialog

    /**
     * Registered in a property initializer, so registration happens while the activity is
     * constructed, before it starts, as the Activity Result API requires. Only RESULT_OK is
     * handled. If the result carries no data, the id, name and email all become null.
     */
    private val garageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                garageSearchDialog.dismiss()
                garageId = result.data?.getStringExtra("garageId")
                garageName = result.data?.getStringExtra("garageName")
                garageEmail = result.data?.getStringExtra("garageEmail")
                // These views live in the activity layout, not in the search dialog, so the chosen
                // garage stays visible after the dialog closes.
                findViewById<TextView>(GarageViewIds.garageNameText).setText(garageName)
                findViewById<TextView>(GarageViewIds.garageEmailText).setText(garageEmail)
            }
        }


    /**
     * Empties the four registration parts and the mobile number and leaves already-empty fields as
     * they are. It does not touch the policy number, radios or sections, so each caller clears
     * policyNumberView itself.
     */
    private fun clearInputFields() {
        // policy details
        if (regStateInput!!.text.toString().length != 0)
            regStateInput!!.setText("")
        if (regRtoInput!!.text.toString().length != 0)
            regRtoInput!!.setText("")
        if (regSeriesInput!!.text.toString().length != 0)
            regSeriesInput!!.setText("")
        if (regNumberInput!!.text.toString().length != 0)
            regNumberInput!!.setText("")

        // user's mobile details
        if (mobileInput!!.text.toString().length != 0)
            mobileInput!!.setText("")

    }

    /**
     * Rebuilds the loss, driver and FIR objects from the form and returns the validator's verdict.
     * The submit click treats true as a validation failure. Because the objects are new on every
     * call, nothing from an earlier attempt carries over.
     */
    private fun buildSubmitRequest(): Boolean {
        val claimValidator = ClaimValidator(this)

        // The owner phone text is written into policyInfo's mobile-number field before validation.
        // It is skipped when policyInfo is null.
        policyInfo?.setMobileNumber(ownerPhoneInput!!.text.toString())


        claimRequest = AccidentDetails()
        // The date view holds dd/MM/yyyy from onDateSet and the time view HH:mm from onTimeSet.
        // Both are empty strings if never picked.
        claimRequest!!.setLossDate(lossDateView!!.text.toString())
        claimRequest!!.setLossTime(lossTimeView!!.text.toString())
        claimRequest!!.setState(selectedState)
        claimRequest!!.setCity(selectedCity)
        claimRequest!!.setLossPlace(lossPlaceInput!!.text.toString())
        // The text of the view bound to R.id.et_citylocated is stored as the damage details.
        claimRequest!!.setDamageDetails(lossCityInput!!.text.toString())
        claimRequest!!.setLossDescription(lossDescriptionInput!!.text.toString())
        vehicleInfo = DriverInfo()
        vehicleInfo!!.setDriverName(driverNameInput!!.text.toString())
        vehicleInfo!!.setRelation(relation)
        vehicleInfo!!.setGender(gender)
        driverInfo = PoliceReport()
        driverInfo!!.setReportedToPolice(accidentAnswer)
        // driverPhoneInput is bound to R.id.et_driver_ph_no and visible only while Yes is checked.
        // Its text is read as the police station name even while it is hidden.
        driverInfo!!.setPoliceStationName(driverPhoneInput!!.text.toString())
        return claimValidator.validateClaim(
            policyInfo,
            claimRequest,
            vehicleInfo,
            driverInfo,
            responseModel
        )
    }

    /**
     * Wraps the file in a ClaimFile named after its last path segment, with its absolute path. It
     * appends that to the shared documents list and returns the same list object. A null file
     * throws at the file!! dereference.
     */
    private fun addDocument(file: File?): MutableList<ClaimFile?>? {
        val doc = ClaimFile()
        val documentFile = File(file.toString())
        doc.setName(documentFile.getName())
        doc.setPath(file!!.getAbsolutePath())
        documents.add(doc)

        return documents
    }

    /**
     * Reads the policy number, the four registration parts, the ownership type and the mobile
     * number into a new PolicyDetails. It stores it in the policyDetails field as well as
     * returning it, and both claim builders later read that field.
     */
    private fun collectPolicyDetails(): PolicyDetails {
        policyDetails = PolicyDetails()
        policyDetails!!.setPolicyNumber(policyNumberView!!.text.toString())
        policyDetails!!.setVehicleRegPart1(regStateInput!!.text.toString())
        policyDetails!!.setVehicleRegPart2(regRtoInput!!.text.toString())
        policyDetails!!.setVehicleRegPart3(regSeriesInput!!.text.toString())
        policyDetails!!.setVehicleRegPart4(regNumberInput!!.text.toString())
        // While no registration radio has been checked, ownershipType is null and takes the policy
        // number text. Once set, it keeps that value for later calls until a radio overwrites it.
        if (ownershipType == null) ownershipType = policyNumberView!!.text.toString()
        policyDetails!!.setOwnershipType(ownershipType)
        policyDetails!!.setMobileNumber(mobileInput!!.text.toString())
        return policyDetails!!
    }

    /**
     * Sends the claim through the garage path. It uses the same six objects as the XML submit, but
     * the builder gets false as its last argument and produces its payload from
     * getNonCashlessRequest with the garage code and dealer mail id.
     */
    fun submitGarageIntimation(garageCode: String, dealerMailId: String) {
        val builder = ClaimRequestBuilder(
            this, responseModel, policyDetails, policyInfo,
            claimRequest, vehicleInfo, driverInfo, false
        )
        val claimXml = builder.getNonCashlessRequest(garageCode, dealerMailId)
        // The payload is posted as application/json, unlike the XML submit.
        val body = RequestBody.create(MediaType.parse("application/json"), claimXml)
        Log.e("TAG", "JSON===>" + claimXml)
        val apiService: APIInterface? =
            ApiClient.getInstance().createScalarApi(this, true)
        val call = apiService!!.nonCashlessClaimIntimation(body)
        call.enqueue(object : Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {
                // This path uses ProgressHelper instead of progressDialog, so both callbacks hide
                // it.
                ProgressHelper.getInstance().hideProgress(this@ClaimIntimationActiviy)
                Toast.makeText(getApplicationContext(), t.message, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(call: Call<String?>, stringResponse: Response<String?>) {
                ProgressHelper.getInstance().hideProgress(this@ClaimIntimationActiviy)
                Log.e("TAG", "Response===>" + stringResponse.body())
                if (stringResponse.isSuccessful) {
                    // Only a "_Status" of "Approved" counts as accepted. Any other value,
                    // including an absent one, is shown as an alert using its string form.
                    val jsonHelper = JsonFieldReader(stringResponse.body())
                    val statuscode = jsonHelper.get("_Status")
                    if (statuscode == "Approved") {
                        val claimNo = jsonHelper.get("_claimNumber")
                        val dialog = AlertDialog.Builder(this@ClaimIntimationActiviy)
                            .create()
                        dialog.setTitle(getString(R.string.claim_received_title))
                        dialog.setCancelable(false)
                        dialog.setMessage("Claim Number : " + claimNo)
                        dialog.setIcon(R.mipmap.ic_ubcchecked)
                        // OK clears the policy number and the registration and mobile fields, then
                        // calls logout with "OtpToken" and 0. The XML path calls exitAfterLogout
                        // instead.
                        dialog.setButton(
                            "OK"
                        ) { dialogInterface: DialogInterface?, _: Int ->
                            policyNumberView!!.setText("")
                            clearInputFields()
                            val objLogoutHelper = LogoutHelper(this@ClaimIntimationActiviy)
                            objLogoutHelper.logout("OtpToken", 0)
                            dialogInterface!!.dismiss()
                        }
                        // Adds the neutral sheet button before show, because addSheetButton
                        // attaches its click handler in the dialog's show listener.
                        addSheetButton(dialog, claimNo?.toString())
                        dialog.show()
                    } else {
                        DialogHelper.getInstance()
                            .showAlert(this@ClaimIntimationActiviy, statuscode.toString())
                    }
                } else {
                    // A non-2xx reply shows the HTTP status message as a long toast.
                    Toast.makeText(getApplicationContext(), stringResponse.message(), Toast.LENGTH_LONG)
                        .show()
                }
            }
        })


    }

    /**
     * Opens the detail area after a successful search. It checks the registration for permanent
     * vehicles, collapses and titles the four sections, wires the header toggles, prefills the
     * policy section and binds every input the submit reads. Repeated searches call it again, and
     * each setOn…Listener call replaces the previous handler.
     */
    private fun showDetailsSections() {
        // With a permanent registration the entered number must match the policy's
        if (permanentRadio!!.isChecked()) {
            // Example: parts "MH", "12", "AB" and "1234" join to "MH12AB1234". A policy
            // registration of "MH-12-AB-1234" loses its dashes and matches, ignoring case.
            // Temporary registrations skip this check.
            val enteredRegNo = regStateInput!!.text.toString() + regRtoInput!!.text.toString() +
                    regSeriesInput!!.text.toString() + regNumberInput!!.text
            val policyRegNo = policyInfo?.getRegistrationNumber()?.replace("-", "")
            // If policyInfo or its registration number is null, policyRegNo is null and the compare
            // fails, so a permanent registration cannot proceed.
            if (!enteredRegNo.equals(policyRegNo, ignoreCase = true)) {
                DialogHelper.getInstance().showAlert(
                    this,
                    "The vehicle registration number does not match with policy details. Please enter correct registration number."
                )
                return
            }
        }

        // The detail area is hidden in onCreate and by the cancel button. This makes it visible
        // again.
        if (detailsLayout!!.visibility == View.GONE) detailsLayout!!.visibility = View.VISIBLE

        // Collapse all sections initially
        firSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0)
        policySection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0)
        vehicleSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0)
        driverSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0)

        // Each header layout contains a txtHeader text view and an expand_icon image, looked up
        // inside that header.
        policyHeader!!.findViewById<TextView>(R.id.txtHeader).text =
            "Policy Details"
        vehicleHeader!!.findViewById<TextView>(R.id.txtHeader).text =
            "Loss Details(Detail Area)"
        driverHeader!!.findViewById<TextView>(R.id.txtHeader).text =
            "Driver Details"
        firHeader!!.findViewById<TextView>(R.id.txtHeader).text = "FIR Details"

        policyArrowIcon = policyHeader!!.findViewById<ImageView>(R.id.expand_icon)
        // Set click listeners for section headers
        policyHeader!!.setOnClickListener(View.OnClickListener { v: View? ->
            if (policySection!!.height == 0) {
                policyArrowIcon?.setImageResource(R.drawable.ic_arrow_drop_down)
                policySection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            } else {
                policyArrowIcon?.setImageResource(R.drawable.ic_arrow_right)
                policySection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0)
            }
        })

        vehicleArrowIcon = vehicleHeader!!.findViewById<ImageView>(R.id.expand_icon)
        vehicleHeader!!.setOnClickListener(View.OnClickListener { v: View? ->
            if (vehicleSection!!.height == 0) {
                vehicleArrowIcon?.setImageResource(R.drawable.ic_arrow_drop_down)
                vehicleSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            } else {
                vehicleArrowIcon?.setImageResource(R.drawable.ic_arrow_right)
                vehicleSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0)
            }
        })


        driverArrowIcon = driverHeader!!.findViewById<ImageView>(R.id.expand_icon)
        driverHeader!!.setOnClickListener(View.OnClickListener { v: View? ->
            if (driverSection!!.height == 0) {
                driverArrowIcon?.setImageResource(R.drawable.ic_arrow_drop_down)
                driverSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            } else {

                driverArrowIcon?.setImageResource(R.drawable.ic_arrow_right)
                driverSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0)
            }
        })

        firArrowIcon = firHeader!!.findViewById<ImageView>(R.id.expand_icon)
        firHeader!!.setOnClickListener(View.OnClickListener { v: View? ->
            if (firSection!!.height == 0) {
                firArrowIcon?.setImageResource(R.drawable.ic_arrow_drop_down)
                firSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            } else {

                firArrowIcon?.setImageResource(R.drawable.ic_arrow_right)
                firSection!!.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, 0)
            }
        })

        // Policy Details section setup
        vehicleRegDisplay = policySection!!.findViewById<EditText>(R.id.et_regenno_details)

        policyNumberInput = policySection!!.findViewById<EditText>(R.id.et_policyno_details)

        ownerNameInput = policySection!!.findViewById<EditText>(R.id.et_ownername_details)

        ownerAddressInput = policySection!!.findViewById<EditText>(R.id.et_address_details)

        vehicleRegInput = policySection!!.findViewById<EditText>(R.id.et_regno)

        ownerPhoneInput = policySection!!.findViewById<EditText>(R.id.et_ph_no_details)

        // Each view takes the policyInfo getter named beside it. When policyInfo is null, every
        // view is set to null.
        vehicleRegDisplay?.setText(policyInfo?.getRegistrationNumber())

        policyNumberInput?.setText(policyInfo?.getPolicyNumber())

        ownerNameInput?.setText(policyInfo?.getCustomerName())

        ownerAddressInput?.setText(policyInfo?.getModelName())

        vehicleRegInput?.setText(policyInfo?.getEngineNumber())


        // Example: "91-12345" becomes "12345". A null number stays null, because its string form
        // "null" lacks the prefix. replace removes every occurrence of "91-", not only a leading
        // one.
        val policyContactNo = policyInfo?.getMobileNumber()
        ownerPhoneInput?.setText(
            if (policyContactNo.toString().contains("91-")) policyContactNo
                ?.replace("91-", "")
            else
                policyContactNo
        )

        // Loss Details section setup
        lossDateView = vehicleSection!!.findViewById<TextView?>(R.id.et_lossdate)
        // The picker is a framework DialogFragment shown with getFragmentManager() under the tag
        // "datepicker". The chosen date reaches lossDateView through onDateSet.
        lossDateView?.setOnClickListener(View.OnClickListener { v: View? ->
            val datePickerFragment: DialogFragment = DatePickerFragment.newInstance(this)
            datePickerFragment.show(getFragmentManager(), "datepicker")
        })

        lossTimeView = vehicleSection!!.findViewById<TextView?>(R.id.et_losstime)
        lossTimeView?.setOnClickListener(View.OnClickListener { v: View? ->
            val timePickerFragment: DialogFragment = TimePickerFragment.newInstance(this)
            timePickerFragment.show(getFragmentManager(), "timepicker")
        })

        stateInput = vehicleSection!!.findViewById<AutoCompleteTextView?>(R.id.sp_states)
        // Suggestions appear only after two characters are typed.
        stateInput?.threshold = 2

        cityInput = vehicleSection!!.findViewById<AutoCompleteTextView?>(R.id.sp_city)
        cityInput?.threshold = 2

        stateCityRepository =
            StateCityList(this)
        // The !! throws if the repository has no state list. An empty list leaves the autocomplete
        // without an adapter.
        val states = stateCityRepository!!.states!!
        if (states!!.size > 0) {
            val stateNames = stateCityRepository!!.states
            stateAdapter = ArrayAdapter<State>(
                this,
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                stateNames!!
            )
            stateInput?.setAdapter<ArrayAdapter<*>?>(stateAdapter)
        }

        // Picking a state records it and swaps the city suggestions for that state's cities.
        stateInput?.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, l: Long ->
            selectedState = adapterView!!.getItemAtPosition(position) as State
            val map = stateCityRepository!!.citiesByStateId!!
            // Walks every key instead of looking one up. When a key equals the picked state's id
            // as Int, the city autocomplete gets that state's list. With no match, the previous
            // city adapter stays.
            for (stateId in map.keys) {
                println(stateId)
                if (stateId == selectedState?.getId()?.toInt()) {
                    val cities = map.get(stateId)
                    cityAdapter = ArrayAdapter<Any?>(
                        this,
                        android.R.layout.simple_list_item_activated_1,
                        android.R.id.text1,
                        cities!!
                    )
                    cityInput?.setAdapter<ArrayAdapter<*>?>(cityAdapter)
                }
            }
        }

        cityInput?.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, id: Long ->
            selectedCity = adapterView!!.getItemAtPosition(position) as City
        })


        lossPlaceInput = vehicleSection!!.findViewById<EditText?>(R.id.et_placeofloss)

        lossDescriptionInput = vehicleSection!!.findViewById<EditText?>(R.id.et_lossdesp)

        lossCityInput = vehicleSection!!.findViewById<EditText?>(R.id.et_citylocated)


        driverNameInput = driverSection!!.findViewById<EditText?>(R.id.et_driver_name)

        maleRadio = driverSection!!.findViewById<RadioButton?>(R.id.rb_male)
        // Only check events set gender, so an uncheck leaves the last checked value in place.
        maleRadio?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { radioButton1: CompoundButton?, b: Boolean ->
            if (b) gender = "Male"
        })

        femaleRadio = driverSection!!.findViewById<RadioButton?>(R.id.rb_female)
        femaleRadio?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { radioButton12: CompoundButton?, b1: Boolean ->
            if (b1) gender = "Female"
        })

        val spinner = driverSection!!.findViewById<Spinner>(R.id.sp_relation_to_ownerdriver)
        val relationAdapter = ArrayAdapter<String?>(
            this,
            android.R.layout.simple_list_item_activated_1,
            android.R.id.text1,
            relationOptions
        )
        spinner.setAdapter(relationAdapter)
        // relation is written from the item at the selected position. onNothingSelected leaves it
        // unchanged.
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                relation = parent.getItemAtPosition(position) as String
            }


            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        driverPhoneInput = firSection!!.findViewById<EditText?>(R.id.et_driver_ph_no)
        // Hidden until Yes is checked. No hides it again.
        driverPhoneInput?.setVisibility(View.GONE)

        yesRadio = firSection!!.findViewById<RadioButton?>(R.id.rb_yes)
        yesRadio?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { radioButton: CompoundButton?, b: Boolean ->
            if (b) {
                accidentAnswer = "Yes"
                driverPhoneInput?.setVisibility(View.VISIBLE)
            }
        })

        noRadio = firSection!!.findViewById<RadioButton?>(R.id.rb_no)
        noRadio?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { radioButton: CompoundButton?, b: Boolean ->
            if (b) {
                accidentAnswer = "No"
                driverPhoneInput?.setVisibility(View.GONE)
            }
        })

        submitButton = firSection!!.findViewById<Button?>(R.id.btn_submit)
        // Submit builds and validates the claim, then picks the destination from the garage
        // fields.
        submitButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                isSubmitAttempt = true
                var hasValidationError = false
                // hasValidationError starts false, so it ends equal to buildSubmitRequest's
                // result.
                hasValidationError = hasValidationError || buildSubmitRequest()
                if (!hasValidationError) {
                    // Without a garage ID or garage email the claim goes to the XML endpoint
                    // below. Once a garage has been picked, from the search or from
                    // AddNewGarageActivity, it goes through submitGarageIntimation instead.
                    if (TextUtils.isEmpty(garageId) || TextUtils.isEmpty(garageEmail)) {
                        // A failure while configuring or showing the progress dialog only prints
                        // its trace, and the submit still goes ahead.
                        try {
                            progressDialog!!.setMax(100)
                            progressDialog!!.setCancelable(false)
                            progressDialog!!.setCanceledOnTouchOutside(false)
                            progressDialog!!.setMessage("Please wait...")
                            progressDialog!!.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The session timeout check runs before the request is built, as it does
                        // before the policy search.
                        CryptoUtils.checkSessionTimeout(this@ClaimIntimationActiviy)
                        val apiService = ApiClient.getInstance()
                            .createScalarApi(this@ClaimIntimationActiviy, false)
                        // Builds the XML claim with true as the builder's last argument, from the
                        // same six objects the garage path uses.
                        val builder = ClaimRequestBuilder(
                            this@ClaimIntimationActiviy,
                            responseModel,
                            policyDetails,
                            policyInfo,
                            claimRequest,
                            vehicleInfo,
                            driverInfo,
                            true
                        )
                        val claimXml = builder.getRequest()
                        val body = RequestBody.create(MediaType.parse("application/xml"), claimXml)
                        Log.e("claimintimation", claimXml)
                        // This blocks a second tap while the request is in flight.
                        // handleResponse and handleError make the button clickable again,
                        // but only when isSubmitAttempt is set.
                        submitButton!!.isClickable = false
                        // Both callbacks only report to ClaimDeviceLogger, as the policy search
                        // does, under "AND_MotorClaimsIntimate". Neither one re-enables the button
                        // or dismisses the progress dialog.
                        val call = apiService!!.submitPoliceDetailsEDW(body)
                        call.enqueue(object : Callback<String?> {
                            override fun onFailure(call: Call<String?>, t: Throwable) {
                                ClaimDeviceLogger(
                                    this@ClaimIntimationActiviy,
                                    this@ClaimIntimationActiviy
                                )
                                    .sendNonCashLessLog(
                                        "",
                                        userId,
                                        "AND_MotorClaimsIntimate",
                                        0,
                                        call.request().url().toString(),
                                        claimXml,
                                        null,
                                        t
                                    )

                                // Only an IOException produces a toast. Other failures are logged
                                // without any message on screen.
                                if (t is IOException) {
                                    Toast.makeText(
                                        this@ClaimIntimationActiviy,
                                        "Please check your internet connection",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }

                            override fun onResponse(
                                call: Call<String?>,
                                response: Response<String?>
                            ) {
                                Log.e("claimintimationre", response.body().toString())
                                ClaimDeviceLogger(
                                    this@ClaimIntimationActiviy,
                                    this@ClaimIntimationActiviy
                                )
                                    .sendNonCashLessLog(
                                        "",
                                        userId,
                                        "AND_MotorClaimsIntimate",
                                        1,
                                        call.request().url().toString(),
                                        claimXml,
                                        response,
                                        null
                                    )
                            }
                        })
                    } else {
                        // Both values were checked non-empty just above, so the !! cannot throw
                        // here.
                        submitGarageIntimation(garageId!!, garageEmail!!)
                    }
                }
            }
        })
    }

    /**
     * Adds the file to the shared list and builds a new adapter over the whole list each time, so
     * the grid always shows every document added so far.
     */
    private fun showDocuments(file: File?) {
        val docList =
            addDocument(file) as MutableList<ClaimFile?>?
        documentAdapter = ClaimFileAdapter(this, docList!! as List<ClaimFile>)
        documentGrid!!.setAdapter(documentAdapter)
        documentAdapter?.notifyDataSetChanged()
    }


    /**
     * Passes the documents directory held in documentFile, not a single picked file, to
     * showDocuments.
     */
    override fun onDocumentSaved() {
        showDocuments(documentFile)
    }


    /**
     * On a submit attempt it also saves the session time and makes the submit button clickable
     * again. Both branches show the Throwable's message, which may be null.
     */
    override fun handleError(t: Throwable?) {
        if (isSubmitAttempt) {
            CryptoUtils.saveSessionTime(this)
            DialogHelper.getInstance().showAlert(this, t?.message)
            submitButton!!.isClickable = true
        } else DialogHelper.getInstance().showAlert(this, t?.message)
        // The progress dialog is dismissed whichever flow failed.
        progressDialog!!.dismiss()
    }

    /**
     * Posts the garage search as JSON. Success fills the garage fields and closes the dialog
     * passed in. Not found reveals the add-garage button in dialogView. Any other HTTP error shows
     * only the status message.
     */
    fun searchGarage(
        findGarageRequestModel: FindGarageRequestModel,
        dialogView: View,
        garageSearchDialog: AlertDialog
    ) {
        val gson = Gson()
        // Gson serializes the request model's fields into the JSON body.
        val claimXml = gson.toJson(findGarageRequestModel)
        val body = RequestBody.create(MediaType.parse("application/json"), claimXml)
        val apiService: APIInterface? =
            ApiClient.getInstance().createScalarApi(this, true)
        val call = apiService!!.findNonCashlessGarage(body)
        call.enqueue(object : Callback<String?> {
            override fun onFailure(call: Call<String?>, t: Throwable) {
                ProgressHelper.getInstance().hideProgress(this@ClaimIntimationActiviy)
                Toast.makeText(getApplicationContext(), t.message, Toast.LENGTH_LONG).show()
                Log.e("TAG", t.message.toString())
            }

            override fun onResponse(call: Call<String?>, stringResponse: Response<String?>) {
                ProgressHelper.getInstance().hideProgress(this@ClaimIntimationActiviy)

                if (stringResponse.isSuccessful) {
                    val jsonHelper = JsonFieldReader(stringResponse.body())
                    // The "StatusRemark" value is itself a JSON string, so it is parsed a second
                    // time to reach the garage fields.
                    val statusRemarkValue = jsonHelper.get("StatusRemark")

                    val garageJson = JsonFieldReader(statusRemarkValue.toString())

                    val garageCode = garageJson.get("GarageID")


                    // Treats a GarageID whose string form is "null" or empty as not found.
                    if (garageCode.toString() == "null" || TextUtils.isEmpty(
                            garageCode.toString()
                        )
                    ) {
                        dialogView.findViewById<TextView?>(GarageViewIds.errorText)!!.visibility = View.VISIBLE
                        dialogView.findViewById<Button?>(GarageViewIds.addGarageButton)!!.visibility = View.VISIBLE
                        dialogView.findViewById<TextView?>(GarageViewIds.errorText)!!
                            .setText("The enter garage details garage not found, Please new add Garage")
                    } else {
                        // Stores the found garage id in the "demopref" preferences under
                        // USER_GARAGE_ID, in addition to the field.
                        garageId = garageJson.getString("GarageID")


                        // Get SharedPreferences
                        val prefs =
                            getSharedPreferences("demopref", MODE_PRIVATE)
                        prefs.edit().putString("USER_GARAGE_ID", garageId).apply()

                        garageId = garageJson.getString("GarageID")
                        val foundGarageName = garageJson.getString("GarageName")
                        garageEmail = garageJson.getString("GarageEmail")

                        // Fills the garage views in the activity layout, then closes the dialog
                        // passed in as a parameter, which shadows the field of the same name.
                        findViewById<TextView>(GarageViewIds.garageNameText)!!.setText(foundGarageName)
                        findViewById<TextView?>(GarageViewIds.garageEmailText)!!.setText(
                            garageEmail
                        )
                        Log.e("TAG", "SucessFul Response...." + garageId)
                        garageSearchDialog.dismiss()
                    }
                } else {
                    // On a non-2xx reply only the error text appears. The add-garage button stays
                    // as it was.
                    dialogView.findViewById<TextView?>(GarageViewIds.errorText)!!.visibility = View.VISIBLE
                    dialogView.findViewById<TextView?>(GarageViewIds.errorText)!!
                        .setText(stringResponse.message())
                }
            }
        })
    }


    /** The "Claim received" dialog's button that opens the claim's intimation sheet; the dialog stays for its OK. */
    private fun addSheetButton(dialog: AlertDialog, claimNo: String?) {
        // The listener given here is empty. The real one is set on show, because getButton only
        // returns the button once the dialog is shown. Setting it directly on the button view
        // bypasses the automatic dismiss.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.view_intimation_sheet)) { _, _ -> }
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                startActivity(Intent(this, ViewClaimIntimationActivity::class.java).putExtra("Claim_No", claimNo))
            }
        }
    }

    /**
     * Handles results for both flows. On a submit attempt it parses a ClaimResponse and shows the
     * claim dialog or the server's message. On a search it parses RegistrationDetails and opens
     * the sections. Exceptions inside either branch are caught and printed.
     */
    override fun handleResponse(response: Response<String?>?) {
        if (isSubmitAttempt) {
            submitButton!!.isClickable = true
            CryptoUtils.saveSessionTime(this)
            try {
                if(response!=null && response.isSuccessful){
                    val claimResponse = ClaimResponse(response.body().toString())
                    // A claim is accepted only when statusType is "Success" and statusCode is "1".
                    // Each of the two else branches below shows statusMessage.
                    if (claimResponse.statusType == "Success") if (claimResponse.statusCode == "1") {
                        claimNumber = claimResponse.claimNumber
                        progressDialog!!.dismiss()
                        val dialog = AlertDialog.Builder(this).create()
                        dialog.setTitle(getString(R.string.claim_received_title))
                        dialog.setCancelable(false)
                        dialog.setMessage("Claim Number : " + claimNumber)
                        dialog.setIcon(R.mipmap.ic_ubcchecked)
                        dialog.setButton(
                            "OK"
                        ) { dialogInterface: DialogInterface?, _: Int ->
                            dialogInterface!!.dismiss()
                            policyNumberView!!.setText("")
                            clearInputFields()
                            Log.d("OTPToken123", "onClick: ")
                            val objLogoutHelper =
                                LogoutHelper(
                                    this@ClaimIntimationActiviy
                                )
                            // Unlike the garage path, OK here calls exitAfterLogout with
                            // "OtpToken" and 0.
                            objLogoutHelper.exitAfterLogout("OtpToken", 0)
                        }
                        addSheetButton(dialog, claimNumber)
                        dialog.show()
                    } else {
                        progressDialog!!.dismiss()
                        DialogHelper.getInstance().showAlert(this, claimResponse.statusMessage)
                    }
                    else {
                        progressDialog!!.dismiss()
                        DialogHelper.getInstance().showAlert(this, claimResponse.statusMessage)
                    }
                }else{
                    // A null response after an earlier accepted claim shows that claim number
                    // again. Its OK finishes the activity instead of logging out.
                    if(response == null && !TextUtils.isEmpty(claimNumber)){
                        progressDialog!!.dismiss()
                        val dialog = AlertDialog.Builder(this).create()
                        dialog.setTitle(getString(R.string.claim_received_title))
                        dialog.setCancelable(false)
                        dialog.setMessage("Claim Number : " + claimNumber)
                        dialog.setIcon(R.mipmap.ic_ubcchecked)
                        dialog.setButton("OK") { dialogInterface: DialogInterface?, _: Int ->
                            policyNumberView!!.setText("")
                            clearInputFields()
                            dialogInterface!!.dismiss()
                            finish()
                        }
                        addSheetButton(dialog, claimNumber)
                        dialog.show()
                    }
                    else{
                        // Any other unsuccessful or null response only closes the progress dialog,
                        // without a message.
                        progressDialog!!.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Search branch: the session time is saved before parsing.
            CryptoUtils.saveSessionTime(this)
            try {
                // A null response throws at the !!. The catch prints the trace, and the progress
                // dialog is still dismissed below.
                if (response!!.isSuccessful) {
                    responseModel = RegistrationDetails(response.body().toString())
                    policyInfo = responseModel!!.info
                    // The sections open only when the parsed details carry policy info.
                    if (policyInfo != null) showDetailsSections()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            progressDialog!!.dismiss()
        }
    }

    /**
     * Builds and shows the non-cancelable garage search dialog. It can close only through a
     * successful search or a garage returned by AddNewGarageActivity. Its state and city
     * suggestions use their own StateCityList and adapters, separate from the loss section's.
     */
    fun showGarageSearchDialog(mobileNo: String) {
        var cityArrayAdapter: ArrayAdapter<*>? = null
        var stateAndCity: State? = null
        var pickedCity: City? = null
        val builder = AlertDialog.Builder(this)
        val inflater = getLayoutInflater()
        val dialogView = inflater.inflate(R.layout.garage_search_popup, null)
        var stateinput: AutoCompleteTextView? = null
        var cityinput: AutoCompleteTextView? = null


        stateinput = dialogView.findViewById<AutoCompleteTextView?>(GarageViewIds.stateInput)
        stateinput?.threshold = 2

        cityinput = dialogView.findViewById<AutoCompleteTextView?>(GarageViewIds.cityInput)
        cityinput?.threshold = 2

        var stateCityList: StateCityList? = null

        stateCityList =
            StateCityList(this)
        // The !! throws if the list is null. An empty list leaves the state field without
        // suggestions.
        val states = stateCityList.states
        if (states!!.size > 0) {
            val stateArrayAdapter = ArrayAdapter<State>(
                this,
                android.R.layout.simple_list_item_activated_1,
                android.R.id.text1,
                stateCityList.states!!
            )
            stateinput = dialogView.findViewById<AutoCompleteTextView?>(GarageViewIds.stateInput)
            stateinput?.setAdapter<ArrayAdapter<*>?>(stateArrayAdapter)
        }

        stateinput = dialogView.findViewById<AutoCompleteTextView?>(GarageViewIds.stateInput)
        // Picking a state swaps in that state's cities, using the same id comparison as the loss
        // section.
        stateinput?.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, l: Long ->
            stateAndCity = adapterView!!.getItemAtPosition(position) as State
            val map = stateCityList!!.citiesByStateId
            for (stateId in map.keys) {
                println(stateId)
                if (stateId == stateAndCity?.getId()?.toInt()) {
                    val cities = map.get(stateId)
                    cityArrayAdapter = ArrayAdapter<Any?>(
                        this,
                        android.R.layout.simple_list_item_activated_1,
                        android.R.id.text1,
                        cities!!
                    )
                    cityinput = dialogView.findViewById<AutoCompleteTextView?>(GarageViewIds.cityInput)
                    cityinput?.setAdapter<ArrayAdapter<*>?>(cityArrayAdapter)
                }
            }
        }

        cityinput = dialogView.findViewById<AutoCompleteTextView?>(GarageViewIds.cityInput)
        cityinput?.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, id: Long ->
            pickedCity = adapterView!!.getItemAtPosition(position) as City
        })



        // The mobile field in the dialog shows the parameter, while the search and add buttons use
        // the mobileNumber field.
        dialogView.findViewById<EditText>(R.id.garageMobileNumberET).setText(mobileNo)
        builder.setView(dialogView)
        builder.setIcon(R.mipmap.ic_ubcfallen)
        builder.setCancelable(false)

        garageSearchDialog = builder.create()

        // Opens AddNewGarageActivity through garageLauncher, passing the mobile number and the
        // last searched state and city. Before any search, those two extras are null.
        dialogView.findViewById<Button>(GarageViewIds.addGarageButton).setOnClickListener { v: View? ->
            val intent = Intent(
                this,
                AddNewGarageActivity::class.java
            )
            intent.putExtra("mobilenumber", mobileNumber)
            intent.putExtra("Garagestate", garageState)
            intent.putExtra("Garagecity", garageCity)
            garageLauncher.launch(intent)
        }

        // The search reads the typed state and city text, not picked items. It needs all three
        // values non-empty and otherwise shows "All Field Mandatory".
        dialogView.findViewById<Button>(GarageViewIds.searchButton)
            .setOnClickListener { v: View? ->
                garageState = dialogView.findViewById<AutoCompleteTextView>(GarageViewIds.stateInput)
                    .getText().toString()
                garageCity = dialogView.findViewById<AutoCompleteTextView>(GarageViewIds.cityInput)
                    .getText().toString()
                dialogView.findViewById<TextView>(GarageViewIds.errorText).setVisibility(View.GONE)
                if (!TextUtils.isEmpty(garageState) && !TextUtils.isEmpty(garageCity) && !TextUtils.isEmpty(
                        mobileNumber
                    )
                ) {
                    val findGarageRequestModel = FindGarageRequestModel(
                        garageState!!, garageCity!!,
                        mobileNumber!!
                    )
                    searchGarage(
                        findGarageRequestModel,
                        dialogView,
                        garageSearchDialog
                    )
                } else {
                    dialogView.findViewById<TextView>(GarageViewIds.errorText).setVisibility(View.VISIBLE)
                    dialogView.findViewById<TextView>(GarageViewIds.errorText).setText("All Field Mandatory")
                }
            }
        garageSearchDialog.setTitle("Search Garage Details")
        garageSearchDialog.show()
    }


    /**
     * Handles only request code 200 with RESULT_OK. Each guard below returns silently, so a
     * missing path, missing file or missing documents directory adds nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                if (documentPath == null) return
                if (documentPath!!.getAbsolutePath() == null) return

                val selectedFile = File(documentPath!!.getAbsolutePath())
                if (!selectedFile.exists()) return

                // Compresses the picked file, passing 30 to the compressor, and shows the
                // compressed copy.
                val compressedFile = fileCompressor!!.compress(selectedFile, 30)
                if (compressedFile.getAbsolutePath() == null) return

                if (documentFile == null) return

                if (documentFile!!.listFiles() != null) showDocuments(compressedFile)
            }
        }
    }

    /**
     * Binds the policy search form, reads the stored user id and wires the registration radios,
     * cancel and search. It also captures the four section views and, when a mobile number extra
     * is present, enters garage mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_claim_intimation)
        val actionBar: ActionBar? = supportActionBar

        // Initialize image compressor
        if (fileCompressor == null) fileCompressor = FileCompressor(this)

        // This local view is R.id.policy_tab, the search form. The policySection field is assigned
        // further down from R.id.policy_section.
        val policySection = findViewById<View>(R.id.policy_tab)
        policyTypeGroup =
            policySection.findViewById<RadioGroup>(R.id.permanent_temporary_group)
        policyNumberView = policySection.findViewById<EditText?>(R.id.et_policyno)
        // The four registration parts are read from the views with ids et_regenno, et_ownername,
        // et_address and et_ph_no.
        regStateInput = policySection.findViewById<EditText?>(R.id.et_regenno)
        regRtoInput = policySection.findViewById<EditText?>(R.id.et_ownername)
        regSeriesInput = policySection.findViewById<EditText?>(R.id.et_address)
        regNumberInput = policySection.findViewById<EditText?>(R.id.et_ph_no)
        mobileInput = policySection.findViewById<EditText?>(R.id.et_mobile_no)
        var preferences = getSharedPreferences("demopref", MODE_PRIVATE)
        // Decrypts the stored "userid" preference, using an empty string when it is absent.
        userId = CryptoUtils.decryptString(preferences.getString("userid", ""), this)
        progressDialog = ProgressDialog(this)
        permanentRadio = policySection.findViewById<RadioButton>(R.id.rb_permanent)
        // Each radio, when checked, sets the ownership type and permanence and enables the
        // registration inputs.
        permanentRadio?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { radioButton1: CompoundButton?, b: Boolean ->
            if (b) {
                ownershipType = "Permanent"
                isPermanent = true
                setInputsEnabled(true)
            }
        })
        temporaryRadio = policySection.findViewById<RadioButton>(R.id.rb_temporary)
        temporaryRadio?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { radioButton12: CompoundButton?, b1: Boolean ->
            if (b1) {
                ownershipType = "Temporary"
                isPermanent = false
                setInputsEnabled(true)
            }
        })
        detailsLayout = findViewById<LinearLayout?>(R.id.details_section_layout)
        // Hidden until a search succeeds and showDetailsSections runs.
        detailsLayout!!.visibility = View.GONE
        // Cancel clears the form and the radio choice and hides the detail area. Values already
        // held in fields, such as policyInfo and ownershipType, are kept.
        policySection.findViewById<Button>(R.id.btn_cancel).setOnClickListener(View.OnClickListener { v: View? ->
            policyNumberView?.setText("")
            clearInputFields()
            policyTypeGroup?.clearCheck()
            detailsLayout!!.visibility = View.GONE
        })

        val submitButton = policySection.findViewById<Button>(R.id.btn_search)
        submitButton.setOnClickListener(View.OnClickListener {
            // The search flow clears isSubmitAttempt. That routes handleResponse to the
            // registration branch, which fills responseModel and policyInfo.
            isSubmitAttempt = false
            // Besides returning the details, this sets the policyDetails field that the submit
            // builders read later.
            val policyDetails = collectPolicyDetails()
            val claimValidator = ClaimValidator(this@ClaimIntimationActiviy)
            // The search proceeds only when validatePolicy returns false, the same
            // true-means-error convention as validateClaim.
            if (!claimValidator.validatePolicy(
                    policyDetails,
                    temporaryRadio!!.isChecked(),
                    permanentRadio!!.isChecked(),
                    policyTypeGroup!!.getCheckedRadioButtonId(),
                    isPermanent
                )
            ) {
                if ("V".equals("U", ignoreCase = true)) {
                    val policyFetcher =
                        PolicyFetcher()
                    policyInfo = policyFetcher.fetchPolicy(policyNumberView?.text.toString())
                    if (policyInfo == null) {
                        DialogHelper.getInstance()
                            .showAlert(
                                this@ClaimIntimationActiviy,
                                "Policy number not found."
                            )
                        return@OnClickListener
                    }
                    val vehicleNo = policyInfo!!.getRegistrationNumber()
                    documentPathString = Environment.getExternalStorageDirectory()
                        .toString() + "/" + vehicleNo
                    documentFile = File(documentPathString)
                    if (!documentFile!!.exists()) documentFile!!.mkdir()
                    if (policyInfo != null) showDetailsSections()
                    else DialogHelper.getInstance().showAlert(
                        this@ClaimIntimationActiviy,
                        "There is no vehicle registration number mapped to this policy number. Cannot proceed ahead."
                    )
                } else {
                    // runOnUiThread runs the block at once when already on the main thread, as it
                    // is inside this click handler.
                    CryptoUtils.checkSessionTimeout(this@ClaimIntimationActiviy)
                    this@ClaimIntimationActiviy.runOnUiThread(object : Runnable {
                        override fun run() {
                            progressDialog!!.setMax(100)
                            progressDialog!!.setCancelable(false)
                            progressDialog!!.setCanceledOnTouchOutside(false)
                            progressDialog!!.setMessage("Please wait...")
                            progressDialog!!.show()
                        }
                    })


                    // The search goes through createMobileApi, while both claim submits use
                    // createScalarApi.
                    val apiService: APIInterface? =
                        ApiClient.getInstance()
                            .createMobileApi(this@ClaimIntimationActiviy, false)
                    // The policy number is placed between the POLICYNUMBER tags. trim only removes
                    // leading and trailing whitespace, so the inner newlines and indentation are
                    // sent as they are.
                    val value = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                            "<EDW>\n" +
                            "                        <POLICYNUMBER>" + policyDetails.getPolicyNumber() + "</POLICYNUMBER>\n" +
                            "                        </EDW>").trim()

                    val body = RequestBody.create(MediaType.parse("application/xml"), value)
                    val call = apiService!!.getPoliceDetailsEDW(body)
                    call.enqueue(object : Callback<String?> {
                        override fun onFailure(call: Call<String?>, t: Throwable) {

                            // Both outcomes are sent to ClaimDeviceLogger with status 0 for
                            // failure or 1 for response. The logged parts are the request's URL
                            // and the XML body, plus the response or the Throwable.
                            ClaimDeviceLogger(
                                this@ClaimIntimationActiviy,
                                this@ClaimIntimationActiviy
                            )
                                .sendNonCashLessLog(
                                    "",
                                    userId,
                                    "AND_GetPolicyDetailsEDW",
                                    0,
                                    call.request().url().toString(),
                                    value, null, t
                                )
                            if (t is IOException) {
                                Toast.makeText(
                                    this@ClaimIntimationActiviy,
                                    "Please check your internet connection",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                        override fun onResponse(
                            call: Call<String?>,
                            response: Response<String?>
                        ) {
                            ClaimDeviceLogger(
                                this@ClaimIntimationActiviy,
                                this@ClaimIntimationActiviy
                            )
                                .sendNonCashLessLog(
                                    "",
                                    userId,
                                    "AND_GetPolicyDetailsEDW",
                                    1,
                                    call.request().url().toString(),
                                    value,
                                    response,
                                    null
                                )
                        }
                    })
                }
            }
        })
        // These fields are the collapsible sections and headers that showDetailsSections resizes
        // and wires.
        this.policySection = findViewById<View?>(R.id.policy_section)
        policyHeader = findViewById<View?>(R.id.policy_header)
        vehicleSection = findViewById<View?>(R.id.vehicle_loss_section)
        vehicleHeader = findViewById<View?>(R.id.vehicle_loss_header)
        driverSection = findViewById<View?>(R.id.driver_section)
        driverHeader = findViewById<View?>(R.id.driver_header)
        firSection = findViewById<View?>(R.id.fir_section)
        firHeader = findViewById<View?>(R.id.fir_header)

        // Garage mode starts only with a non-empty mobilenumber extra.
        if (intent.extras != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra("mobilenumber"))) {
                mobileNumber = intent.getStringExtra("mobilenumber").toString()
                // Opens the garage search at once, then fills and locks the mobile field, shows
                // the garage table and hides the up button.
                showGarageSearchDialog(mobileNumber!!)
                mobileInput!!.setText(mobileNumber)
                mobileInput!!.setEnabled(false)
                findViewById<TableLayout>(GarageViewIds.garageTable).setVisibility(View.VISIBLE)
                isFirstLoad = false
                actionBar?.setDisplayHomeAsUpEnabled(false)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_vahan, menu)
        // The GS policy item is always hidden. The plain policy item is made visible only outside
        // garage mode and otherwise keeps its state from the menu resource.
        val policyListGS = menu.findItem(R.id.menu_policy_viewGS)
        policyListGS.setVisible(false)

        val policyList = menu.findItem(R.id.menu_policy_view)
        if (TextUtils.isEmpty(mobileNumber)) policyList.setVisible(true)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The month from DatePickerDialog is zero-based, so one is added. Example: day 5 with month
     * index 2 gives "05/03/" followed by the year.
     */
    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
        val dayStr = if (day < 10) ("0" + day) else day.toString()
        val monthNumber = month + 1
        val monthStr = if (monthNumber < 10) ("0" + monthNumber) else monthNumber.toString()
        lossDateView!!.setText(dayStr + "/" + monthStr + "/" + year)
    }

    /**
     * Adds no handling of its own, so every item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Example: hour 9 and minute 5 give "09:05".
     */
    override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
        val formatted = String.format("%02d:%02d", hour, minute)
        lossTimeView!!.setText(formatted)
    }

    // Enables or disables the four policy input fields
    private fun setInputsEnabled(enabled: Boolean) {
        // Both registration radio listeners pass true, so the inputs stay enabled once either type
        // has been chosen.
        regStateInput!!.setEnabled(enabled)
        regRtoInput!!.setEnabled(enabled)
        regSeriesInput!!.setEnabled(enabled)
        regNumberInput!!.setEnabled(enabled)
    }
}

/*
 * Shows one claim's survey screen and routes its buttons. The photo button opens a dialog that
 * picks a survey type and then starts CaptureImage. Confirm and second investigation hand the
 * claim to the host's ClaimConfirmListener, the garage button opens EditGarageFragment for the
 * garage in the claim's salvage record, and the meet button asks GoogleMeetLauncher for a link.
 * The claim comes from newInstance's arguments or from updateClaim. The dialog's state lives in
 * three IntRefs made each time it opens, which handleDialogClick reads and sets.
 */
package app.investigate

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import app.claim.data.SurveyDatabaseHelper
import app.claim.listener.ClaimConfirmListener
import app.claim.model.Claim
import app.claim.model.ClaimType
import app.claims2.GoogleMeetLauncher
import com.minolia.ottobuddy.R
import com.minolia.ottobuddy.view.ui.CaptureImage
import kotlin.jvm.internal.Ref

/**
 * The survey screen of one claim: shows the claim, takes the survey photos (CaptureImage, for the
 * survey type picked in the survey dialog), and hands the claim on to the host: confirm survey
 * (next: the UCD form), second investigation, or the claim's garage to edit; and opens the claim's
 * video call (GoogleMeetLauncher).
 */
class ClaimSurveyFragment : BaseFragment() {
    /**
     * Set in onCreateView or by updateClaim; the button handlers use it with !!, so it must be
     * non-null by the first click.
     */
    private var claim: Claim? = null
    private var listener: ClaimConfirmListener? = null
    private var surveyTypeText: TextView? = null
    private var claimNoText: TextView? = null
    private var vehicleText: TextView? = null
    private var insuredText: TextView? = null
    private var lossDateText: TextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement ClaimConfirmListener, or this cast throws
        // ClassCastException when the fragment attaches.
        listener = context as ClaimConfirmListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_claim_survey, container, false)
        claimNoText = view.findViewById(R.id.survey_claim_no)
        vehicleText = view.findViewById(R.id.survey_vehicle)
        insuredText = view.findViewById(R.id.survey_insured)
        lossDateText = view.findViewById(R.id.survey_loss_date)
        surveyTypeText = view.findViewById(R.id.survey_type_text)
        // A claim passed to updateClaim before the view existed wins over the argument;
        // updateClaim kept it but returned early because claimNoText was still null.
        updateClaim(claim ?: requireArguments().getSerializable("claim_detail") as Claim?)
        view.findViewById<Button>(R.id.survey_photos_btn).setOnClickListener { showSurveyDialog() }
        view.findViewById<Button>(R.id.survey_confirm_btn).setOnClickListener { listener!!.onConfirmSurvey(claim!!) }
        view.findViewById<Button>(R.id.survey_investigate_btn)
            .setOnClickListener { listener!!.onConfirmSecondInvestigate(claim!!) }
        view.findViewById<Button>(R.id.survey_garage_btn).setOnClickListener { editGarage() }
        view.findViewById<Button>(R.id.survey_meet_btn)
            .setOnClickListener { GoogleMeetLauncher(requireActivity()).requestMeetLink(number(claim!!), "", "survey", false) }
        return view
    }

    /** Shows another claim (or the same claim again) on this screen. */
    fun updateClaim(claim: Claim?) {
        this.claim = claim
        // Before onCreateView the views are null, so the claim is only stored and shown later.
        if (claim == null || claimNoText == null) return
        claimNoText!!.text = number(claim)
        vehicleText!!.text = claim.vehicleRegNo
        insuredText!!.text = claim.insuredName
        lossDateText!!.text = claim.dateOfLoss
        surveyTypeText!!.text = claim.surveyType
    }

    /** The claim's number: an alt claim goes by its alt number, as in the lists, the outbox and the upload. */
    private fun number(claim: Claim): String? = if (claim.claimType == ClaimType.ALT_CLAIM) claim.altClaimNo else claim.claimNo

    /** The survey dialog: pick the survey type, then take the photos for it. */
    private fun showSurveyDialog() {
        val dialog = Dialog(requireActivity(), R.style.dialogBoxTheme)
        dialog.setContentView(R.layout.dialog_survey_type)
        // The three IntRefs start at 0, so every newly opened dialog begins with no type chosen
        // and the type list closed.
        val listener = DialogClickListener(
            this, dialog.findViewById(R.id.survey_type_spinner), dialog.findViewById(R.id.survey_reason_btn),
            dialog.findViewById(R.id.survey_spinner_layout), dialog.findViewById(R.id.survey_ok_btn),
            dialog.findViewById(R.id.survey_cancel_btn), dialog.findViewById(R.id.survey_reset_btn),
            dialog.findViewById(R.id.survey_submit_btn), dialog.findViewById(R.id.survey_close_btn), dialog,
            Ref.IntRef(), Ref.IntRef(), Ref.IntRef()
        )
        // All six buttons share this one listener instance.
        for (id in intArrayOf(
            R.id.survey_reason_btn, R.id.survey_ok_btn, R.id.survey_cancel_btn, R.id.survey_reset_btn,
            R.id.survey_submit_btn, R.id.survey_close_btn
        )) {
            dialog.findViewById<Button>(id).setOnClickListener(listener)
        }
        dialog.show()
    }

    /** Opens the photo screen for the claim and the chosen survey type. */
    private fun takePhotos(surveyType: String) {
        // The type is set on the claim before the intent is built, so the claim sent as the
        // "claim" extra carries it and the label matches.
        claim!!.surveyType = surveyType
        surveyTypeText!!.text = surveyType
        val intent = Intent(requireContext(), CaptureImage::class.java)
        // An alt claim is sent by its alt number.
        intent.putExtra("claimno", number(claim!!))
        intent.putExtra("typeofsurvey", surveyType)
        intent.putExtra("claim", claim)
        startActivity(intent)
    }

    /** Edits the garage the claim's salvage record names. */
    private fun editGarage() {
        // Keeps only the digits of the salvage record's garageId, so "G-12" becomes 12. No record,
        // no id, no digits, or a digit run too long for an Int all give null and end in the toast
        // below.
        val garageId = SurveyDatabaseHelper(activity, "GarageDetails")
            .getSalvageFirstValues(number(claim!!))?.garageId?.filter { it.isDigit() }?.toIntOrNull()
        val garage = if (garageId == null) null else SurveyDatabaseHelper(activity, "GarageDetails").getGarage(garageId, false)
        // A lookup that finds nothing and a garage with garageId 0 are both treated as no garage.
        if (garage == null || garage.garageId == 0) {
            Toast.makeText(activity, "No garage for this claim", Toast.LENGTH_SHORT).show()
            return
        }
        EditGarageFragment.newInstance(getString(R.string.edit_garage), garage).show(parentFragmentManager, "edit_garage")
    }

    companion object {
        @JvmStatic
        fun newInstance(claim: Claim?): ClaimSurveyFragment {
            val fragment = ClaimSurveyFragment()
            val args = Bundle()
            // "claim_detail" is the key onCreateView reads back.
            args.putSerializable("claim_detail", claim)
            args.putString("fragment_type", "survey_frg")
            fragment.arguments = args
            return fragment
        }

        /**
         * One click in the survey dialog. chosenPosition holds the chosen survey type's position,
         * typeChosen is 1 once a type is chosen with OK, typeListOpen is 1 while the type list is
         * open.
         */
        @JvmStatic
        fun handleDialogClick(
            fragment: ClaimSurveyFragment, spinner: Spinner, reasonButton: Button, spinnerLayout: LinearLayout,
            okButton: Button, cancelButton: Button, resetButton: Button, submitButton: Button, closeButton: Button,
            dialog: Dialog, chosenPosition: Ref.IntRef, typeChosen: Ref.IntRef, typeListOpen: Ref.IntRef, v: View?
        ) {
            when (v) {
                reasonButton -> {
                    // Flips between 0 and 1, so the reason button opens the list (1 - 0 = 1) or
                    // closes it (1 - 1 = 0).
                    typeListOpen.element = 1 - typeListOpen.element
                    spinnerLayout.visibility = if (typeListOpen.element == 1) View.VISIBLE else View.GONE
                }
                okButton -> {
                    // The spinner's position is saved only on OK; moving the spinner without
                    // pressing OK leaves the saved choice as it was.
                    chosenPosition.element = spinner.selectedItemPosition
                    typeChosen.element = 1
                    typeListOpen.element = 0
                    spinnerLayout.visibility = View.GONE
                    reasonButton.text = spinner.selectedItem.toString()
                }
                cancelButton -> {
                    typeListOpen.element = 0
                    spinnerLayout.visibility = View.GONE
                }
                resetButton -> {
                    // Reset clears the choice but leaves the list open or closed as it was.
                    spinner.setSelection(0)
                    chosenPosition.element = 0
                    typeChosen.element = 0
                    reasonButton.setText(R.string.choose_survey_type)
                }
                submitButton -> {
                    // Submit needs an OK first and refuses again after Reset.
                    if (typeChosen.element == 0) {
                        Toast.makeText(dialog.context, "Please choose the survey type", Toast.LENGTH_SHORT).show()
                    } else {
                        dialog.dismiss()
                        // Uses the position saved by OK, not the spinner's current selection, and
                        // the dialog closes before the photo screen starts.
                        fragment.takePhotos(spinner.getItemAtPosition(chosenPosition.element).toString())
                    }
                }
                // Close dismisses without taking photos; any other view matches no branch and
                // nothing happens.
                closeButton -> dialog.dismiss()
            }
        }
    }
}

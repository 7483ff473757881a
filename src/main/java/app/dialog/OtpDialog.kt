/*
 * Shows an OTP entry dialog for a claim. On submit it checks that the entry is not blank and that
 * the network is available. It then dismisses itself, reformats the submit date, and passes the
 * OTP, claim and status to ClaimOtpHandler for validation. Each failed check shows an alert and
 * leaves the dialog open.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import app.claim.model.Claim
import app.claim.model.ClaimStatus
import app.claims2.ClaimOtpHandler
import app.util.DeviceUtils
import app.util.DialogHelper
import com.minolia.ottobuddy.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class OtpDialog(context: Context, private var claim: Claim, private var status: ClaimStatus?, private var submitDate :String?) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_otp)
        val otp = findViewById<EditText>(R.id.et_otp)
        val submit = findViewById<Button>(R.id.btn_otp_submit)
        submit.setOnClickListener { view: View ->
            submitOtp(otp, this, view)
        }
    }

    private fun submitOtp(otp: EditText, dialog: OtpDialog, view: View) {
        // Trimming every character at or below a space removes control characters as well as
        // blanks, so an entry of only whitespace counts as empty.
        val strOtp = otp.text.toString().trim { it <= ' ' }
        if (strOtp.length == 0)
            DialogHelper.getInstance().showAlert(dialog.context, "Please enter OTP")
        else if (DeviceUtils.isNetworkAvailable(dialog.context)) {
            // The dialog closes before validation starts, so its result is not shown here.
            dialog.dismiss()
            var formattedDateString: String? = null
            try {
                // Turns day/month/year with slashes and 24-hour time into day-month-year with
                // dashes and a month abbreviation in the default locale. On ParseException the
                // formatted date stays null, and the handler is still called with it.
                val inputFormat = SimpleDateFormat("dd/MM/yyyy HH:mm")
                val date: Date = inputFormat.parse(dialog.submitDate)

                val outputFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm")
                formattedDateString = outputFormat.format(date)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            ClaimOtpHandler(dialog.context, dialog.claim, dialog.status, formattedDateString).validateOtp(otp.text.toString())

        } else {
            DialogHelper.getInstance().showAlert(dialog.context, "Please check internet connection")
        }
    }
}

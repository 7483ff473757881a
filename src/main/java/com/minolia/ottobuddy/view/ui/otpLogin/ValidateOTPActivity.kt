/*
 * Verifies the OTP for the number passed in the "mobilenumber" extra by posting both to
 * validateLoginOTP. The OTP is sent as the output of CryptoUtils.encryptString, and the reply's
 * StatusCode goes through CryptoUtils.decryptString before it is compared with "1". On success,
 * the returned Token and the number are saved in shared preferences, and CashLessDashboardActivity
 * opens as a fresh task. A second button resends the OTP with the same request body
 * LoginWithOTPActivity builds, and only reports the result.
 */
package com.minolia.ottobuddy.view.ui.otpLogin

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.claims.ApiClient
import app.claims.ProgressHelper
import app.peltatro.XmlParser
import app.peltatro.XmlUtils
import com.minolia.ottobuddy.R
import com.minolia.ottobuddy.view.ui.CashLessDashboardActivity
import ids.GarageViewIds
import okhttp3.MediaType
import okhttp3.RequestBody
import org.w3c.dom.Document
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util.BaseActivity
import app.util.CryptoUtils
import app.util.DialogHelper
import java.io.IOException

class ValidateOTPActivity : BaseActivity() {
    /**
     * Set in onCreate before any listener is attached, so both request builders can read it
     * without an uninitialized-property error.
     */
    lateinit var mobileNumber: String
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_validate_otp)
        // If the extra is missing, getStringExtra returns null, and Kotlin's toString on null
        // yields the text "null" instead of throwing.
        mobileNumber = intent.getStringExtra("mobilenumber").toString()

        val etOtp = findViewById<EditText>(R.id.etOtp)
        val btnVerify = findViewById<Button>(R.id.btnVerify)
        val activity: ValidateOTPActivity = this
        btnVerify.setOnClickListener {
            verifyOtp(etOtp, activity, it)
        }
        val tvResend: TextView = findViewById<Button>(R.id.tvResend)
        // Takes the flags of the view under GarageViewIds.resendOtpButton, ORs in
        // UNDERLINE_TEXT_FLAG, and sets the result on tvResend, so the existing flags are kept.
        tvResend.paintFlags =
            findCachedView<Button>(GarageViewIds.resendOtpButton)!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG


        findCachedView<Button>(GarageViewIds.resendOtpButton)!!.setOnClickListener {
            resendOtp(activity,it)
        }
    }


    private fun verifyOtp(
        etOtp: EditText,
        activity: ValidateOTPActivity,
        it: View
    ) {
        // Only emptiness is checked here. The OTP's length and characters are left to the server.
        if (etOtp.text == null || etOtp.text.toString().equals("")) {
            DialogHelper.getInstance().showAlert(activity, "Please enter OTP")
            return
        }
        var xml = ""
        try {
            // If htmlEncode or encryptString throws, the exception is printed, xml stays empty,
            // and the request below is still sent.
            xml =
                "<Claims>\n" +
                        "<mobilenumber>" + TextUtils.htmlEncode(activity.mobileNumber) + "</mobilenumber>\n" +
                        "<otp>" + CryptoUtils.encryptString(etOtp.text.toString(),activity) + "</otp>\n" +
                        "<authcode>7</authcode>\n" +
                        "<authDate></authDate>\n" +
                        "</Claims>"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("verifyotp", xml)
        val body = RequestBody.create(MediaType.parse("application/xml"), xml)
        val api = ApiClient.getInstance().createMobileApi(activity, false)
        val call = api.validateLoginOTP(body)
        call.enqueue(object : Callback<String> {
            // The message is shown first and the progress indicator is hidden afterwards, in both
            // branches.
            override fun onFailure(call: Call<String>, t: Throwable) {
                if (t is IOException){
                    Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show()
                }else{
                    DialogHelper.getInstance().showAlert(activity, "Failed to validate OTP")
                }
                ProgressHelper.getInstance().hideProgress(activity)
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                Log.e("TAG", "responce validate otp="+response.code())


                // isSuccessful already covers codes 200 to 299. The extra test narrows it to
                // exactly 200, so for example a 204 reply gets the invalid-OTP toast.
                if (response.isSuccessful && response.code() == 200) {
                    var document: Document? = null
                    val parser = XmlParser()
                    // document is nullable, so the lookups below use ?. on documentElement.
                    document = parser.parse(response.body())
                    val StatusCode =
                        XmlUtils.getText(document?.documentElement, "StatusCode")

                    // The branch below tests the decrypted status code returned by the server
                    Log.e("statuscode",StatusCode.toString())
                    val decryptedStatusCode = CryptoUtils.decryptString(StatusCode,activity)
                    // Only the decrypted text "1" counts as valid. Every other value, and every
                    // non-200 reply, shows the same invalid-OTP toast.
                    if (decryptedStatusCode == "1") {

                        // Stores the token under "authOTPToken" and the number under "mobile" in
                        // the private "demopref" file. commit writes synchronously, so both values
                        // are saved before the dashboard starts.
                        val pref = activity.getSharedPreferences(
                            "demopref",
                            MODE_PRIVATE
                        )

                        val Token =
                            XmlUtils.getText(document?.documentElement, "Token")

                        val editor = pref.edit()
                        editor.putString("authOTPToken", Token)
                        editor.putString("mobile",activity.mobileNumber)
                        editor.commit()
                        val intent =
                            Intent(activity, CashLessDashboardActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK removes the current task's activities,
                        // including this screen and the login screen. Pressing back on the
                        // dashboard does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("mobilenumber", activity.mobileNumber)
                        startActivity(intent)

                    } else {
                        Toast.makeText(activity, "Invalid OTP, Please enter valid OTP and try again", Toast.LENGTH_LONG).show()
                    }

                } else {
                    Toast.makeText(activity, "Invalid OTP, Please enter valid OTP and try again", Toast.LENGTH_LONG).show()

                }
                // Runs after whichever branch above was taken, so the indicator is hidden on every
                // response.
                ProgressHelper.getInstance().hideProgress(activity)
            }
        })
    }

    private fun resendOtp(activity: ValidateOTPActivity, it: View?) {
        // Uses the number stored from the intent and does not re-validate it. There is also no
        // network check here, unlike the first send in LoginWithOTPActivity.
        var xml: String = ""
        try {
            xml =
                "<Claims>" +
                        "<mobilenumber>" + TextUtils.htmlEncode(activity.mobileNumber) + "</mobilenumber>" +
                        "<IsEclaim>false</IsEclaim>" +
                        "</Claims>"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val body = RequestBody.create(MediaType.parse("application/xml"), xml)
        val api = ApiClient.getInstance().createMobileApi(activity, false)
        val call = api.sendMobileOTP(body)
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                ProgressHelper.getInstance().hideProgress(activity)
                if (t is IOException){
                    Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(
                        activity,
                        "Failed to Sent OTP",
                        Toast.LENGTH_LONG
                    ).show()
                }

            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                ProgressHelper.getInstance().hideProgress(activity)

                // A successful resend only shows a toast. The user stays on this screen to enter
                // the new OTP.
                if (response.isSuccessful) {
                    val xmlParser = XmlParser()
                    val document = xmlParser.parse(response.body().toString())
                    if (XmlUtils.getText(
                            document.documentElement,
                            "StatusCode"
                        ) == "1"
                    ) {
                        Toast.makeText(
                            activity,
                            "Sent OTP",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val error_report = XmlUtils.getText(
                            document.documentElement,
                            "StatusMessage"
                        )
                        Toast.makeText(
                            activity,
                            "" + error_report,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                } else {
                    Toast.makeText(activity, "" + response.message(), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * The same lookup-and-cache helper as in NonCashlessGarageDetilasActivity, including the
     * unchecked cast and the repeated lookup for ids with no view.
     */
    private fun <T : View> findCachedView(viewId: Int): T? {
        val view = viewCache.getOrPut(viewId) { findViewById<T>(viewId) } ?: return null

        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}

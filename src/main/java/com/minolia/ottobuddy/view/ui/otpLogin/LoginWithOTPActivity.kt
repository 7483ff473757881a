/*
 * Collects a mobile number, checks it locally and checks for a network connection, then posts it
 * as a small XML body through the mobile API's sendMobileOTP call. The Retrofit callback hides the
 * progress indicator, parses the string reply as XML and reads its StatusCode element. Exactly "1"
 * opens ValidateOTPActivity with the number under the "mobilenumber" extra. Any other outcome is
 * reported with a toast or an alert, and the user stays on this screen.
 */
package com.minolia.ottobuddy.view.ui.otpLogin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import app.claims.ApiClient
import app.claims.ProgressHelper
import app.peltatro.XmlUtils
import com.minolia.ottobuddy.R
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util.BaseActivity
import app.util.DeviceUtils
import app.util.DialogHelper
import app.peltatro.XmlParser
import java.io.IOException

class LoginWithOTPActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_otp)

        val btnSendOTP = findViewById<Button>(R.id.btnSendOTP)
        val etMobile = findViewById<EditText>(R.id.etMobile)
        btnSendOTP.setOnClickListener {
            sendOtpRequest(etMobile,this,it)

        }
    }

    /**
     * Returns true if any of the first length characters is a digit from 1 to 9. length must not exceed
     * str.length, or indexing throws.
     */
    fun containsDigit(str: String,length:Int): Boolean {
        var containsDigit = false
        for (i in 0 until length) {
            // Codes 49 to 57 are the characters '1' to '9', and '0' (48) is left out, so
            // "0000000000" returns false while "9876543210" returns true. The loop keeps going
            // after a match, but the result is the same.
            if (str[i].code>48&&str[i].code<58) {
                containsDigit = true
            }
        }
        return containsDigit
    }


    private fun sendOtpRequest(etMobile: EditText, activity: LoginWithOTPActivity, it: View?) {
        // An empty field stops here with its own alert, before the length rule below can run.
        if (etMobile.text == null || etMobile.text.toString().equals("")) {
            DialogHelper.getInstance().showAlert(activity, "Please enter mobile number")
            return
        }
        // Both tests must pass: exactly ten characters, and at least one of them a digit from 1 to
        // 9. For example, "0000000000" has the right length but is rejected by containsDigit.
        if (etMobile.text.length != 10 || !containsDigit(etMobile.text.toString(),etMobile.text.length)) {
            DialogHelper.getInstance().showAlert(activity, "Please enter valid mobile number")
            return
        }
        // With no connection the method returns before any request is built, so no call is
        // enqueued.
        if (!DeviceUtils.isNetworkAvailable(this)) {
            DialogHelper.getInstance().showAlert(this, "Please check internet connection")
            return
        }
        var xml = ""
        try {
            // htmlEncode escapes characters such as < and &, so the typed text cannot change the
            // markup of the request.
            xml =
                "<Claims>" +
                        "<mobilenumber>" + TextUtils.htmlEncode(etMobile.text.toString()) + "</mobilenumber>" +
                        "<IsEclaim>false</IsEclaim>" +
                        "</Claims>"
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.e("sendotprequest", xml)
        val body = RequestBody.create(MediaType.parse("application/xml"), xml)
        val api = ApiClient.getInstance().createMobileApi(this, false)
        val call = api.sendMobileOTP(body)
        // enqueue sends the request in the background and returns at once. The two callbacks below
        // run later, and exactly one of them runs for this call.
        call.enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                ProgressHelper.getInstance().hideProgress(this@LoginWithOTPActivity)

                // IOException covers transport problems such as no connectivity or a timeout.
                // Every other throwable gets the generic failure alert.
                if (t is IOException){
                    Toast.makeText(activity,"Please check your internet connection",Toast.LENGTH_SHORT).show()
                }else{
                    DialogHelper.getInstance().showAlert(activity, "Failed to send OTP")
                }

            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                ProgressHelper.getInstance().hideProgress(this@LoginWithOTPActivity)

                if (response.isSuccessful) {
                    val xmlParser = XmlParser()
                    // The body text is parsed as the XML
                    // document.
                    val document = xmlParser.parse(response.body().toString())
                    // Success is only the exact text "1" inside StatusCode. Any other value,
                    // including a missing element, falls through to the StatusMessage toast.
                    if (XmlUtils.getText(
                            document.documentElement,
                            "StatusCode"
                        ) == "1"
                    ) {
                        val intent =
                            Intent(activity, ValidateOTPActivity::class.java)
                        // ValidateOTPActivity reads this extra in its onCreate and reuses it for
                        // both verify and resend.
                        intent.putExtra("mobilenumber", etMobile.text.toString())
                        activity.startActivity(intent)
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
                    // For a non-2xx reply, no XML is parsed and the HTTP reason phrase is shown
                    // instead.
                    Toast.makeText(activity, "" + response.message(), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


}

/*
 * Fetches a claim's intimation sheet and shows it in a WebView. The claim number comes from the
 * "Claim_No" extra. onCreate builds the layout and the WebView, and each onStart then calls
 * loadIntimationPdf. That method shows a progress dialog and queues the request. Both callbacks
 * hide the dialog and record the session time. Success loads the returned HTML into the WebView,
 * and errors become toasts. The back key steps through the WebView's history before it leaves the
 * screen.
 */
package com.minolia.ottobuddy.view.ui

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.Toast
import app.claims.ApiClient
import app.claims.ProgressHelper
import com.minolia.ottobuddy.APIHelper.APIInterface
import com.minolia.ottobuddy.R
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.util.BaseActivity
import app.util.CryptoUtils

class ViewClaimIntimationActivity : BaseActivity() {
    /**
     * Assigned only in setupWebView, which onCreate calls. onKeyDown and the response callback
     * both dereference it, so any use before onCreate would throw.
     */
    private lateinit var webView: WebView

    private fun setupWebView() {
        webView = findViewById(R.id.webViewIntimation)
        webView.settings.javaScriptEnabled = false
        webView.settings.setSupportZoom(false)
        webView.settings.setBuiltInZoomControls(true)
        webView.settings.setDisplayZoomControls(false)
    }

    /**
     * Makes the action bar's up arrow act exactly like the system back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Runs asynchronously. The progress dialog stays up until one of the two callbacks hides it,
     * and the WebView content changes only on a successful reply. A null claimNo is passed to the
     * API unchanged.
     */
    fun loadIntimationPdf(claimNo: String?) {
        ProgressHelper.getInstance().showProgress(this@ViewClaimIntimationActivity, "Please wait...")
        val api: APIInterface = ApiClient.getInstance().createFastTrackApi()
        // The timeout check runs before the call is queued. The session time is saved again in
        // whichever callback fires.
        CryptoUtils.checkSessionTimeout(this@ViewClaimIntimationActivity)
        api.getIntimationShertPdf(claimNo)
            .enqueue(object : Callback<Any?> {
                override fun onResponse(
                    call: Call<Any?>, response: Response<Any?>
                ) {
                    try {
                        // The progress dialog is dismissed first so it closes even if showing
                        // the sheet below throws.
                        ProgressHelper.getInstance()
                            .hideProgress(this@ViewClaimIntimationActivity)
                        CryptoUtils.saveSessionTime(this@ViewClaimIntimationActivity)
                        // The reply is the claim's intimation sheet (HTML); a failed reply has no
                        // body and takes the error toast below.
                        webView.loadDataWithBaseURL(null, response.body()!!.toString(), "text/html", "UTF-8", null)
                    } catch (e: Exception) {
                        // Any exception while showing the reply ends here, including the one
                        // thrown by the !! on a missing body. The user sees the same generic toast
                        // as for a non-network failure.
                        Log.e("TAG", "Error==?$e")
                        Toast.makeText(
                            this@ViewClaimIntimationActivity,
                            "Something went wrong! Please try again.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Runs when no HTTP reply was received, for example on a network error or a
                // cancelled call.
                override fun onFailure(call: Call<Any?>, t: Throwable) {
                    ProgressHelper.getInstance()
                        .hideProgress(this@ViewClaimIntimationActivity)
                    CryptoUtils.saveSessionTime(this@ViewClaimIntimationActivity)
                    // IOException covers connectivity problems such as no network or a timeout.
                    // Every other throwable gets the generic message.
                    if (t is IOException) {
                        Toast.makeText(
                            this@ViewClaimIntimationActivity,
                            "Please check your internet connection",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        Toast.makeText(
                            this@ViewClaimIntimationActivity,
                            "Something went wrong! Please try again.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_claim_intimation)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.setTitle(" Claim Intimation ")

        setupWebView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is intercepted, and only while the WebView has history to go back to.
        // Otherwise the default handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the activity becomes visible, so returning to this screen fetches
        // and reloads the sheet. Without the extra, nothing is requested and the WebView stays
        // blank.
        if (intent != null && intent.getStringExtra("Claim_No") != null) {
            try {
                loadIntimationPdf(intent.getStringExtra("Claim_No"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}

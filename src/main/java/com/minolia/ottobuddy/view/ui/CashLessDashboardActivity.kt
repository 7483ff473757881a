/*
 * Shows two buttons. One passes the incoming mobile number on to the claim intimation screen and
 * closes this one. The other opens a fixed claims web page in whichever browser the user picks
 * from a chooser.
 */
package com.minolia.ottobuddy.view.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.minolia.ottobuddy.R
import com.minolia.ottobuddy.view.ui.claimIntimation.ClaimIntimationActiviy
import ids.GarageViewIds

class CashLessDashboardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash_less_dashboard)

        // The string template turns a missing extra into the text "null", so the next screen
        // always receives a non-null string.
        val mobileNumber = "${intent.getStringExtra("mobilenumber")}"

        findViewById<Button>(GarageViewIds.btnCreateCashlessClaim).setOnClickListener {
            val intent = Intent(this, ClaimIntimationActiviy::class.java)
            intent.putExtra("mobilenumber", mobileNumber)
            startActivity(intent)
            // Finishing here means that pressing back on the claim intimation screen skips this
            // dashboard.
            finish()
        }

        findViewById<Button>(GarageViewIds.btnViewCashlessClaim).setOnClickListener {
            val url = "https://www.insurer.example/mobile/mClaim/#/home"
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(Intent.createChooser(i, "Browse with"))
        }
    }
}

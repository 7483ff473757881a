/*
 * Screen with two text fields and two buttons, each found through GarageViewIds and kept in
 * viewCache. The submit button only checks that both fields are non-empty and shows a toast either
 * way. The add button opens AddNewGarageActivity.
 */
package com.minolia.ottobuddy.view.ui.otpLogin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.minolia.ottobuddy.R
import ids.GarageViewIds

class NonCashlessGarageDetilasActivity : AppCompatActivity() {
    /**
     * Keyed by view id. A stored null counts as absent for getOrPut, so an id with no view is
     * looked up again on every call.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_non_cashless_garage_detilas)
        val activity: NonCashlessGarageDetilasActivity=this
        // The !! throws if the layout has no view for this id, so both ids must exist in
        // activity_non_cashless_garage_detilas.
        findCachedView<Button>(GarageViewIds.submitButton)!!.setOnClickListener {
            validateGarageDetails(activity,it)
        }
        findCachedView<Button>(GarageViewIds.addGarageButton)!!.setOnClickListener {
            openAddGarage(activity,it)
        }

    }

    private fun openAddGarage(activity: NonCashlessGarageDetilasActivity, it: View) {
        activity.startActivity(Intent(activity,AddNewGarageActivity::class.java))
    }

    private fun validateGarageDetails(activity: Context, it: View?) {
        // isEmpty is true for null or zero-length text, so a field holding only spaces counts as
        // filled.
        if (TextUtils.isEmpty(findCachedView<EditText>(GarageViewIds.firstDetailInput)!!.text) || TextUtils.isEmpty(
                findCachedView<EditText>(GarageViewIds.secondDetailInput)!!.text
            )
        ) {
            Toast.makeText(
                activity.applicationContext,
                "Enter all details",
                Toast.LENGTH_LONG
            ).show()
            return
        } else {
            Toast.makeText(
                activity.applicationContext,
                "Click Button",
                Toast.LENGTH_LONG
            ).show()
        }
    }
    /**
     * The cast is unchecked because T is erased at runtime. If the wrong T is asked for, the
     * ClassCastException shows up where the caller uses the result, not here.
     */
    private fun <T : View> findCachedView(viewId: Int): T? {
        val view = viewCache.getOrPut(viewId) { findViewById<T>(viewId) } ?: return null

        @Suppress("UNCHECKED_CAST")
        return view as T
    }
}

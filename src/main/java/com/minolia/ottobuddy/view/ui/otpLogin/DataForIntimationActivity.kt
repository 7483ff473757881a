/*
 * Sets the data-for-intimation layout on top of BaseActivity; no views are wired and no data is
 * loaded.
 */
package com.minolia.ottobuddy.view.ui.otpLogin

import android.os.Bundle
import app.util.BaseActivity
import com.minolia.ottobuddy.R

class DataForIntimationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_for_intimation)
    }
}

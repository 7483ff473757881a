package com.minolia.ottobuddy.view.ui.otpLogin

import android.os.Bundle
import app.util.BaseActivity

class DataForIntimationActivity : BaseActivity() {
    /**
     * This screen only shows its layout; it sets up no views or logic.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492904)
    }
}

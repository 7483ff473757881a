package app.util

import androidx.appcompat.app.AppCompatActivity

/** The customer screens' common base: an AppCompat activity with the action bar and result API. */
open class BaseActivity : AppCompatActivity()

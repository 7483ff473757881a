/*
 * Wraps the SDK's private preferences file. Each getInstance call builds a new wrapper over the
 * application context's file. Writes use apply, so they return before the value reaches disk.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences

/** The SDK's own preferences file. */
class SettingsStore private constructor(private val prefs: SharedPreferences) {
    fun getString(key: String, defaultValue: String): String? = prefs.getString(key, defaultValue)

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    companion object {
        private const val FILE = "appprotectt_settings"

        fun getInstance(context: Context) =
            SettingsStore(context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE))
    }
}

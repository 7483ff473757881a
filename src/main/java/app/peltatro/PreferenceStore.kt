/*
 * Saves and loads one string under the key "response" in an app-private SharedPreferences file
 * named after the app_name resource. Instances come only from create, and each instance opens its
 * own editor.
 */
package app.peltatro

import android.content.Context
import android.content.SharedPreferences
import com.minolia.ottobuddy.R

class PreferenceStore private constructor(private val context: Context) {
    private val prefs: SharedPreferences
    private val editor: SharedPreferences.Editor
    private val mode = Context.MODE_PRIVATE

    init {
        prefs = context.getSharedPreferences(context.getString(R.string.app_name), mode)
        editor = prefs.edit()
    }

    fun saveResponse(response: String?) {
        // Under the SharedPreferences contract, a null response removes the key, so loadResponse
        // then returns null.
        editor.putString("response", response)
        // commit writes to storage synchronously on the calling thread.
        editor.commit()
    }

    fun loadResponse(): String? {
        return prefs.getString("response", null)
    }

    companion object PreferenceStoreFactory {
        fun create(context: Context): PreferenceStore {
            return PreferenceStore(context)
        }
    }
}

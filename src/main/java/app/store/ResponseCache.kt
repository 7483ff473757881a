/*
 * Keeps a string-to-string map as one JSON string under a single preference key. getResponses
 * reads and parses it, putResponses merges new entries into it and writes it back, and clear
 * blanks it. init must run before getInstance returns anything.
 */
package app.store

import android.content.Context
import app.settings.SettingsStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The values of the SDK server's last answers, kept in the SDK's preferences. */
class ResponseCache private constructor(private val store: SettingsStore) {
    fun getResponses(): HashMap<String, String> {
        val json = store.getString(KEY, "")
        return if (json.isNullOrEmpty()) HashMap() else Gson().fromJson(json, object : TypeToken<HashMap<String, String>>() {}.type)
    }

    fun putResponses(responses: HashMap<String, String>) {
        // Merging overwrites keys already saved: saved {a=1} plus {a=2, b=3} becomes {a=2, b=3}.
        val all = getResponses()
        all.putAll(responses)
        store.putString(KEY, Gson().toJson(all))
    }

    fun clear() {
        // getResponses reads this empty string back as an empty map.
        store.putString(KEY, "")
    }

    companion object {
        private const val KEY = "appprotectt_responses"
        private var instance: ResponseCache? = null

        fun init(context: Context) {
            instance = ResponseCache(SettingsStore.getInstance(context))
        }

        /** Null until [init] has run. */
        fun getInstance(): ResponseCache? = instance
    }
}

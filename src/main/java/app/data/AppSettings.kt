/*
 * Keeps the SDK's log level in SettingsStore so it lasts across restarts. init reads the level
 * into AppLogger, and setLevel changes both.
 */
package app.data

import android.content.Context
import android.util.Log
import app.blacklist.AppLogger
import app.settings.SettingsStore

/** The SDK's settings that outlive the process: the log level. */
object AppSettings {
    private const val KEY_LEVEL = "appprotectt_loglevel"
    private var store: SettingsStore? = null

    fun init(context: Context) {
        store = SettingsStore.getInstance(context)
        // When nothing is stored, the level falls back to Log.INFO.
        AppLogger.level = store!!.getString(KEY_LEVEL, Log.INFO.toString())!!.toInt()
    }

    fun setLevel(level: Int) {
        AppLogger.level = level
        // Before init, store is null, so the level changes for this run only and is not kept.
        store?.putString(KEY_LEVEL, level.toString())
    }
}

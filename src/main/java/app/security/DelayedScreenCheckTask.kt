package app.security

import android.app.Activity
import app.blacklist.AppLogger
import kotlinx.coroutines.delay

/**
 * Checks the secure setting on the UI thread after a delay, reapplying it when it is missing.
 */
internal suspend fun DeviceUtils.delayedScreenCheckTask(activity: Activity) {
    // Waits three seconds before checking, so the setting has time to take effect after the
    // activity starts.
    delay(3000L)
    activity.runOnUiThread { checkSecureSetting(activity) }
}

private fun DeviceUtils.checkSecureSetting(activity: Activity) {
    try {
        if (isSecureSettingApplied(activity)) {
            AppLogger.debug(logTag, "SS is applied")
        } else {
            retryCount++
            if (retryCount < 10) {
                AppLogger.debug(logTag, "SS is not applied")
            }
            applySecureSetting(activity)
            scheduleRecheck(activity)
        }
    } catch (e: Exception) {
        AppLogger.warn(logTag, "An error occurred: " + e.message)
    }
}

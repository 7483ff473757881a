package app.security

import android.content.Context
import android.content.pm.PackageManager
import app.blacklist.AppLogger
import model.Rule

/**
 * Compares the installed version against the rule's expected version, reporting a
 * vulnerability when the installed version is not safe.
 */
internal suspend fun DeviceUtils.lowVersionCheckTask(rule: Rule, context: Context) {
    try {
        val addparmsList = rule.addparmsList!!
        var versionName = ""
        if (addparmsList.isNotEmpty()) {
            // Only the last entry's addpar1 is kept, so with several parameters the last one sets
            // the expected version.
            addparmsList.forEach { value ->
                versionName = value.addpar1.toString()
            }
            // Only versionName is read from the result.
            val pInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
            if (isVersionSafe(pInfo.versionName, versionName)) {
                AppLogger.debug(logTag, "Safe Response version : " + pInfo.versionName)
            } else {
                AppLogger.debug(logTag, "UnSafe Response: current version" + pInfo.versionName + "expected Version : " + versionName)
                reportThreat(rule, pInfo.versionName)
            }
        }
    } catch (e: Exception) {
        AppLogger.error(logTag, ">>>>>>>>>>>> isThisLowVersionApplication: Error: " + e, e)
    }
}

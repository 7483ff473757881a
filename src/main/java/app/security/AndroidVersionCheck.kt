/*
 * Compares the device's Android major release with a threshold taken from the rule's parameters
 * and reports the rule when the device is at or below it. Both the threshold and
 * Build.VERSION.RELEASE are cut to the part before the first dot and parsed as an integer. A null
 * parameter list, a null addpar1 or a non-numeric value ends up in the catch, where it is only
 * logged.
 */
package app.security

import android.os.Build
import com.google.gson.Gson
import app.blacklist.ActionTypes
import app.blacklist.AppLogger
import model.Rule

class AndroidVersionCheck(private val rule: Rule) {

    fun run() {
        try {
            val addparmsList = rule.addparmsList!!

            AppLogger.log("VersionCheck", "" + Gson().toJson(addparmsList))
            if (addparmsList.isNotEmpty()) {
                var blockedVersion = 0
                // Each entry overwrites blockedVersion, so only the last entry counts. For
                // example, entries "9" and "8.1" give 8, because "8.1" keeps only "8".
                for (param in addparmsList) {
                    val addpar1: String? = param.addpar1
                    if (addpar1!!.contains(".")) {
                        blockedVersion = addpar1.split(".").toTypedArray().get(0).toInt()
                        AppLogger.log(DeviceUtils.logTag, ">>>>>>>>>>>> lowerVersionOfAndroid: Bolcking Version:Android :-" + blockedVersion)
                    } else {
                        blockedVersion = addpar1.toInt()
                        AppLogger.log(DeviceUtils.logTag, ">>>>>>>>>>>> lowerVersionOfAndroid: Bolcking Version:Android :-" + blockedVersion)
                    }
                }
                val currentVersion: Int
                val release = Build.VERSION.RELEASE
                if (release.contains(".")) {
                    currentVersion = release.split(".").toTypedArray().get(0).toInt()
                    AppLogger.log(DeviceUtils.logTag, ">>>>>>>>>>>> lowerVersionOfAndroid: current  Version:Android :- " + release + " ")
                    AppLogger.log(DeviceUtils.logTag, ">>>>>>>>>>>> lowerVersionOfAndroid: current  Version:Android Final :- " + currentVersion)
                } else {
                    currentVersion = release.toInt()
                    AppLogger.log(DeviceUtils.logTag, ">>>>>>>>>>>> lowerVersionOfAndroid: current  Version:Android Final :- " + currentVersion)
                }
                // Equality counts as blocked: a threshold of 11 with a release of "11" or "11.0.1"
                // reports the rule with the default action.
                if (blockedVersion >= currentVersion) {
                    AppLogger.log(DeviceUtils.logTag, ">>>>>>>>>>>> lowerVersionOfAndroid: UnSafe Response")
                    DeviceUtils.reportThreat(rule, ActionTypes.defaultAction())
                } else {
                    AppLogger.log(DeviceUtils.logTag, ">>>>>>>>>>>> lowerVersionOfAndroid: Safe Response")
                }
            } else {
                AppLogger.log(DeviceUtils.logTag, ">>>>>>>>>>>> lowerVersionOfAndroid:  is Empty")
            }
        } catch (e: Exception) {
            AppLogger.error(DeviceUtils.logTag, e.toString(), e)
        }
    }
}

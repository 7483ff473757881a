/*
 * After a 4-second delay, starts a Wi-Fi related task when Wi-Fi is enabled. On Android S and
 * newer it runs networkMonitorTask directly. On older versions it runs wifiSecurityCheckTask only
 * when location permission is granted and location is enabled. Exceptions are logged.
 */
package app.security

import android.content.Context
import android.os.Build
import kotlinx.coroutines.delay
import app.blacklist.AppLogger
import app.guard.AppRuntime

class WifiStateCheck(private val context: Context) {
    suspend fun run() {
        try {
            delay(4000L)
            if (DeviceUtils.isWifiEnabled(context)) {

                //region openWifiStateReceiver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    DeviceUtils.networkMonitorTask(AppRuntime.currentContext())
                } else {
                    // Without the permission, no task runs and nothing is logged.
                    if (DeviceUtils.hasLocationPermission(AppRuntime.currentContext())) {
                        if (!DeviceUtils.isLocationEnabled(context)) {
                            AppLogger.log("openWifiStateReceiver", "Location Permission is Required for wifiSecurity **")
                            return
                        } else {
                            DeviceUtils.wifiSecurityCheckTask(AppRuntime.currentContext())
                        }
                    }
                }
                //endregion
            } else {
                AppLogger.log("wifiStateReceiver", "Wifi Not enabled")
                // With Wi-Fi off, rule 1022 is cleared instead.
                DeviceUtils.removeRule(1022)
            }
        } catch (e: Exception) {
            AppLogger.error("openWifiStateReceiver", e.toString())
        }
    }
}

package app.security

import android.content.Context
import android.net.wifi.WifiManager
import app.blacklist.AppLogger
import app.guard.AppRuntime

/**
 * Looks up the connected Wi-Fi network in the scan results; clears code 43 when it uses
 * WPA/WEP, otherwise marks the wifi-security rule as vulnerable.
 */
internal suspend fun DeviceUtils.wifiSecurityCheckTask(context: Context) {
    try {
        var currentSSID: String
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiScanList = wifiManager.scanResults
        val info = wifiManager.connectionInfo
        if (info.ssid != null && info.ssid.isNotEmpty()) {
            // The platform wraps the SSID in quotes; stripping the first and last character turns
            // "home" into home. A one-character SSID would throw here and end in the catch.
            currentSSID = info.ssid.substring(1, info.ssid.length - 1)
            // The unquoted placeholder value is skipped, as there is no real network name to
            // match.
            if (currentSSID != "unknown ssid") {
                // Scan results with the same SSID are each handled, so one network may be reported
                // more than once.
                wifiScanList.forEach { scanResult ->
                    if (currentSSID == scanResult.SSID) {
                        val capabilities = scanResult.capabilities
                        // WPA2 and WEP both clear code 43, so the three branches act alike; only
                        // capabilities with none of these marks fall through to the rule search.
                        if (capabilities.contains("WPA2")) {
                            removeRule(43)
                        } else if (capabilities.contains("WPA")) {
                            removeRule(43)
                        } else if (capabilities.contains("WEP")) {
                            removeRule(43)
                        } else {
                            // The first rule whose methodname is wifiSecurity is marked, then the
                            // loop stops; refreshRules runs once per rule looked at before that.
                            for (rule in AppRuntime.rules()) {
                                val methodname = rule.methodname
                                refreshRules()
                                if (methodname == "wifiSecurity") {
                                    reportThreat(rule, info.ssid + ":" + capabilities)
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    } catch (e: Exception) {
        AppLogger.error(logTag, "isWiFiSecured" + e, e)
    }
}

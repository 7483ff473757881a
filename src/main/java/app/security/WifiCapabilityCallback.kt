package app.security

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import app.blacklist.AppLogger
import app.guard.AppRuntime

/**
 * Network callback that inspects the Wi-Fi security type; clears code 43 for WPA/WEP
 * networks, otherwise marks the wifi-security rule as vulnerable.
 */
internal class WifiCapabilityCallback : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities
    ) {
        // transportInfo is a WifiInfo only for Wi-Fi networks; other networks give null and only
        // log.
        val wifiInfo = networkCapabilities.transportInfo as? WifiInfo
        if (wifiInfo != null) {
            // currentSecurityType needs Android 12, which the registering code checks for.
            val securityType = wifiInfo.currentSecurityType

            val securityTypeName = when (securityType) {
                WifiInfo.SECURITY_TYPE_OPEN -> "Open"
                WifiInfo.SECURITY_TYPE_WEP -> "WEP"
                WifiInfo.SECURITY_TYPE_PSK -> "WPA/WPA2-Personal"
                WifiInfo.SECURITY_TYPE_SAE -> "WPA3-Personal"
                WifiInfo.SECURITY_TYPE_EAP -> "WPA/WPA2-Enterprise"
                WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE -> "WPA3-Enterprise"
                WifiInfo.SECURITY_TYPE_OWE -> "Enhanced Open"
                else -> "Unknown"
            }

            // The test is on the display names, so WPA3 and Enterprise types also clear 43, while
            // Open, Enhanced Open and Unknown go to the rule search.
            if (securityTypeName.contains("WPA") || securityTypeName.contains("WEP")) {
                DeviceUtils.removeRule(43)
            } else {
                // As in the scan-based check, only the first wifiSecurity rule is marked;
                // refreshRules runs for each rule looked at until then.
                for (rule in AppRuntime.rules()) {
                    val methodname = rule.methodname
                    DeviceUtils.refreshRules()
                    if (methodname == "wifiSecurity") {
                        DeviceUtils.reportThreat(rule, "capabilities:" + securityTypeName)
                        break
                    }
                }
            }
        } else {
            AppLogger.debug(DeviceUtils.logTag, "wifiINfo is null")
        }
    }
}

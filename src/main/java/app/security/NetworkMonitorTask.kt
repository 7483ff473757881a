/*
 * Registers a WifiCapabilityCallback for Wi-Fi transport networks, but only on Android 12 (API 31)
 * and later; on older versions nothing is registered.
 */
package app.security

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import app.blacklist.AppLogger

/**
 * Registers, on Android 12 and later, a network callback that inspects Wi-Fi capabilities.
 */
internal suspend fun DeviceUtils.networkMonitorTask(context: Context) {
    try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The callback reads WifiInfo.currentSecurityType, which requires API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val networkCallback = WifiCapabilityCallback()
            val networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
            cm.registerNetworkCallback(networkRequest, networkCallback)
        }
    } catch (e: Exception) {
        // Failures, such as the registration throwing, are only logged as warnings.
        AppLogger.warn(logTag, e.toString())
    }
}

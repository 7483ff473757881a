package app.security

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.view.WindowManager
import kotlinx.coroutines.delay
import klo.yui.bnm.NativeInteractor
import app.blacklist.AppLogger
import blacklist.NativeMethodInvoker
import app.blacklist.RuleApplier
import app.guard.AppRuntime
import ownerPhoneView.Rule
import ownerPhoneView.ThreatInfo

object DeviceUtils {

    internal fun removeRule(ruleId: Int) {

        val host = AppRuntime.access

        // With monitoring disabled the rule stays both pending and active.
        if (!DeviceStatus.isMonitoringEnabled()) return
        // Ignored rule ids are never removed from the pending set, but they can still be dropped
        // from the active rules below.
        if (ruleId !in host.ignoredRuleIds()) {
            if (ruleId in host.pendingRuleIds()) {
                host.pendingRuleIds().remove(ruleId)
            }
        }

        if (host.activeRules().containsKey(ruleId) ) {
            host.activeRules().remove(ruleId)
            // The store is refreshed only when an active rule was actually removed.
            ruleStore().refresh()
        }
    }

    internal fun reportRule(ruleId: Int) {
        try {
            val host = AppRuntime.access
            // A missing force-close controller or a null short description, recommendation or
            // redirect URL throws here; the catch logs it and no threat is sent.
            val rule = host.forceCloseController()!!.ruleById(ruleId)
            rule?.let {
                val rule1 = ThreatInfo(
                    it.ruleid, it.title, host.appContext().formatThreatSource(NativeInteractor.str3()),
                    it.msg, it.ruleaction, it.shortdescription!!, it.recommendation!!,
                    it.redirecturl!!, it.forceCloseTime, it.clearDataFlag
                )
                host.threatCallback()?.onThreat(rule1)
            }
        } catch (e: Exception) {
            AppLogger.error(RTAG, e.message.toString(), e)
        }
    }

    internal fun checkAttestation(rule: Rule) {
        try {
            val host = AppRuntime.access
            if(host.attestationInfo() != null) {
                val attRes = host.attestationInfo()!!.attestationResInfo
                // A result equal to the expected native string only logs; any other result is
                // reported only while developer options are enabled.
                if (attRes == NativeInteractor.str305()) {
                    AppLogger.info("NewAtTest", "Attestation happened.. $attRes")
                } else {
                    if (DeviceStatus.isDeveloperOptionsEnabled()) {
                        AppLogger.info(
                            "NewAtTest",
                            "Attestation happened.. $attRes Dev-option enabled"
                        )
                        reportThreat(rule, "$attRes |-|RootedVirtualDevice");
                    }
                }
            } else {
                AppLogger.info(RTAG, "Attestation not happened..");
            }

        } catch (e: Exception) {
            AppLogger.error(RTAG, e.toString())
        }
    }

    internal suspend fun checkLocation(context: Context) {
        try {
            // Waits four seconds before checking Wi-Fi; if the coroutine is cancelled during the
            // wait, the check is skipped.
            delay(4000)
        } catch (e: Exception) {
            AppLogger.error(RTAG, e.toString())
            return
        }

        try {
            if (isWifiEnabled(context)) {
                // From Android S on, location updates are enabled without the GPS or permission
                // checks used on older versions.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    enableLocationUpdates(AppRuntime.access.appContext())
                }
                else {
                    if (!isGpsEnabled(AppRuntime.access.appContext())) {
                        AppLogger.info(RTAG, "Enable GPS  Settings")
                        return;
                    } else {
                        if (hasLocationPermission()) {
                            requestLocationPermission(AppRuntime.access.appContext())
                        } else {
                            AppLogger.info(
                                RTAG,
                                "Location Permission is Required for wifiSecurity **"
                            )
                        }
                    }
                }
            } else {
                // When Wi-Fi is off, rule 43 is reported by id instead of running any Wi-Fi check.
                reportRuleById(43);
                AppLogger.info("wifiStateReceiver", "Wifi Not enabled")
            }

        } catch (ex: Exception) {
            AppLogger.error(RTAG, ex.toString())
        }
    }

    private fun debuggerCheck(value: String) {
        try {
            val host = AppRuntime.access
            // Sets the shared context only if it is unset, so an existing one is kept.
            if (RuleApplier.context == null) {
                RuleApplier.context = host.appContext()
            }
            // Both native calls need a current activity; without one the null assertion throws and
            // neither call runs.
            NativeMethodInvoker.invokeNative(NativeInteractor.str42(), arrayOf<Any?>(host.currentActivity()!!, value), host.currentActivity()!!)
            NativeInteractor.NDKProtect(host.appContext(), value)
        } catch (e: java.lang.Exception) {
            AppLogger.error("TAG", ">>>>>>>>>>>> isDebugger: Error: $e", e)
        }
    }

    internal fun wifiSecurityCheck(context: Context) {
        try {
            val wifiManager = context.applicationContext.getSystemService(
                Context.WIFI_SERVICE
            ) as WifiManager
            val wifiScanList = wifiManager.scanResults
            val wifiInfo = wifiManager.connectionInfo
            if (wifiInfo.ssid != null && wifiInfo.ssid.length != 0) {
                // The reported SSID is wrapped in quotes
                val wifi = wifiInfo.ssid.substring(1, wifiInfo.ssid.length - 1)
                if (wifi != "unknown ssid") {
                    // Every scan result with the same SSID is checked, so several access points
                    // sharing a name can each raise a report.
                    for (network in wifiScanList) {
                        if (wifi == network.SSID) {
                            val capabilities = network.capabilities
                            AppLogger.info("capabilities", "capabilities :: $capabilities")
                            // The capability string is matched on the literal "Open"; any other
                            // capability string counts as protected and reports rule 1022.
                            if (capabilities.contains("Open")) {
                                // Only the first rule whose method name is "detectopenwifi" is
                                // reported; if none exists, an open network is logged but nothing
                                // is reported.
                                for (rule in AppRuntime.access.rules()) {
                                    if (rule.methodname == "detectopenwifi") {
                                        reportThreat(rule, wifiInfo.ssid + ":" + capabilities)
                                        break
                                    }
                                }
                            } else {
                                reportRuleById(1022)
                            }
                        }
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
            AppLogger.error(RTAG, "isWiFiSecured$ex", ex)
        }
    }

    class WifiNetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            val wifiInfo = networkCapabilities.transportInfo as? WifiInfo
            if(wifiInfo != null) {
                // Security type 0 is an open network
                val capabilities = if (wifiInfo.currentSecurityType == 0) "Open" else "Protected"
                AppLogger.info("openWifiStateReceiver", "capabilities :: $capabilities")
                if (capabilities.contains("Open")) {
                    for (rule in AppRuntime.access.rules()) {
                        if (rule.methodname == "detectopenwifi") {
                            reportThreat(rule, "capabilities:$capabilities");
                            break
                        }
                    }
                } else {
                    val ruleId =1022
                    reportRuleById(ruleId);
                }

            }  else {
                AppLogger.info(RTAG, "wifiINfo is null")
            }

        }
    }

    private fun registerNetworkCallback(context:Context) {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The callback is registered only on Android S and later; on older versions this does
            // nothing and the scan-list check in wifiSecurityCheck is the only open-network test.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                val networkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()
                // A new callback object is registered on each call and none is ever unregistered,
                // so repeated calls add listeners that each report.
                connectivityManager.registerNetworkCallback(networkRequest, WifiNetworkCallback())
            }
        } catch (e: Exception) {
            AppLogger.error(RTAG, e.toString())
        }
    }

    internal fun timeManipulationCheck(rule: Rule) {
        try {
            val host = AppRuntime.access
            val os = NativeMethodInvoker.invokeForResult("isTimeDateManipulated", arrayOf<Any?>(host.currentActivity()!!, host.timestamp(), ""))
            // Only the exact result "SAFE" counts as no manipulation; any other value, including
            // null, is reported as a threat with that text.
            if (os == "SAFE") {
                reportRuleById(41)
            } else {
                reportThreat(rule, os.toString())
            }
        } catch (e: java.lang.Exception) {
            AppLogger.error(RTAG, ">>>>>>>>>>>> detectTimeManipulation: Error: $e", e)
        }
    }


    /**
     * Applied as a Runnable so it can be posted to the activity's UI thread, where window flags
     * must be changed.
     */
    class SecureWindowSetter(private val activity: Activity) : Runnable {
        override fun run() {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    class SecureWindowClearer(private val activity: Activity) : Runnable {
        override fun run() {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

}

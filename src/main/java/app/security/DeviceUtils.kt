/*
 * Runs device and app checks (attestation, Wi-Fi security, time manipulation, boot-property drift,
 * installation source and listed harmful packages) and sends each finding through reportThreat to
 * ThreatResultHandler. When a condition clears, removeRule drops the rule from AppRuntime's active
 * set and refreshes the rule repository. State is shared through AppRuntime (rules, ignored and
 * pending codes, the current activity and the force-close controller) and through threatLog, which
 * ThreatReporter appends to. The suspend checks and WifiNetworkCallback run off the UI thread, so
 * anything that touches views is posted with runOnUiThread.
 */
package app.security

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import storage.RuleRepository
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
import model.Rule
import model.ThreatInfo
import android.os.Build
import android.view.View
import app.blacklist.ActionTypes
import app.blacklist.LoginInfo
import app.threat.ScanStateHolder
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.settings.SettingsStore

/**
 * Device integrity, installation source and harmful app checks that
 * record and report detected threats.
 */
object DeviceUtils {

    /**
     * Clears a rule whose condition no longer holds. Nothing happens while monitoring is off. A
     * code that is pending but not ignored leaves the pending set, and an active rule is removed
     * and the repository refreshed. An id in neither set changes nothing and triggers no refresh.
     */
    internal fun removeRule(ruleId: Int) {

        if (!DeviceStatus.isMonitoringEnabled()) return
        // An ignored code keeps its pending entry, so a code in both sets stays pending.
        if (ruleId !in AppRuntime.ignoredCodes()) {
            if (ruleId in AppRuntime.pendingCodes()) {
                AppRuntime.pendingCodes().remove(ruleId)
            }
        }

        // The refresh runs only when an active entry was actually removed, so repeated calls for
        // one id refresh at most once.
        if (AppRuntime.activeRules().containsKey(ruleId) ) {
            AppRuntime.activeRules().remove(ruleId)
            refreshRules()
        }
    }

    /**
     * Sends a threat for a rule id straight to the threat callback, bypassing reportThreat and
     * threatLog. The ThreatInfo copies the rule's fields plus the string resource whose name the
     * native str3 gives. When findRule returns null for the id, nothing is sent.
     */
    internal fun reportRule(ruleId: Int) {
        try {
            // A missing force-close controller throws here; the catch logs it and no threat is sent.
            val rule = AppRuntime.forceCloseController()!!.findRule(ruleId)
            rule?.let {
                val threat = ThreatInfo(
                    it.ruleid, it.title, resolveString(AppRuntime.appContext(), NativeInteractor.str3()),
                    it.msg, it.ruleaction, it.shortdescription, it.recommendation,
                    it.redirecturl, it.forceCloseTime, it.clearDataFlag
                )
                AppRuntime.threatCallback()?.onThreat(threat)
            }
        } catch (e: Exception) {
            AppLogger.error(logTag, e.message.toString(), e)
        }
    }

    /**
     * Does nothing beyond logging when AppRuntime holds no attestation info. A result equal to the
     * native str305 string only logs. Any other result is reported with "|-|RootedVirtualDevice"
     * appended, and only while developer options are on, so a differing result with developer
     * options off is not reported.
     */
    internal fun checkAttestation(rule: Rule) {
        try {
            val host = AppRuntime
            if(host.attestationInfo() != null) {
                val attRes = host.attestationInfo()!!.attestationResInfo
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
                AppLogger.info(logTag, "Attestation not happened..");
            }

        } catch (e: Exception) {
            AppLogger.error(logTag, e.toString())
        }
    }

    /**
     * Waits four seconds before checking; a coroutine cancelled during the wait lands in the first
     * catch and returns. With Wi-Fi on, the check branches by platform version. With Wi-Fi off, it
     * only clears rule 43.
     */
    internal suspend fun checkLocation(context: Context) {
        try {
            delay(4000)
        } catch (e: Exception) {
            AppLogger.error(logTag, e.toString())
            return
        }

        try {
            if (isWifiEnabled(context)) {
                // On Android 12 and above the security type comes from WifiInfo on network
                // capabilities, so this branch checks neither location services nor permission.
                // Each call registers one more callback.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    registerNetworkCallback(AppRuntime.appContext())
                }
                else {
                    // Below Android 12, scan results and the connected SSID need location services
                    // on and a location permission; without either, the check only logs.
                    if (!isLocationEnabled(AppRuntime.appContext())) {
                        AppLogger.info(logTag, "Enable GPS  Settings")
                        return;
                    } else {
                        if (hasLocationPermission(AppRuntime.appContext())) {
                            wifiSecurityCheck(AppRuntime.appContext())
                        } else {
                            AppLogger.info(
                                logTag,
                                "Location Permission is Required for wifiSecurity **"
                            )
                        }
                    }
                }
            } else {
                // When Wi-Fi is off, rule 43 is cleared by id instead of running any Wi-Fi check.
                removeRule(43);
                AppLogger.info("wifiStateReceiver", "Wifi Not enabled")
            }

        } catch (ex: Exception) {
            AppLogger.error(logTag, ex.toString())
        }
    }

    /**
     * Makes sure RuleApplier has a context, then passes the current activity and the value to the
     * native method named by str42 and to NDKProtect. A null current activity throws at the first
     * !! while the arguments are built, so neither native call runs and the catch logs it.
     */
    private fun debuggerCheck(value: String) {
        try {
            if (RuleApplier.context == null) {
                RuleApplier.context = AppRuntime.appContext()
            }
            NativeMethodInvoker.invokeNative(NativeInteractor.str42(), arrayOf<Any?>(AppRuntime.currentActivity()!!, value), AppRuntime.currentActivity()!!)
            NativeInteractor.NDKProtect(AppRuntime.appContext(), value)
        } catch (e: java.lang.Exception) {
            AppLogger.error("TAG", ">>>>>>>>>>>> isDebugger: Error: $e", e)
        }
    }

    /**
     * Matches the connected network's SSID against the latest scan results. For each matching
     * entry with no security in its capability string, it reports the first rule whose methodname
     * is detectopenwifi. A secured entry removes rule 1022 instead. A network with several access
     * points yields several entries with the same SSID, and each is checked in turn.
     */
    internal fun wifiSecurityCheck(context: Context) {
        try {
            val wifiManager = context.applicationContext.getSystemService(
                Context.WIFI_SERVICE
            ) as WifiManager
            val wifiScanList = wifiManager.scanResults
            val wifiInfo = wifiManager.connectionInfo
            // A null or empty SSID skips the whole check. For example, "Home" arrives quoted and
            // becomes Home below.
            if (wifiInfo.ssid != null && wifiInfo.ssid.length != 0) {
                // The reported SSID is wrapped in quotes
                val wifi = wifiInfo.ssid.substring(1, wifiInfo.ssid.length - 1)
                // When the platform hides the SSID from the app it reports <unknown ssid>;
                // stripping the first and last characters leaves this value, and no scan result is
                // compared.
                if (wifi != "unknown ssid") {
                    for (network in wifiScanList) {
                        if (wifi == network.SSID) {
                            val capabilities = network.capabilities
                            AppLogger.info("capabilities", "capabilities :: $capabilities")
                            // A scan result names no security for an open network (e.g. "[ESS]");
                            // one naming WEP, WPA, RSN or a key method counts as protected and
                            // clears rule 1022.
                            if (!capabilities.contains(Regex("WEP|WPA|RSN|PSK|EAP|SAE|OWE|WAPI"))) {
                                // Reporting needs a detectopenwifi rule in AppRuntime.rules();
                                // with none loaded, an open network is only logged.
                                for (rule in AppRuntime.rules()) {
                                    if (rule.methodname == "detectopenwifi") {
                                        reportThreat(rule, wifiInfo.ssid + ":" + capabilities)
                                        break
                                    }
                                }
                            } else {
                                // The fixed id 1022 is removed, not the detectopenwifi rule looked
                                // up above.
                                removeRule(1022)
                            }
                        }
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
            AppLogger.error(logTag, "isWiFiSecured$ex", ex)
        }
    }

    /**
     * Wi-Fi callback for Android 12 and above. Each capability change reads the WifiInfo carried
     * as transport info. An open security type reports the first detectopenwifi rule with
     * "capabilities:Open"; any other type removes rule 1022. The platform calls it again on every
     * capability change, so one open network can be reported several times.
     */
    class WifiNetworkCallback : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            val wifiInfo = networkCapabilities.transportInfo as? WifiInfo
            if(wifiInfo != null) {
                // Every type other than SECURITY_TYPE_OPEN, including an unknown type, is treated
                // as Protected.
                val capabilities = if (wifiInfo.currentSecurityType == WifiInfo.SECURITY_TYPE_OPEN) "Open" else "Protected"
                AppLogger.info("openWifiStateReceiver", "capabilities :: $capabilities")
                if (capabilities.contains("Open")) {
                    for (rule in AppRuntime.rules()) {
                        if (rule.methodname == "detectopenwifi") {
                            reportThreat(rule, "capabilities:$capabilities");
                            break
                        }
                    }
                } else {
                    removeRule(1022)
                }

            }  else {
                AppLogger.info(logTag, "wifiINfo is null")
            }

        }
    }

    /**
     * Registers a new WifiNetworkCallback limited to Wi-Fi transport; below Android 12 it does
     * nothing. The callback object is not stored here. A failure such as a missing network-state
     * permission is caught and logged.
     */
    private fun registerNetworkCallback(context:Context) {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                val networkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()
                connectivityManager.registerNetworkCallback(networkRequest, WifiNetworkCallback())
            }
        } catch (e: Exception) {
            AppLogger.error(logTag, e.toString())
        }
    }

    /**
     * Asks the native isTimeDateManipulated for a verdict, passing the current activity and
     * AppRuntime's timestamp. Exactly "SAFE" removes rule 41; any other value is reported against
     * the given rule as its string form. A null current activity throws at the !!, so nothing is
     * reported and the error is logged.
     */
    internal fun timeManipulationCheck(rule: Rule) {
        try {
            val result = NativeMethodInvoker.invokeForResult("isTimeDateManipulated", arrayOf<Any?>(AppRuntime.currentActivity()!!, AppRuntime.timestamp(), ""))
            if (result == "SAFE") {
                removeRule(41)
            } else {
                reportThreat(rule, result.toString())
            }
        } catch (e: java.lang.Exception) {
            AppLogger.error(logTag, ">>>>>>>>>>>> detectTimeManipulation: Error: $e", e)
        }
    }


    /**
     * Sets FLAG_SECURE on the activity's window, which blocks screenshots and hides the content in
     * the recents screen. run() changes the window on whatever thread calls it, so it belongs on
     * the UI thread.
     */
    class SecureWindowSetter(private val activity: Activity) : Runnable {
        override fun run() {
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    /**
     * Removes FLAG_SECURE again so screenshots are allowed; the same UI-thread rule as
     * SecureWindowSetter applies.
     */
    class SecureWindowClearer(private val activity: Activity) : Runnable {
        override fun run() {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    const val logTag = "DeviceUtils"

    /** How often the screen protection had to be applied again. */
    var retryCount = 0

    /** Set once the close-and-clear alert has been shown in this process. */
    var alertShown = false

    /**
     * Every rule ThreatReporter records, in order; one rule object can appear more than once.
     * CopyOnWriteArrayList lets readers iterate while coroutines append, at the cost of copying
     * the array on each add.
     */
    private val threatLog: MutableList<Rule> = CopyOnWriteArrayList()

    /** Whether the native Frida detection could run (the native layer clears it when it cannot). */
    @Volatile
    private var fridaDetectionRuns = true

    /**
     * Returns the live list itself, so callers see later additions and their own changes affect
     * it.
     */
    fun threatLog() = threatLog

    fun setFridaDetectionRuns(runs: Boolean) {
        fridaDetectionRuns = runs
    }

    /** The time a threat is recorded with, e.g. 05-03-2024 14:07:09. */
    fun currentDateAndTime(): String = SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(Date())

    /** The app's string resource of that name (the SDK's names come from its native library); "" when none. */
    fun resolveString(context: Context, name: String): String {
        val id = context.resources.getIdentifier(name, "string", context.packageName)
        return if (id == 0) "" else context.getString(id)
    }

    /** A check found a threat: the rule goes through the threat result handling with its result. */
    internal fun reportThreat(rule: Rule, result: String) {
        ThreatResultHandler(rule, result).execute()
    }

    fun refreshRules() {
        // removeRule calls this after a rule leaves the active set.
        RuleRepository.getInstance().refresh()
    }

    /**
     * One pipe-separated line of manufacturer|model|release|fingerprint.
     */
    fun deviceInfo(): String = Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.FINGERPRINT

    /** Whether the version is at least the expected one, comparing the numbers in each ("1.65_prod" >= "1.60"). */
    fun isVersionSafe(current: String?, expected: String): Boolean {
        // Returns false for a null current version, whatever the expected one is.
        if (current == null) return false
        // Runs of non-digits split the string, so "1.65_prod" gives [1, 65] and "1.60" gives [1,
        // 60]. A digit run beyond the Int range makes toInt throw out of this method.
        val have = current.split(Regex("\\D+")).filter { it.isNotEmpty() }.map { it.toInt() }
        val want = expected.split(Regex("\\D+")).filter { it.isNotEmpty() }.map { it.toInt() }
        // Missing parts count as 0, so "1.6" equals "1.6.0". The first differing part decides: in
        // the example, 65 > 60 returns true.
        for (i in 0 until maxOf(have.size, want.size)) {
            val a = have.getOrElse(i) { 0 }
            val b = want.getOrElse(i) { 0 }
            if (a != b) return a > b
        }
        // Equal versions count as safe, as does any current version when expected contains no
        // digits.
        return true
    }

    /** Whether one of the remote-access apps the native library lists is installed. */
    fun isRemoteAccessAppInstalled(context: Context): Boolean = anyInstalled(context, NativeInteractor.knownUnsecuredAppsPackages())

    /** Whether one of the root-hiding apps the native library lists is installed. */
    fun isRootHidingAppInstalled(context: Context): Boolean = anyInstalled(context, NativeInteractor.advanceRootDetectionBlockListedApps())

    /**
     * Stops at the first package that resolves. On Android 11 and above, a package hidden by
     * package-visibility rules also throws NameNotFoundException and counts as absent.
     */
    private fun anyInstalled(context: Context, packages: Array<String>): Boolean = packages.any {
        try {
            context.packageManager.getPackageInfo(it, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Reports only whether the Wi-Fi radio is on, not whether a network is connected.
     */
    fun isWifiEnabled(context: Context): Boolean =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled

    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // GPS or network location being enabled is enough.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Coarse location alone also passes.
     */
    fun hasLocationPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** The name of the installed app, or null when there is no such app. */
    fun getAppLabel(context: Context, packageName: String): String? = try {
        val pm = context.packageManager
        pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** This app itself and system apps are never counted as harmful. */
    fun isExcludedPackage(info: PackageInfo): Boolean =
        info.packageName == AppRuntime.appContext().packageName ||
            ((info.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM) != 0

    /** Stores the properties' current values as the baseline later runs compare with, e.g. "0,1,green,1,locked". */
    fun saveDeviceProperties(keys: List<String>, values: ArrayList<String>, store: SettingsStore) {
        // The list is emptied first, so afterwards it holds one value per key, in key order.
        values.clear()
        keys.forEach { values.add(NativeInteractor.systemPropertyNative(it)) }
        // DeviceBehaviourCheck matches stored entries to keys by position, so this order must stay
        // fixed. A property value that itself contains a comma would shift every later entry.
        store.putString("appprotectt_devicegen", values.joinToString(","))
    }

    /** Non-null while USB debugging is on: an app with no installer then most likely came over adb. */
    fun adbSourceMarker(): String? =
        if (Settings.Global.getInt(AppRuntime.appContext().contentResolver, Settings.Global.ADB_ENABLED, 0) != 0) "adb" else null

    /**
     * Reads the window's current layout flags, so it turns true only once SecureWindowSetter has
     * run.
     */
    fun isSecureSettingApplied(activity: Activity): Boolean =
        (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE) != 0

    fun applySecureSetting(activity: Activity) {
        // Runs the setter synchronously on the calling thread rather than posting it.
        SecureWindowSetter(activity).run()
    }

    fun scheduleRecheck(activity: Activity) {
        // GlobalScope ties the task to no lifecycle, so the coroutine holds the activity until
        // delayedScreenCheckTask finishes.
        GlobalScope.launch { delayedScreenCheckTask(activity) }
    }

    /** Opens the SDK's alert screen for the threat; the screen closes the app (clearing its data if the rule says so). */
    internal fun closeAndClearData(info: ThreatInfo, rule: Rule) {
        // Without a force-close controller nothing happens. The threat is kept on the controller
        // before any screen starts, so with no current activity it stays kept but no screen opens.
        val controller = AppRuntime.forceCloseController() ?: return
        controller.keep(info)
        val activity = AppRuntime.currentActivity() ?: return
        // Only the rule id travels in the intent, under EXTRA_CODE.
        activity.startActivity(Intent(activity, ScanStateHolder::class.java).putExtra(ScanStateHolder.EXTRA_CODE, rule.ruleid))
    }


    /**
     * Tracks five boot and security system properties between runs. A run with no stored baseline
     * only saves one. Later runs report every property that differs from the baseline and then
     * save the current values as the new baseline.
     */
    object DeviceBehaviourCheck {
        suspend fun check(context: Context , rule: Rule) {
            try {
                var result = ""
                var propertyValues: ArrayList<String> = arrayListOf()
                var stored: String = ""
                var deviceSecurity: HashMap<String, String> = hashMapOf()
                val preferenceHelper = SettingsStore.getInstance(context)
                stored = preferenceHelper.getString("appprotectt_devicegen", "") ?: ""
                val propertyKeys = arrayListOf(
                    "ro.debuggable",
                    "ro.secure",
                    "ro.boot.verifiedbootstate",
                    "ro.boot.flash.locked",
                    "ro.boot.vbmeta.device_state"
                )
                // The first run never reports, even if the properties already look unusual,
                // because it only records the baseline.
                if (stored.isNullOrEmpty()) {
                    saveDeviceProperties(propertyKeys, propertyValues, preferenceHelper)
                } else {
                    // Compare the current system properties with the stored values, in the same order
                    // Values are matched to propertyKeys by position, so the stored string must hold
                    // exactly one entry per key in the same order, e.g. "0,1,green,1,locked".
                    val storedValue = stored.split(",")

                    for ((index, key) in propertyKeys.withIndex()) {
                        val currentValue = NativeInteractor.systemPropertyNative(key)
                        // A stored list with fewer comma-separated entries than propertyKeys makes
                        // storedValue[index] throw; the catch below swallows it and nothing is
                        // reported.
                        if (currentValue != storedValue[index]) {
                            AppLogger.info("getDeviceBehaviour", ("Dec:-" + storedValue[index] + ":" + "current" + currentValue))
                            // Each change maps the key to current|stored, e.g.
                            // ro.boot.verifiedbootstate to orange|green.
                            deviceSecurity.put(key, "$currentValue|${storedValue[index]}")
                        }
                    }
                    if (!deviceSecurity.isEmpty()) {
                        AppLogger.info("getDeviceBehaviour", ("" + deviceSecurity))
                        result = deviceSecurity.toString()
                        reportThreat(rule, result)
                        // Saving after the report means a given change is reported once, not on
                        // every later run.
                        saveDeviceProperties(propertyKeys, propertyValues, preferenceHelper)
                    }
                }
            }catch (e: NoClassDefFoundError){
                // NoClassDefFoundError is an Error rather than an Exception, so it needs its own
                // catch; it is logged as a warning.
                AppLogger.warn(logTag, e.toString())
            }
            catch (e: Exception) {
                AppLogger.error(logTag,">>>>>>>>>>>> getTheInstallationSourceOfInstalledApps: Error: $e", e)
            }
        }

    }

    /**
     * Finds which package installed this app and reports the rule in three cases. An installer
     * outside the allowed list is reported. So is an allowed installer with no initiating signing
     * info on Android 11 and above. So is a missing installer while USB debugging is on. The
     * allowed list is every addpar1 in rule.addparmsList, or a default of six package names when
     * that list is empty.
     */
    object InstallationSourceCheck{
        suspend fun check(rule: Rule, context: Context) {
            try {
                var installingPackageName: String? = null
                var packageName: String? = null
                var application_list: MutableList<String> = arrayListOf()
                var application_details: ArrayList<String> = arrayListOf()

                // A null addparmsList, or a null addpar1 below, throws; the catch logs it and
                // nothing is reported.
                if (rule.addparmsList!!.isEmpty()) {
                    application_list = arrayListOf(
                        "com.android.vending",
                        "com.google.android.feedback",
                        "com.sec.android.app.samsungapps",
                        "com.vivo.appstore",
                        "com.xiaomi.mipicks",
                        "com.coloros.oshare",
                    )
                } else {
                    for (item in rule.addparmsList!!) {
                        application_list.add(item.addpar1!!)
                    }
                }
                // Android 11 and above use InstallSourceInfo, so the details hold initiating,
                // originating, first install, last update and the allowed list. Older versions
                // hold only the last three.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    packageName = context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
                    var initiatingPackage = context.packageManager.getInstallSourceInfo(context.packageName).initiatingPackageName
                    var originatingPackage = context.packageManager.getInstallSourceInfo(context.packageName).originatingPackageName
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    var firstInstall = packageInfo.firstInstallTime
                    var lastUpdate = packageInfo.lastUpdateTime
                    // Install and update times are formatted in the device's default time zone.
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    application_details.add(initiatingPackage.toString())
                    application_details.add(originatingPackage.toString())
                    application_details.add(sdf.format(Date(firstInstall)))
                    application_details.add(sdf.format(Date(lastUpdate)))
                    application_details.add(application_list.toString())
                } else {
                    packageName = context.packageManager.getInstallerPackageName(context.packageName)
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    var firstInstall = packageInfo.firstInstallTime
                    var lastUpdate = packageInfo.lastUpdateTime
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    application_details.add(sdf.format(Date(firstInstall)))
                    application_details.add(sdf.format(Date(lastUpdate)))
                    application_details.add(application_list.toString())
                }
                AppLogger.info("UnKnowSource", ("" + application_list))
                if (packageName != null) {
                    installingPackageName = packageName
                    if (installingPackageName != null) {
                        // The match is exact on the package name.
                        if (application_list.contains(installingPackageName)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                // Even an allowed installer is reported when no initiating signing
                                // info exists, with the marker text ahead of the details.
                                val signatureOfInstaller: Any? = AppRuntime.appContext().packageManager.getInstallSourceInfo(context.packageName).initiatingPackageSigningInfo
                                if (signatureOfInstaller == null) {
                                    reportThreat(rule, installingPackageName + "|" + "signatureOfInstaller is null" + "#" + application_details)
                                } else {
                                    AppLogger.info(logTag, "Application Installed From valid source:-$installingPackageName")
                                }
                            } else {
                                AppLogger.info(logTag, "Application Installed From Google Play Store")
                            }
                        } else {
                            AppLogger.info(logTag, (("Application Installed From Unknown Source" + "{" + installingPackageName.isEmpty()) + "}"))
                            // An installer outside the list is not reported when its name is empty
                            // or contains com.android.vending, e.g. when a custom list leaves that
                            // package out. The result reads installer#details, with the details
                            // list printed in brackets.
                            if (!installingPackageName.isEmpty() && !installingPackageName.contains("com.android.vending")) {
                                reportThreat(rule, installingPackageName + "#" + application_details)
                            }
                        }
                    }
                } else {
                    AppLogger.info(logTag, (("Application Installed From Unknown Source" + "{" + (packageName as String?).isNullOrEmpty()) + "}"))
                    // No installer recorded: installed via ADB or another source
                    if (packageName == null) {
                        // With no installer and USB debugging off, nothing is reported.
                        if (adbSourceMarker() != null) {
                            AppLogger.info(logTag, "Application Installed From Unknown Source")
                            reportThreat(rule, "ADB Or Others Source" + "#" + application_details)
                        }
                    }
                }


            }catch (e:Exception){
                AppLogger.error(logTag,">>>>>>>>>>>> getTheInstallationSourceOfInstalledApps: Error: ${e}",e)}
        }

    }

    /**
     * Stamps the rule in place with the session id, time, detected flag and result, so every
     * holder of that Rule object sees the latest values. A second report of one rule appends the
     * same object to threatLog again.
     */
    object ThreatReporter {
        suspend fun report(rule: Rule, result: String) {
            try {
                // With no current login the !! throws before anything is stamped, and the catch
                // only logs.
                rule.mobileSessionID = LoginInfo.current()!!.sessionId()
                rule.threatDateAndTime = currentDateAndTime()
                rule.threatDetectedFlag = LoginInfo.current()!!.threatDetected()
                rule.result = result
                val info = ThreatInfo(
                    rule.ruleid, rule.title,
                    resolveString(
                        AppRuntime.appContext(),
                        NativeInteractor.str9()
                    ), rule.msg, rule.ruleaction, rule.shortdescription, rule.recommendation, rule.redirecturl, rule.forceCloseTime, rule.clearDataFlag
                )
                // Non-force-close threats reach the callback only when their code is neither
                // ignored nor pending; force-close threats skip the callback and hand their code
                // to AppRuntime.markHandled instead, and both kinds are added to threatLog.
                if (rule.ruleaction != ActionTypes.forceCloseAction() && !AppRuntime.ignoredCodes().contains(info.vulnerabilityCode) && !AppRuntime.pendingCodes().contains(info.vulnerabilityCode)) {
                    threatLog().add(rule)
                    AppRuntime.threatCallback()?.onThreat(info)
                } else if (rule.ruleaction == ActionTypes.forceCloseAction()) {
                    // A null vulnerabilityCode throws here, so the rule is not logged.
                    AppRuntime.markHandled(info.vulnerabilityCode!!)
                    threatLog().add(rule)
                }
            }catch (e: Exception){
                AppLogger.error(logTag,">>>>>>>>>>>> isFridaServerRunning: Error: $e", e)
            }
        }
    }

    /**
     * Collects installed packages named by the rule's addpar1 values, skipping this app and system
     * apps, and replaces ThreatMonitor's harmful set with them. A non-empty set is reported as a
     * JSON array and mirrored into a block list. That list is the scan screen's when it is
     * visible, otherwise the force-close controller's. An empty set clears the shown list and
     * removes the rule.
     */
    object HarmfulAppScan{
        suspend fun scan(rule: Rule) {
            try {

                var localList: ArrayList<String> = arrayListOf()
                var tempHarmFullAppLogList: ArrayList<String> = arrayListOf()
                val params = if (!rule.addparmsList.isNullOrEmpty()) rule.addparmsList!! else emptyList()
                for (item in params) {
                    localList.add(item.addpar1!!)
                }
                val packageManager = AppRuntime.appContext().packageManager!!
                // Only packages visible to this app under Android 11 package-visibility rules are
                // returned.
                val packageInfoList = packageManager.getInstalledPackages(0)
                    if (!localList.isEmpty()) {
                        for (localApplicationInfo in packageInfoList) {
                            // The result follows installed-package order, not the rule's order,
                            // and holds each package once.
                            if (!isExcludedPackage(localApplicationInfo) && localList.contains(localApplicationInfo.packageName) && !tempHarmFullAppLogList.contains(localApplicationInfo.packageName)) {
                                tempHarmFullAppLogList.add(localApplicationInfo.packageName)
                            }
                        }
                    }else{
                        AppLogger.info(logTag, ("HarmFullAppLog localList is empty"))
                    }
                // The shared set is replaced, not merged, so packages uninstalled since the last
                // scan drop out.
                ThreatMonitor.harmfulPackages().clear()
                ThreatMonitor.harmfulPackages().addAll(tempHarmFullAppLogList)
                    if (!ThreatMonitor.harmfulPackages().isEmpty()) {
                        // For example, two finds give ["com.example.a","com.example.b"].
                        val result = Gson().toJson(tempHarmFullAppLogList)
                        reportThreat(rule, result)
                    }else{
                        AppLogger.info(logTag, ("HarmFullAppLog tempHarmFullAppLogList is empty"))
                    }
                    if (!ThreatMonitor.harmfulPackages().isEmpty()) {
                        if (ThreatMonitor.isScanVisible()) {
                            val blRef = ScanStateHolder.firstBlockList()
                            if (blRef != null) {
                                if(!ThreatMonitor.harmfulPackages().isEmpty()){
                                    // Rebuilding from the harmful set makes the list show exactly
                                    // the current findings.
                                    blRef.items().clear()
                                    for (i in ThreatMonitor.harmfulPackages()) {
                                        if (!blRef.items().contains(i)) {
                                            blRef.items().add(i)
                                        }
                                    }
                                    // Items change on this coroutine's thread, while the refresh
                                    // is posted to the UI thread.
                                    AppRuntime.currentActivity()!!.runOnUiThread {
                                        blRef.refresh()
                                    }
                                }

                            }
                        } else {

                            // Without a force-close controller the !! throws, and the catch logs
                            // only the message.
                            var forceClosePanel: ForceCloseController = AppRuntime.forceCloseController()!!
                            val blRef = forceClosePanel.blockList()
                            if (blRef != null) {
                                blRef.items().clear()
                                for (i in ThreatMonitor.harmfulPackages()) {
                                    if (!blRef.items().contains(i)) {
                                        blRef.items().add(i)
                                    }
                                }
                                AppRuntime.currentActivity()?.runOnUiThread {
                                    blRef.refresh()
                                }

                            }
                        }
                    } else {
                        ThreatMonitor.harmfulPackages().clear()
                        if (ThreatMonitor.isScanVisible()) {
                            val panel = ScanStateHolder
                            val blRef = panel.firstBlockList()
                            // Only a non-empty list is cleared. For a rule whose action equals
                            // str37, the blacklist view is hidden and the score card shown.
                            if (blRef != null && blRef.items().size != 0) {
                                blRef.items().clear()
                                AppRuntime.currentActivity()!!.runOnUiThread {
                                    if (rule.ruleaction == NativeInteractor.str37()) {
                                        ScanStateHolder.blacklistView().visibility = View.GONE
                                        ScanStateHolder.scoreCardView()?.visibility = View.VISIBLE
                                    }
                                }
                            }
                            // The list is read again so the refresh runs even when it was already
                            // empty.
                            val blRef2 = panel.firstBlockList()
                            if (blRef2 != null) {
                                AppRuntime.currentActivity()?.runOnUiThread {
                                    blRef2.refresh()
                                }
                            }
                            // On the visible-screen path the rule is always removed after a clean
                            // scan.
                            removeRule(rule.ruleid)
                        } else {
                            val fcPanel = AppRuntime.forceCloseController()!!
                            val blRef = fcPanel.blockList()
                            if (blRef != null) {
                                blRef.items().clear()
                                AppRuntime.currentActivity()?.runOnUiThread {
                                    blRef.refresh()
                                }
                                // On the controller path the rule is removed only when a block
                                // list exists.
                                removeRule(rule.ruleid)
                            }
                        }
                    }

            }catch (e: java.lang.Exception){
                // Errors are logged at info level, and only when they carry a message.
                if (e.message != null) {
                    AppLogger.info(logTag, e.message.toString())
                }
            }
        }
    }

}

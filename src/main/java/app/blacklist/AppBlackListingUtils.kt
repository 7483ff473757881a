/*
 * Finds user-installed apps that did not come from the Play Store, records where each one came
 * from, and flags those that request certain SMS or phone permissions.
 * collectUserAppInstallSources walks the installed packages and classifies each with
 * getInstallSourceType and the path and install-time checks. It returns a map from package name to
 * an install-source string. Each scan method takes such a map and a Rule, and fills one
 * ThreatMonitor map with the matching packages. It then copies their names into the matching
 * panel, and either reports the rule with the map as JSON or removes the rule when nothing
 * matched.
 */
package app.blacklist

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import app.guard.AppRuntime
import app.security.DeviceUtils
import app.security.ThreatMonitor
import app.threat.ScanStateHolder
import com.google.gson.Gson
import klo.yui.bnm.NativeInteractor
import model.Rule
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppBlackListingUtils {

    private const val TAG = "AppBlackListingUtils"
    /**
     * Starts null and holds only what setInstalledAppsCache last stored; nothing in this object
     * fills it from collectUserAppInstallSources on its own.
     */
    private var installedAppsCache: HashMap<String, String>? = null

    /**
     * Returns a code from 1 to 4, tested in the order of the when: a Play Store installer comes
     * first, then any other named installer, then an APK under /system or /vendor, and 4 for
     * everything else. Example: with no installer and a sourceDir under /data/app the result is 4.
     * Any failure, such as an unknown package, is logged and falls through to 1, so
     * collectUserAppInstallSources treats that app as from the Play Store and skips it.
     */
    private fun getInstallSourceType(context: Context, packageName: String): Int {
        try {
            // On API 30 and up the installer comes from getInstallSourceInfo; older releases use
            // getInstallerPackageName.
            val installerPackage: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(packageName).installingPackageName
            } else {
                context.packageManager.getInstallerPackageName(packageName)
            }
            val appInfo = context.packageManager.getApplicationInfo(packageName, 0)
            val path = appInfo.sourceDir

            return when {
                installerPackage == "com.android.vending" -> 1 // Play Store
                installerPackage != null -> 2 // Side-loaded
                path.startsWith("/system") || path.startsWith("/vendor") -> 3 // System
                else -> 4 // Others
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, e.toString())
        }
        return 1
    }

    /**
     * Checks whether the APK lives in the per-app data directory. On API 30 and up it looks for
     * the "~~" directory prefix anywhere in sourceDir; below that the path must start with
     * /data/app/ followed by the package name. An unknown package is logged and gives false; other
     * exceptions reach the caller.
     */
    private fun isInstalledFromDataApp(context: Context, packageName: String): Boolean {
        try {
            val ai = context.packageManager.getApplicationInfo(packageName, 0)
            val apkPath = ai.sourceDir
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                apkPath.contains("/data/app/~~")
            } else {
                apkPath.startsWith("/data/app/$packageName")
            }
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.error(TAG, e.message.toString())
            return false
        }
    }

    /**
     * True when the app's firstInstallTime is at or before the Play Store's, so equal timestamps
     * count as before. Any failure, including a device with no Play Store package, is logged and
     * gives false, so the caller goes on to examine the app.
     */
    private fun isInstalledBeforePlayStore(context: Context, packageName: String): Boolean {
        try {
            val pm: PackageManager = context.packageManager
            val packageInfo = pm.getPackageInfo(packageName, 0)
            val playStoreInfo = pm.getPackageInfo("com.android.vending", 0)
            val appInstallTime = packageInfo.firstInstallTime
            val playStoreInstallTime = playStoreInfo.firstInstallTime
            return appInstallTime <= playStoreInstallTime
        } catch (e: Exception) {
            AppLogger.error(TAG, "Error: ${e.message}")
        }
        return false
    }

    /**
     * Synchronized on this object, so concurrent calls run one after another. Only apps without
     * FLAG_SYSTEM are looked at, and types 1 and 3 are dropped. Type 2 apps in the data directory
     * map to "installer|isSystemApp:flag". Type 4 apps installed after the Play Store and in the
     * data directory map to "install time|Play Store install time". Any exception that reaches the
     * outer catch discards the partial map and returns null, while an empty map means no app
     * qualified.
     */
    @Synchronized
    fun collectUserAppInstallSources(context: Context): HashMap<String, String>? {
        try {
            val pm: PackageManager = context.packageManager
            // The loop reads only flags and packageName from each ApplicationInfo.
            val flags = PackageManager.GET_META_DATA
            val installedApps = pm.getInstalledApplications(flags)
            val hashMap: HashMap<String, String> = HashMap()
            for (app in installedApps) {
                if (app.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                    val type = getInstallSourceType(context, app.packageName)
                    var isSystemApp = false
                    when (type) {
                        1 -> continue
                        2 -> {
                            // A side-loaded app outside the data directory is skipped by the
                            // continue further down.
                            if (isInstalledFromDataApp(context, app.packageName)) {
                                // The installer name is fetched again because getInstallSourceType
                                // returns only the type code.
                                val installingPackageName: String? =
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        context.packageManager.getInstallSourceInfo(app.packageName).installingPackageName
                                    } else {
                                        context.packageManager.getInstallerPackageName(app.packageName)
                                    }
                                // The installer is found by substring match on package names, and
                                // the first match wins. If no installed package contains the
                                // installer name, appInfo is null and the installer counts as
                                // not a system app.
                                val appInfo =
                                    installedApps.find {
                                        it.packageName.contains(
                                            installingPackageName.toString(),
                                        )
                                    }
                                // A missing installer entry counts as flags 0, so isSystemApp
                                // comes out false.
                                isSystemApp = ((appInfo?.flags ?: 0) and ApplicationInfo.FLAG_SYSTEM != 0)
                                // A system installer only counts when its package name says it is an installer
                                if (isSystemApp && appInfo?.packageName.orEmpty().contains("installer")) {
                                    // Example: an installer found with FLAG_SYSTEM whose name
                                    // contains "installer" is stored as
                                    // "<installer>|isSystemApp:true". A system installer without
                                    // that word leaves the app out of the map. A non-system
                                    // installer is stored with isSystemApp:false.
                                    hashMap[app.packageName] =
                                        installingPackageName + "|isSystemApp:$isSystemApp"
                                } else if (!isSystemApp) {
                                    hashMap[app.packageName] =
                                        installingPackageName + "|isSystemApp:$isSystemApp"
                                }
                                continue
                            }
                            continue
                        }

                        3 -> {
                            continue
                        }

                        4 -> {
                            // Only apps with no installer and a non-system path reach this branch,
                            // and those installed no later than the Play Store are skipped.
                            if (isInstalledBeforePlayStore(context, app.packageName)) {
                                continue
                            } else {
                                if (isInstalledFromDataApp(context, app.packageName)) {
                                    // Unlike the helper calls, getPackageInfo here is not wrapped,
                                    // so a failure reaches the outer catch and the whole call
                                    // returns null.
                                    val packageInfo: PackageInfo =
                                        pm.getPackageInfo(app.packageName, 0)
                                    val appInstallTime = packageInfo.firstInstallTime
                                    val playStoreInfo: PackageInfo =
                                        pm.getPackageInfo("com.android.vending", 0)
                                    val playStoreInstallTime = playStoreInfo.firstInstallTime
                                    // The value joins two formatTimestamp strings with "|", the
                                    // app's install time first and the Play Store's second.
                                    hashMap[packageInfo.packageName] =
                                        "${formatTimestamp(appInstallTime)}|${
                                            formatTimestamp(
                                                playStoreInstallTime,
                                            )
                                        }"
                                }
                            }
                        }
                    }
                }
            }
            return hashMap
        } catch (e: Exception) {
            AppLogger.error(TAG, e.toString())
        }
        return null
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default locale and time zone. A new
     * SimpleDateFormat is built on each call, so no formatter instance is shared. An empty string
     * is returned only when formatting throws.
     */
    private fun formatTimestamp(timestamp: Long): String {
        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return sdf.format(Date(timestamp))
        } catch (e: Exception) {
            AppLogger.error(TAG, e.toString())
        }
        return ""
    }


    fun getInstalledAppsCache(): HashMap<String, String>? {
        return installedAppsCache
    }

    /**
     * Stores the reference as given; passing null clears the cache.
     */
    fun setInstalledAppsCache(hashMap: HashMap<String, String>?) {
        this.installedAppsCache = hashMap
    }

    /**
     * GET_PERMISSIONS is requested so that requestedPermissions is filled for the scan methods. A
     * package that is no longer installed is logged and gives null, which the scans drop through
     * mapNotNull.
     */
    fun getPackageInfoOrNull(context: Context, packageName: String): PackageInfo? {
        return try {
            context.packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        } catch (e: PackageManager.NameNotFoundException) {
            AppLogger.error(TAG, e.toString())
            null
        }
    }

    /**
     * Looks for BROADCAST_SMS among the requested permissions of each package in installSources.
     * The map is cleared first, so the results reflect only this call. The finally block runs even
     * when collection throws, so the panel and rule state are updated from whatever was gathered.
     * A non-empty result is reported as JSON such as
     * {"com.example":"com.other|isSystemApp:false"}; an empty result removes the rule by id.
     */
    fun scanBroadcastSmsApps(installSources: HashMap<String, String>, matchedRule: Rule) {
        ThreatMonitor.broadcastSmsMap().clear()
        try {
            val packageNames = installSources.keys
            // Package info is fetched with AppRuntime's application context; packages that
            // vanished since installSources was built are dropped.
            val packageInfoList = packageNames
                .mapNotNull { getPackageInfoOrNull(AppRuntime.appContext(), it) }

            val permissionOfInterest = listOf(
                Manifest.permission.BROADCAST_SMS
            )
            for (info in packageInfoList) {
                // A package that requests no permissions has a null array and is skipped.
                val requestedPermissions = info.requestedPermissions ?: continue
                // firstOrNull yields the first listed permission the app requests, or null; with a
                // single entry this is a plain membership test.
                val matchedPermission = permissionOfInterest.firstOrNull {
                    requestedPermissions.contains(it)
                }

                if (matchedPermission != null) {
                    // getValue throws on a missing key, but the name comes from the keys being
                    // scanned, so each match copies its install-source string.
                    ThreatMonitor.broadcastSmsMap()[info.packageName] =
                        installSources.getValue(info.packageName)
                    AppLogger.info(
                        TAG,
                        "App: ${info.packageName}, Matched permission: $matchedPermission",
                    )
                }
            }

        } catch (e: Exception) {
            AppLogger.error(TAG, e.message.toString())
        } finally {
            try {
                if (ThreatMonitor.broadcastSmsMap().isNotEmpty()) {
                    // When the scan screen is visible the panel comes from ScanStateHolder; a null
                    // panel skips the update, and the report below still runs.
                    if (ThreatMonitor.isScanVisible()) {
                        val panel = ScanStateHolder.broadcastSmsPanel()
                        if (panel != null && ThreatMonitor.broadcastSmsMap().isNotEmpty()) {
                            // Clearing first makes the panel show exactly this scan's matches; the
                            // contains check keeps the names unique.
                            panel.items().clear()
                            ThreatMonitor.broadcastSmsMap().keys.forEach {
                                if (!panel.items().contains(it)) {
                                    panel.items().add(it)
                                }
                            }
                            // If there is no current activity, !! throws, the inner catch logs it,
                            // and reportThreat below is never reached.
                            AppRuntime.currentActivity()!!.runOnUiThread { panel.refresh() }
                        }
                    } else {
                        // In the hidden case a null force-close controller throws here and also
                        // skips the report, while a missing activity only skips the refresh.
                        val mController = AppRuntime.forceCloseController()!!
                        val panel = mController.broadcastSmsPanel()
                        if (panel != null) {
                            panel.items().clear()
                            ThreatMonitor.broadcastSmsMap().keys.forEach {
                                if (!panel.items().contains(it)) {
                                    panel.items().add(it)
                                }
                            }
                            AppRuntime.currentActivity()?.runOnUiThread { panel.refresh() }
                        }
                    }
                    // Reporting comes after the panel update, so an exception in either UI branch
                    // means no report for this scan.
                    DeviceUtils.reportThreat(matchedRule, Gson().toJson(ThreatMonitor.broadcastSmsMap()))
                    AppLogger.info(
                        TAG,
                        "Found tempBroadcastSmsList is ${ThreatMonitor.broadcastSmsMap().keys}",
                    )
                } else {
                    ThreatMonitor.broadcastSmsMap().clear()
                    if (ThreatMonitor.isScanVisible()) {
                        val panel = ScanStateHolder.broadcastSmsPanel()
                        // Only a panel that still lists items from an earlier scan is cleared and
                        // has its views changed.
                        if (panel != null && panel.items().size != 0) {
                            panel.items().clear()
                            AppRuntime.currentActivity()!!.runOnUiThread {
                                // The views are swapped only when the rule's action equals the
                                // value from NativeInteractor; otherwise the cleared panel is left
                                // as it is.
                                if (matchedRule.ruleaction == NativeInteractor.str37()) {
                                    ScanStateHolder.blacklistView().visibility =
                                        View.GONE
                                    ScanStateHolder.scoreCardView()?.visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                    AppLogger.info(TAG, "Found tempBroadcastSmsList is empty")
                    // Removal comes after the UI handling, so an exception thrown above skips it.
                    DeviceUtils.removeRule(matchedRule.ruleid)
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, e.toString())
            }
        }
    }


    /**
     * Follows the same flow as the BROADCAST_SMS scan, but tests CALL_PHONE and uses
     * ThreatMonitor's call-phone map together with the call-phone panels from ScanStateHolder or
     * the force-close controller.
     */
    fun scanCallPhoneApps(installSources: HashMap<String, String>, matchedRule: Rule) {
        ThreatMonitor.callPhoneMap().clear()
        try {
            val packageNames = installSources.keys
            val packageInfoList = packageNames
                .mapNotNull { getPackageInfoOrNull(AppRuntime.appContext(), it) }

            val permissionOfInterest = listOf(
                Manifest.permission.CALL_PHONE,
            )
            for (info in packageInfoList) {
                // A package whose requestedPermissions is null cannot match and is skipped.
                val requestedPermissions = info.requestedPermissions ?: continue
                val matchedPermission = permissionOfInterest.firstOrNull {
                    requestedPermissions.contains(it)
                }

                if (matchedPermission != null) {
                    // Each hit maps the package to the string it had in installSources, so the
                    // report carries the install source.
                    ThreatMonitor.callPhoneMap()[info.packageName] =
                        installSources.getValue(info.packageName)
                    AppLogger.info(
                        TAG,
                        "App: ${info.packageName}, Matched permission: $matchedPermission",
                    )
                }
            }

        } catch (e: Exception) {
            AppLogger.error(TAG, e.message.toString())
        } finally {
            try {
                // The map may be partial if the loop above threw, and whatever it holds decides
                // whether the rule is reported or removed.
                if (ThreatMonitor.callPhoneMap().isNotEmpty()) {
                    if (ThreatMonitor.isScanVisible()) {
                        val panel = ScanStateHolder.callPhonePanel()
                        if (panel != null && ThreatMonitor.callPhoneMap().isNotEmpty()) {
                            panel.items().clear()
                            ThreatMonitor.callPhoneMap().keys.forEach {
                                if (!panel.items().contains(it)) {
                                    panel.items().add(it)
                                }
                            }
                            // The panel refresh is posted with runOnUiThread, and a null current
                            // activity throws here, which skips the report.
                            AppRuntime.currentActivity()!!.runOnUiThread { panel.refresh() }
                        }
                    } else {
                        // The force-close controller must exist when the scan screen is hidden, or
                        // the !! throws into the inner catch.
                        val mController = AppRuntime.forceCloseController()!!
                        val panel = mController.callPhonePanel()
                        if (panel != null) {
                            panel.items().clear()
                            ThreatMonitor.callPhoneMap().keys.forEach {
                                if (!panel.items().contains(it)) {
                                    panel.items().add(it)
                                }
                            }
                            AppRuntime.currentActivity()?.runOnUiThread { panel.refresh() }
                        }
                    }
                    // The rule is reported with the whole map serialized by Gson, package names as
                    // keys.
                    DeviceUtils.reportThreat(matchedRule, Gson().toJson(ThreatMonitor.callPhoneMap()))
                    AppLogger.info(
                        TAG,
                        "Found tempCallPhoneAppList is ${ThreatMonitor.callPhoneMap().keys}",
                    )
                } else {
                    ThreatMonitor.callPhoneMap().clear()
                    if (ThreatMonitor.isScanVisible()) {
                        val panel = ScanStateHolder.callPhonePanel()
                        // A panel with no items is left alone, so the view swap happens only after
                        // an earlier non-empty result.
                        if (panel != null && panel.items().size != 0) {
                            panel.items().clear()
                            AppRuntime.currentActivity()!!.runOnUiThread {
                                if (matchedRule.ruleaction == NativeInteractor.str37()) {
                                    ScanStateHolder.blacklistView().visibility =
                                        View.GONE
                                    ScanStateHolder.scoreCardView()?.visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                    AppLogger.info(TAG, "Found tempCallPhoneAppList is empty")
                    // With no CALL_PHONE matches the rule is removed by its id.
                    DeviceUtils.removeRule(matchedRule.ruleid)
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, e.toString())
            }
        }
    }

    /**
     * Follows the same flow as the other scans, but tests SEND_SMS and fills ThreatMonitor's
     * SMS-forward map and panels.
     */
    fun scanSmsForwardApps(installSources: HashMap<String, String>, matchedRule: Rule) {
        ThreatMonitor.smsForwardMap().clear()
        try {
            val packageNames = installSources.keys
            val packageInfoList = packageNames
                .mapNotNull { getPackageInfoOrNull(AppRuntime.appContext(), it) }

            val permissionOfInterest = listOf(
                Manifest.permission.SEND_SMS,
            )
            for (info in packageInfoList) {
                // A null permission array means the package is skipped.
                val requestedPermissions = info.requestedPermissions ?: continue
                val matchedPermission = permissionOfInterest.firstOrNull {
                    requestedPermissions.contains(it)
                }

                if (matchedPermission != null) {
                    // The value is the install-source string from installSources, either an
                    // installer entry or a pair of install times.
                    ThreatMonitor.smsForwardMap()[info.packageName] =
                        installSources.getValue(info.packageName)
                    AppLogger.info(
                        TAG,
                        "App: ${info.packageName}, Matched permission: $matchedPermission",
                    )
                }
            }

        } catch (e: Exception) {
            AppLogger.error(TAG, e.message.toString())
        } finally {
            try {
                if (ThreatMonitor.smsForwardMap().isNotEmpty()) {
                    // The visible scan panel is used when shown, otherwise the force-close
                    // controller's panel.
                    if (ThreatMonitor.isScanVisible()) {
                        val panel = ScanStateHolder.smsForwardPanel()
                        if (panel != null && ThreatMonitor.smsForwardMap().isNotEmpty()) {
                            // The panel is rebuilt from scratch so that entries from an earlier
                            // scan don't linger.
                            panel.items().clear()
                            ThreatMonitor.smsForwardMap().keys.forEach {
                                if (!panel.items().contains(it)) {
                                    panel.items().add(it)
                                }
                            }
                            AppRuntime.currentActivity()!!.runOnUiThread { panel.refresh() }
                        }
                    } else {
                        // A null controller throws here, and the inner catch then skips
                        // reportThreat.
                        val mController = AppRuntime.forceCloseController()!!
                        val panel = mController.smsForwardPanel()
                        if (panel != null) {
                            panel.items().clear()
                            ThreatMonitor.smsForwardMap().keys.forEach {
                                if (!panel.items().contains(it)) {
                                    panel.items().add(it)
                                }
                            }
                            AppRuntime.currentActivity()?.runOnUiThread { panel.refresh() }
                        }
                    }
                    // Reached only when the UI branch above completed without throwing.
                    DeviceUtils.reportThreat(matchedRule, Gson().toJson(ThreatMonitor.smsForwardMap()))
                    AppLogger.info(
                        TAG,
                        "Found tempSMSForwardAppList is ${ThreatMonitor.smsForwardMap().keys}",
                    )
                } else {
                    ThreatMonitor.smsForwardMap().clear()
                    if (ThreatMonitor.isScanVisible()) {
                        val panel = ScanStateHolder.smsForwardPanel()
                        // Only a panel that still has items from an earlier scan is cleared.
                        if (panel != null && panel.items().size != 0) {
                            panel.items().clear()
                            AppRuntime.currentActivity()!!.runOnUiThread {
                                if (matchedRule.ruleaction == NativeInteractor.str37()) {
                                    ScanStateHolder.blacklistView().visibility =
                                        View.GONE
                                    ScanStateHolder.scoreCardView()?.visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                    AppLogger.info(TAG, "Found tempSMSForwardAppList is empty")
                    // With no SEND_SMS matches the rule is removed by its id.
                    DeviceUtils.removeRule(matchedRule.ruleid)
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, e.toString())
            }
        }
    }

    /**
     * Follows the same flow as the other scans for the permission named by string, filling
     * ThreatMonitor's send-no-confirmation map and panels. Empty results remove the rule, and
     * matches report the map as JSON.
     */
    fun scanSendSmsNoConfirmationApps(installSources: HashMap<String, String>,
                                      matchedRule: Rule,
    ) {
        ThreatMonitor.sendNoConfirmationMap().clear()
        try {
            val packageNames = installSources.keys
            val packageInfoList = packageNames
                .mapNotNull { getPackageInfoOrNull(AppRuntime.appContext(), it) }

            // The permission is matched by exact string equality against each requested
            // permission.
            val permissionOfInterest = listOf(
                "android.permission.SEND_SMS_NO_CONFIRMATION",
            )
            for (info in packageInfoList) {
                val requestedPermissions = info.requestedPermissions ?: continue
                val matchedPermission = permissionOfInterest.firstOrNull {
                    requestedPermissions.contains(it)
                }

                if (matchedPermission != null) {
                    // getValue reads the same key that was used to fetch this package info.
                    ThreatMonitor.sendNoConfirmationMap()[info.packageName] =
                        installSources.getValue(info.packageName)
                    AppLogger.info(
                        TAG,
                        "App: ${info.packageName}, Matched permission: $matchedPermission",
                    )
                }
            }

        } catch (e: Exception) {
            AppLogger.error(TAG, e.message.toString())
        } finally {
            try {
                // Whatever the loop gathered before any exception decides between reporting and
                // removal.
                if (ThreatMonitor.sendNoConfirmationMap().isNotEmpty()) {
                    if (ThreatMonitor.isScanVisible()) {
                        val panel = ScanStateHolder.sendNoConfirmationPanel()
                        // The null check on the panel guards the update; the emptiness check
                        // repeats the one above.
                        if (panel != null && ThreatMonitor.sendNoConfirmationMap().isNotEmpty()) {
                            panel.items().clear()
                            ThreatMonitor.sendNoConfirmationMap().keys.forEach {
                                if (!panel.items().contains(it)) {
                                    panel.items().add(it)
                                }
                            }
                            AppRuntime.currentActivity()!!.runOnUiThread { panel.refresh() }
                        }
                    } else {
                        // When the scan screen is hidden, a null force-close controller throws
                        // into the inner catch and no report is sent.
                        val mController = AppRuntime.forceCloseController()!!
                        val panel = mController.sendNoConfirmationPanel()
                        if (panel != null) {
                            panel.items().clear()
                            ThreatMonitor.sendNoConfirmationMap().keys.forEach {
                                if (!panel.items().contains(it)) {
                                    panel.items().add(it)
                                }
                            }
                            AppRuntime.currentActivity()?.runOnUiThread { panel.refresh() }
                        }
                    }
                    // The map is serialized with a new Gson instance, so the payload lists package
                    // names mapped to their install sources.
                    DeviceUtils.reportThreat(matchedRule, Gson().toJson(ThreatMonitor.sendNoConfirmationMap()))
                    AppLogger.info(
                        TAG,
                        "Found tempSmsSendNoConfirmationList is ${ThreatMonitor.sendNoConfirmationMap().keys}",
                    )
                } else {
                    ThreatMonitor.sendNoConfirmationMap().clear()
                    if (ThreatMonitor.isScanVisible()) {
                        val panel = ScanStateHolder.sendNoConfirmationPanel()
                        // An empty or missing panel means no UI work is posted.
                        if (panel != null && panel.items().size != 0) {
                            panel.items().clear()
                            AppRuntime.currentActivity()!!.runOnUiThread {
                                // The score card replaces the blacklist view only for the rule
                                // action that equals NativeInteractor's value.
                                if (matchedRule.ruleaction == NativeInteractor.str37()) {
                                    ScanStateHolder.blacklistView().visibility =
                                        View.GONE
                                    ScanStateHolder.scoreCardView()?.visibility =
                                        View.VISIBLE
                                }
                            }
                        }
                    }
                    AppLogger.info(TAG, "Found tempSmsSendNoConfirmationList is empty")
                    // Removal happens only when the inner try reaches this line without throwing.
                    DeviceUtils.removeRule(matchedRule.ruleid)
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, e.toString())
            }
        }
    }
}

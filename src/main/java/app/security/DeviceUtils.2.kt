package app.security

import android.content.Context
import android.os.Build
import android.view.View
import app.blacklist.ActionTypes
import app.blacklist.AppLogger
import app.blacklist.LoginInfo
import app.guard.AppRuntime
import app.threat.ScanStateHolder
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import klo.yui.bnm.NativeInteractor
import app.settings.SettingsStore
import app.model.Rule
import app.model.ThreatInfo

/**
 * Device integrity, installation source and harmful app checks that
 * record and report detected threats.
 */
private object DeviceUtils {

    object DeviceBehaviourCheck {
        suspend fun check(context: Context , rule: Rule) {
            try {
                var result = ""
                var localList: ArrayList<String> = arrayListOf()
                var enc: String = ""
                var dec: String = ""
                var deviceSecurity: HashMap<String, String> = hashMapOf()
                val preferenceHelper = SettingsStore.getInstance(context)
                enc = preferenceHelper.getString("appprotectt_devicegen", "") ?: ""
                val mList = arrayListOf(
                    "ro.debuggable",
                    "ro.secure",
                    "ro.boot.verifiedbootstate",
                    "ro.boot.flash.locked",
                    "ro.boot.vbmeta.device_state"
                )
                // With nothing stored yet there is nothing to compare, so no threat is recorded on
                // this run.
                if (enc.isNullOrEmpty()) {
                    reportInstallSources(mList, localList, preferenceHelper)
                } else {
                    // Compare the current system properties with the stored values, in the same order
                    dec = enc
                    // Values are matched to mList by position, so the stored string must hold
                    // exactly one entry per key in the same order, e.g. "0,1,green,1,locked".
                    val storedValue = dec.split(",")

                    for ((index, key) in mList.withIndex()) {
                        val currentValue = NativeInteractor.systemPropertyNative(key)
                        // A stored list with fewer comma-separated entries than mList makes
                        // storedValue[index] throw; the catch below swallows it and nothing is
                        // reported.
                        if (currentValue != storedValue[index]) {
                            AppLogger.info("getDeviceBehaviour", ("Dec:-" + storedValue[index] + ":" + "current" + currentValue))
                            // Each mismatch is recorded as "current|stored", e.g. ro.debuggable ->
                            // "1|0".
                            deviceSecurity.put(key, "$currentValue|${storedValue[index]}")
                        }
                    }
                    // A report is only made when at least one property differs from its stored
                    // value.
                    if (!deviceSecurity.isEmpty()) {
                        AppLogger.info("getDeviceBehaviour", ("" + deviceSecurity))
                        result = deviceSecurity.toString()
                        recordResult(rule, result)
                        reportInstallSources(mList, localList, preferenceHelper)
                    }
                }
            }catch (e: NoClassDefFoundError){
                AppLogger.warn(logTag(), e.toString())
            }
            catch (e: Exception) {
                AppLogger.error(logTag(),">>>>>>>>>>>> getTheInstallationSourceOfInstalledApps: Error: $e", e)
            }
        }

    }

    object InstallationSourceCheck{
        suspend fun check(rule: Rule, context: Context) {
            try {
                var installingPackageName: String? = null
                var packageName: String? = null
                var application_list: MutableList<String> = arrayListOf()
                var application_details: ArrayList<String> = arrayListOf()

                // A null addparmsList throws here and the whole check ends in the catch with
                // nothing reported.
                if (rule.addparmsList!!.isEmpty()) {
                    // An empty rule parameter list falls back to this built-in set of accepted
                    // installer packages.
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
                // getInstallSourceInfo exists only from API 30; older releases use
                // getInstallerPackageName, which gives no initiating or originating package, so
                // application_details holds three entries there instead of five.
                if (Build.VERSION.SDK_INT >= 30) {
                    packageName = context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
                    var packageName1 = context.packageManager.getInstallSourceInfo(context.packageName).initiatingPackageName
                    var packageName2 = context.packageManager.getInstallSourceInfo(context.packageName).originatingPackageName
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    var fd = packageInfo.firstInstallTime
                    var ld = packageInfo.lastUpdateTime
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    // toString on a null package name adds the text "null" instead of failing.
                    application_details.add(packageName1.toString())
                    application_details.add(packageName2.toString())
                    application_details.add(sdf.format(Date(fd)).toString())
                    application_details.add(sdf.format(Date(ld)).toString())
                    application_details.add(application_list.toString())
                } else {
                    packageName = context.packageManager.getInstallerPackageName(context.packageName)
                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    var fd = packageInfo.firstInstallTime
                    var ld = packageInfo.lastUpdateTime
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    application_details.add(sdf.format(Date(fd)).toString())
                    application_details.add(sdf.format(Date(ld)).toString())
                    application_details.add(application_list.toString())
                }
                AppLogger.info("UnKnowSource", ("" + application_list))
                if (packageName != null) {
                    installingPackageName = packageName
                    if (installingPackageName != null) {
                        if (application_list.contains(installingPackageName)) {
                            // A listed installer is still reported on API 30+ when the initiating
                            // package has no signing info; below that the listed name is accepted
                            // as is.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                val signatureOfInstaller: Any? = AppRuntime.appContext().packageManager.getInstallSourceInfo(context.packageName).initiatingPackageSigningInfo
                                if (signatureOfInstaller == null) {
                                    reportUnknownSource(rule, installingPackageName + "|" + "signatureOfInstaller is null" + "#" + application_details, context)
                                } else {
                                    AppLogger.info(logTag(), "Application Installed From valid source:-$installingPackageName")
                                }
                            } else {
                                AppLogger.info(logTag(), "Application Installed From Google Play Store")
                            }
                        } else {
                            AppLogger.info(logTag(), (("Application Installed From Unknown Source" + "{" + installingPackageName.isEmpty()) + "}"))
                            // An empty installer name and any name containing the Play Store
                            // package are logged but not reported, even when absent from
                            // application_list.
                            if (!installingPackageName.isEmpty() && !installingPackageName.contains("com.android.vending")) {
                                reportUnknownSource(rule, installingPackageName + "#" + application_details, context)
                            }
                        }
                    }
                } else {
                    AppLogger.info(logTag(), (("Application Installed From Unknown Source" + "{" + packageName.isNullOrEmpty()) + "}"))
                    // No installer recorded: installed via ADB or another source
                    if (packageName == null) {
                        // A null installer is reported only when adbSourceMarker returns a value.
                        if (adbSourceMarker() != null) {
                            AppLogger.info(logTag(), "Application Installed From Unknown Source")
                            reportUnknownSource(rule, "ADB Or Others Source" + "#" + application_details, context)
                        }
                    }
                }


            }catch (e:Exception){
                AppLogger.error(logTag(),">>>>>>>>>>>> getTheInstallationSourceOfInstalledApps: Error: ${e}",e)}
        }

    }

    object ThreatReporter {
        suspend fun report(rule: Rule, result: String) {
            try {
                // Both reads use !!, so with no current login the report is dropped in the catch
                // before anything is set on the rule.
                rule.setMobileSessionID(LoginInfo.holder.current()!!.sessionId())
                rule.setThreatDateAndTime(threatDateAndTime())
                rule.setThreatDetectedFlag(LoginInfo.holder.current()!!.isDetected())
                rule.setResult(result)
                val info = ThreatInfo(
                    rule.ruleid, rule.title,
                    resolveString(
                        AppRuntime.appContext(),
                        NativeInteractor.str9()
                    ), rule.msg, rule.ruleaction, rule.shortdescription!!, rule.recommendation!!, rule.redirecturl!!, rule.forceCloseTime, rule.clearDataFlag
                )
                // Non-force-close threats reach the callback only when their code is neither
                // ignored nor pending; force-close threats skip the callback and remove their code
                // from AppRuntime instead, and both kinds are added to threatLog.
                if (rule.ruleaction != ActionTypes.forceCloseAction() && !AppRuntime.ignoredCodes().contains(info.vulnerabilityCode) && !AppRuntime.pendingCodes().contains(info.vulnerabilityCode)) {
                    threatLog().add(rule)
                    AppRuntime.threatCallback()?.onThreatDetected(info)
                } else if (rule.ruleaction == ActionTypes.forceCloseAction()) {
                    AppRuntime.removeCode(info.vulnerabilityCode!!)
                    threatLog().add(rule)
                }
            }catch (e: Exception){
                AppLogger.error(logTag(),">>>>>>>>>>>> isFridaServerRunning: Error: $e", e)
            }
        }
    }

    object HarmfulAppScan{
        suspend fun scan(rule: Rule) {
            try {

                var localList: ArrayList<String> = arrayListOf()
                var tempHarmFullAppLogList: ArrayList<String> = arrayListOf()
                // A null or empty parameter list leaves localList empty, so no installed package
                // can match and the empty branch below clears the panels.
                val applicationInfos = if (!rule.addparmsList.isNullOrEmpty()) rule.addparmsList!! else emptyList()
                for (item in applicationInfos) {
                    localList.add(item.addpar1!!)
                }
                val packageManager = AppRuntime.appContext().packageManager!!
                val packageInfoList = packageManager.getInstalledPackages(0)
                    if (!localList.isEmpty()) {
                        for (localApplicationInfo in packageInfoList) {
                            // tempHarmFullAppLogList is kept free of duplicates so each package
                            // appears once in the report and the block list.
                            if (!isExcludedPackage(localApplicationInfo) && localList.contains(localApplicationInfo.packageName) && !tempHarmFullAppLogList.contains(localApplicationInfo.packageName)) {
                                tempHarmFullAppLogList.add(localApplicationInfo.packageName)
                            }
                        }
                    }else{
                        AppLogger.info(logTag(), ("HarmFullAppLog localList is empty"))
                    }
                // The shared list is replaced rather than appended, so packages no longer
                // installed drop out on every scan.
                ThreatMonitor.harmfulPackages().clear()
                ThreatMonitor.harmfulPackages().addAll(tempHarmFullAppLogList)
                    if (!ThreatMonitor.harmfulPackages().isEmpty()) {
                        // The result is the JSON array of matched package names, e.g.
                        // ["a.b","c.d"].
                        val result = Gson().toJson(tempHarmFullAppLogList)
                        recordResult(rule, result)
                    }else{
                        AppLogger.info(logTag(), ("HarmFullAppLog tempHarmFullAppLogList is empty"))
                    }
                    if (!ThreatMonitor.harmfulPackages().isEmpty()) {
                        // Matches go to the scan panel while it is visible, otherwise to the
                        // force-close panel.
                        if (ThreatMonitor.isScanVisible()) {
                            val blRef = ScanStateHolder.panel.blockList()
                            if (blRef != null) {
                                if(!ThreatMonitor.harmfulPackages().isEmpty()){
                                    // The block list is rebuilt from the shared list each time
                                    // rather than merged into the previous contents.
                                    blRef.items().clear()
                                    for (i in ThreatMonitor.harmfulPackages()) {
                                        if (!blRef.items().contains(i)) {
                                            blRef.items().add(i)
                                        }
                                    }
                                    // refresh is posted to the UI thread because this suspend
                                    // function may run off the main thread; here a null current
                                    // activity throws and the catch logs only the message.
                                    AppRuntime.currentActivity()!!.runOnUiThread {
                                        blRef.refresh()
                                    }
                                }

                            }
                        } else {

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
                            val panel = ScanStateHolder.panel
                            val blRef = panel.blockList()
                            if (blRef != null && blRef.items().size != 0) {
                                blRef.items().clear()
                                AppRuntime.currentActivity()!!.runOnUiThread {
                                    // The empty and content views are toggled only for rules whose
                                    // action equals str37.
                                    if (rule.ruleaction == NativeInteractor.str37()) {
                                        ScanStateHolder.panel.emptyView().visibility = View.GONE
                                        ScanStateHolder.panel.contentView()?.visibility = View.VISIBLE
                                    }
                                }
                            }
                            val blRef2 = panel.blockList()
                            if (blRef2 != null) {
                                AppRuntime.currentActivity()?.runOnUiThread {
                                    blRef2.refresh()
                                }
                            }
                            // The rule is removed once no harmful package remains; on the
                            // force-close path this happens only when that panel has a block list.
                            removeRule(rule.ruleid)
                        } else {
                            val fcPanel = AppRuntime.forceCloseController()!!
                            val blRef = fcPanel.blockList()
                            if (blRef != null) {
                                blRef.items().clear()
                                AppRuntime.currentActivity()?.runOnUiThread {
                                    blRef.refresh()
                                }
                                removeRule(rule.ruleid)
                            }
                        }
                    }

            }catch (e: java.lang.Exception){
                // Exceptions without a message are dropped without any log.
                if (e.message != null) {
                    AppLogger.info(logTag(), e.message.toString())
                }
            }
        }
    }

}

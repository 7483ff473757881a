/*
 * Maps a rule to its check through one when on methodname, then calls that check with the rule
 * and, for the checks that take them, the context or the activity. RuleApplier is its caller here
 * and passes the current activity. The four SMS and call scans go through a nested when after one
 * shared lookup of install sources. The screen mirroring detector is created on first use.
 */
package app.blacklist

import android.app.Activity
import android.content.Context
import app.screenshare.ScreenMirroringDetector
import app.security.AndroidVersionCheck
import app.security.AttestationCheckTask
import app.security.DeviceInfoCollector
import app.security.DeviceUtils
import app.security.DexTamperCheck
import app.security.LeoStateCheckTask
import app.security.RuleRetryCheck
import app.security.ScriptCheckTask
import app.security.SessionVerifyTask
import app.security.SoHashChecker
import app.security.WifiStateCheck
import app.security.AfterDelayTask
import app.security.lowVersionCheckTask
import model.Rule

/**
 * Runs the check a rule names in its methodname. The names are the checks' own: "wifiSecurity" and
 * "detectopenwifi" as the Wi-Fi checks look their rules up, the others from each check's name or
 * the name it logs under. A rule naming no known check is logged and skipped.
 */
object RuleCheckRunner {
    /**
     * Only the warning for an unknown methodname logs under this tag.
     */
    private const val TAG = "DexLoader"

    suspend fun runCheck(context: Context, activity: Activity, rule: Rule) {
        // Names match exactly and case-sensitively, so any other spelling or spacing reaches the
        // else branch.
        when (rule.methodname) {
            "lowerVersionOfAndroid" -> AndroidVersionCheck(rule).run()
            "isThisLowVersionApplication" -> DeviceUtils.lowVersionCheckTask(rule, context)
            "wifiSecurity" -> WifiStateCheck(context).run()
            "detectopenwifi" -> DeviceUtils.checkLocation(context)
            "detectTimeManipulation" -> DeviceUtils.timeManipulationCheck(rule)
            "checkAttestation" -> DeviceUtils.checkAttestation(rule)
            "attestationCheck" -> AttestationCheckTask(rule).execute()
            "sessionVerify" -> SessionVerifyTask(rule).execute()
            "scriptCheck" -> ScriptCheckTask(rule).execute()
            "leoStateCheck" -> LeoStateCheckTask(rule).execute()
            "getDeviceBehaviour" -> DeviceUtils.DeviceBehaviourCheck.check(context, rule)
            "getTheInstallationSourceOfInstalledApps" -> DeviceUtils.InstallationSourceCheck.check(rule, context)
            "harmfulAppScan" -> DeviceUtils.HarmfulAppScan.scan(rule)
            "deviceInfo" -> DeviceInfoCollector.collect(rule)
            "soHashCheck" -> SoHashChecker.check(rule)
            "dexTamperCheck" -> DexTamperCheck(context, activity, rule).run()
            "ruleRetryCheck" -> RuleRetryCheck(rule).run(context)
            "networkAddressCheck" -> AfterDelayTask.run(rule.addparmsList.orEmpty().mapNotNull { it.addpar1 }, rule)
            "detectScreenMirroring" -> {
                // Creates the detector only when getInstance has none, so later rules use whatever
                // getInstance then returns; if it is still null, the !! below throws.
                if (ScreenMirroringDetector.getInstance() == null) ScreenMirroringDetector.initialize()
                ScreenMirroringDetector.getInstance()!!.detectScreenMirroring(context, rule)
            }
            "scanBroadcastSmsApps", "scanCallPhoneApps", "scanSmsForwardApps", "scanSendSmsNoConfirmationApps" -> {
                // One lookup serves all four scans; a null result means none of them runs,
                // runCheck returns and nothing is logged.
                val sources = AppBlackListingUtils.collectUserAppInstallSources(context) ?: return
                // Only the four names above reach here, so else stands for
                // scanSendSmsNoConfirmationApps.
                when (rule.methodname) {
                    "scanBroadcastSmsApps" -> AppBlackListingUtils.scanBroadcastSmsApps(sources, rule)
                    "scanCallPhoneApps" -> AppBlackListingUtils.scanCallPhoneApps(sources, rule)
                    "scanSmsForwardApps" -> AppBlackListingUtils.scanSmsForwardApps(sources, rule)
                    else -> AppBlackListingUtils.scanSendSmsNoConfirmationApps(sources, rule)
                }
            }
            else -> AppLogger.warn(TAG, "rule ${rule.ruleid}: no check named ${rule.methodname}")
        }
    }
}

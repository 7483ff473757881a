/*
 * Finds the codes that are active, not ignored and not excluded by the caller, then walks the
 * saved rules in ascending execution order and, for each rule whose id matches a pending code,
 * builds a ThreatInfo and posts handleAlertAction to the current activity's UI thread.
 * handleAlertAction reads and sets the shared alertShown flag, so closeAndClearData runs only
 * while that flag is false.
 */
package app.security

import android.app.Activity
import app.blacklist.ActionTypes
import app.blacklist.AppLogger
import app.guard.AppRuntime
import klo.yui.bnm.NativeInteractor
import storage.RuleRepository
import model.Rule
import model.ThreatInfo

/**
 * Shows alerts for active vulnerability codes that are neither ignored nor excluded,
 * going through the rules in execution order.
 */
internal suspend fun DeviceUtils.alertDisplayTask(excluded: List<Number>) {
    try {
        if (ThreatMonitor.shouldStop()) {
            return
        }
        // List minus a set drops every occurrence of each removed code but keeps repeats of the
        // rest, e.g. active [5,43,43,7] minus ignored [7] gives [5,43,43], so the rule for 43
        // would be matched twice.
        var pending: List<Number> = AppRuntime.activeCodes() - AppRuntime.ignoredCodes().toSet()
        if (excluded.isNotEmpty()) {
            AppLogger.debug("ShownxtActivity", "" + excluded)
            pending = pending - excluded.toSet()
        }
        AppLogger.debug("ShownxtActivity", "=====res" + AppRuntime.activeCodes())
        AppLogger.debug("ShownxtActivity", "=====" + pending)

        if (pending.isNotEmpty()) {
            val rules = RuleRepository.getInstance().savedRules()
            if (rules.isEmpty()) {
                return
            }
            // The sort is stable and ascending, so rules with equal executionorder keep their
            // saved order, and alerts are queued in this order.
            rules.sortedWith(ExecutionOrderComparator()).forEach { rule ->
                pending.forEach { number ->
                    val code = number.toInt()
                    // Number.toInt truncates a non-integer code, so 43.9 would match rule 43.
                    if (rule.ruleid == code) {
                        val threat = ThreatInfo(
                            rule.ruleid,
                            rule.title,
                            DeviceUtils.resolveString(AppRuntime.appContext(), NativeInteractor.str9()),
                            rule.msg,
                            rule.ruleaction,
                            rule.shortdescription,
                            rule.recommendation,
                            rule.redirecturl,
                            rule.forceCloseTime,
                            rule.clearDataFlag
                        )
                        // The ignored list is read again here, and the none action suppresses the
                        // alert even for an active code.
                        if (rule.ruleaction == ActionTypes.noneAction() || AppRuntime.ignoredCodes().contains(threat.vulnerabilityCode)) {
                            AppLogger.debug("Appprotectt", "Skipping   alert")
                        } else {
                            AppLogger.debug("Appprotectt", threat.vulnerabilityCode.toString())
                            val activity = AppRuntime.currentActivity()
                            // Without a current activity the alert is dropped; otherwise it runs
                            // later on the UI thread while this loop continues.
                            activity?.runOnUiThread { handleAlertAction(threat, rule) }
                        }
                        AppLogger.debug("FinalAlert", "**Match${rule.ruleid}==$code")
                    }
                }
            }
        } else {
            AppLogger.debug("Appprotectt", "No Need To Show Alert")
        }
    } catch (e: Exception) {
        // An exception stops the remaining rules from being matched.
        AppLogger.error(logTag, "isShowAlertInNxtActivity::Error " + e, e)
    }
}

/** Dispatches the close/clear or plain alert flow for a threat report. */
private fun DeviceUtils.handleAlertAction(threat: ThreatInfo, rule: Rule) {
    if (threat.vulnerabilityActionRequired ==
        DeviceUtils.resolveString(AppRuntime.appContext(), NativeInteractor.str307())
    ) {
        AppLogger.debug(logTag, "Close And Clear App Data  Scautils:" + threat.vulnerabilityCode + ":")
        if (!alertShown) {
            alertShown = true
            AppRuntime.forceCloseController()!!.setEnabled(false)
            closeAndClearData(threat, rule)
        }
    }
    if (!alertShown) {
        AppRuntime.forceCloseController()!!.setEnabled(false)
        closeAndClearData(threat, rule)
    }
}

/*
 * Joins two native state strings with "|" and logs the result. If the joined text contains "LEO",
 * that whole text is reported as the threat reason for the rule.
 */
package app.security

import app.blacklist.AppLogger
import klo.yui.bnm.NativeInteractor
import model.Rule

internal class LeoStateCheckTask(private val rule: Rule) {
    fun execute() {
        try {
            val reason = NativeInteractor.getAnalyticsState() + "|" + NativeInteractor.gFileVE()
            AppLogger.info("DetectAF", "LEO:-->$reason")
            if (reason.contains("LEO")) {
                DeviceUtils.reportThreat(rule, reason)
            }
        } catch (ex: Exception) {
            AppLogger.warn(ThreatMonitor.tag, ex.toString())
        }
    }
}

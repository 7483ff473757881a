/*
 * Hands a native fopen-flag check to the main thread through ThreatMonitor.runOnMainThread. A
 * threat is reported for the rule when the flag is anything other than "G".
 */
package app.security

import app.blacklist.AppLogger
import klo.yui.bnm.NativeInteractor
import model.Rule

internal class ScriptCheckTask(private val rule: Rule) {
    suspend fun execute() {
        try {
            ThreatMonitor.runOnMainThread(Runnable { reportScriptState(rule) })
        } catch (ex: Exception) {
            AppLogger.error(ThreatMonitor.tag, ex.toString(), ex)
        }
    }

    private fun reportScriptState(rule: Rule) {
        val flag = NativeInteractor.getcheckFopenFlag()
        AppLogger.info(ThreatMonitor.tag, "Script:-$flag")
        // "G" means the native check found nothing to report
        if (flag != "G") {
            // The reason starts with the raw flag, followed by device info after a pipe.
            val reason = "$flag|${DeviceUtils.deviceInfo()}"
            DeviceUtils.reportThreat(rule, reason)
        }
    }
}

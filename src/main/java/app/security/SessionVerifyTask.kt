/*
 * Runs the V2 native session check and reports a threat whenever its result is not "failed". The
 * reason puts that result and the device info together, and any exception is only logged as a
 * warning.
 */
package app.security

import app.blacklist.AppLogger
import klo.yui.bnm.NativeInteractor
import model.Rule

internal class SessionVerifyTask(private val rule: Rule) {
    fun execute() {
        try {
            val sessionId = NativeInteractor.sessionVerifyV2()
            if (sessionId != "failed") {
                val reason = "Empty:-$sessionId|${DeviceUtils.deviceInfo()}"
                DeviceUtils.reportThreat(rule, reason)
            }
        } catch (ex: Exception) {
            AppLogger.warn(ThreatMonitor.tag, ex.toString())
        }
    }
}

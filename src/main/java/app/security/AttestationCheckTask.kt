/*
 * Compares the attestation result held by AppRuntime with a value from NativeInteractor. On a
 * mismatch it reports a threat for the rule, unless sessionVerify() returns "failed". When no
 * attestation info exists yet, it calls ThreatMonitor.refreshAttestation() first and then
 * compares.
 */
package app.security

import app.blacklist.AppLogger
import app.guard.AppRuntime
import klo.yui.bnm.NativeInteractor
import model.Rule

internal class AttestationCheckTask(private val rule: Rule) {
    fun execute() {
        try {
            if (AppRuntime.attestationInfo() != null) {
                val resInfo = AppRuntime.attestationInfo()!!.attestationResInfo
                val expected = NativeInteractor.str305()
                // A mismatch alone is not enough to report; the session id returned by
                // sessionVerify() must also differ from "failed", and that id goes into the
                // reason.
                if (resInfo != expected) {
                    val sessionId = NativeInteractor.sessionVerify()
                    if (sessionId != "failed") {
                        val reason = "Empty:-$sessionId|${DeviceUtils.deviceInfo()}"
                        DeviceUtils.reportThreat(rule, reason)
                    }
                } else {
                    AppLogger.info(ThreatMonitor.tag, "Attestation happened.. $resInfo")
                }
            } else {
                ThreatMonitor.refreshAttestation()
                // The info can still be null after the refresh; resInfo is then null and goes down
                // the mismatch path whenever the expected value is non-null.
                val resInfo = AppRuntime.attestationInfo()?.attestationResInfo
                val expected = NativeInteractor.str305()
                if (resInfo != expected) {
                    val sessionId = NativeInteractor.sessionVerify()
                    if (sessionId != "failed") {
                        val reason = "Empty:-$sessionId|${DeviceUtils.deviceInfo()}"
                        DeviceUtils.reportThreat(rule, reason)
                    }
                }
            }
        } catch (ex: Exception) {
            AppLogger.warn(ThreatMonitor.tag, ex.toString())
        }
    }
}

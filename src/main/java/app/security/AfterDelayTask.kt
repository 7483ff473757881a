/*
 * Waits two seconds, then reads the network address from the native layer and either clears rule
 * 242 when that address is in the trusted list or reports the rule as a threat.
 */
package app.security

import app.blacklist.AppLogger
import app.guard.AppRuntime
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.delay
import model.Rule

object AfterDelayTask {

    suspend fun run(trustedAddresses: List<String>,rule: Rule) {
        try {
            delay(2000)
            AppLogger.log(ThreatMonitor.tag, "after 2s Doafformation is done" + AppRuntime.isReady())
            val address = NativeInteractor.getNetworkAddress

            // A trusted address clears rule 242 and reports nothing.
            if (trustedAddresses.contains(address)) {
                DeviceUtils.removeRule(242)
                return
            } else {
                // An empty address is reported as a fixed message plus the debugger check result,
                // so the threat detail is never blank.
                val threatDetails: String = if (address.isEmpty()) {
                    "After 2s delay still add is empty:-" + DebuggerCheck.hasResult()
                } else {
                    address
                }
                DeviceUtils.reportThreat(rule, threatDetails)
            }
        } catch (e: Exception) {
            // Any failure is only logged, so nothing is reported.
            AppLogger.error(ThreatMonitor.tag, e.toString())
        }
    }
}

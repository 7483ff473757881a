/*
 * Reports rule 232 with the given reason and the current debug state. The rule is looked up first
 * in the force-close controller and then in the AppRuntime rule list. When neither has it, only a
 * log line is written.
 */
package app.security

import android.util.Log
import app.blacklist.AppLogger
import app.guard.AppRuntime
import app.threat.ThreatResponseHandler

object SanityTest {

    suspend fun test(reason: String) {
        try {
            Log.i(ThreatMonitor.tag, "Sanity_test..100")
            // A null controller throws here and goes to the catch, so the rule-list fallback is
            // not tried in that case.
            val ctrl = AppRuntime.forceCloseController()!!
            val rule = ctrl.findRule(232)
            if (rule != null) {
                ThreatResponseHandler.reportRuleResult(rule, reason+" "+DebuggerCheck.debugState())
            } else {
                val match = AppRuntime.rules()?.firstOrNull {
                    it.ruleid == 232
                }

                if (match != null) {

                    ThreatResponseHandler.reportRuleResult(match, reason+" "+DebuggerCheck.debugState())
                } else {
                    AppLogger.log(ThreatMonitor.tag, "Rule not configured...")
                }
            }
        } catch (e: Exception) {
            AppLogger.error(ThreatMonitor.tag, e.toString(), e)
        }
    }
}

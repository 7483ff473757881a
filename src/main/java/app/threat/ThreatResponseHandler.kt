/*
 * Fills a Rule with session, time, detection flag and result, then converts it to a ThreatInfo on
 * an IO coroutine. The threat is then routed by action. Non-force-close rules go to EventBus and
 * the threat callback unless their code is ignored or pending. Force-close rules are marked
 * handled and posted. Non-force-close rules with an ignored or pending code are dropped. Errors
 * are logged, not rethrown.
 */
package app.threat

import java.text.SimpleDateFormat
import java.util.Date

import klo.yui.bnm.NativeInteractor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import app.blacklist.ActionTypes
import app.blacklist.AppLogger
import app.blacklist.LoginInfo
import app.guard.AppRuntime
import app.security.EventBus

import model.Rule
import model.ThreatInfo

object ThreatResponseHandler {
    private val TAG = "ResponseHandle"

    /**
     * Day-first pattern in the default locale and time zone. A new instance per call avoids
     * sharing SimpleDateFormat, which is not thread-safe, across IO threads.
     */
    private fun formatNow(): String {
        return SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Date())
    }

    fun reportRuleResult(rule: Rule, resultInfo: String) {
        // Returns at once; the rule's fields are mutated later on a background thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // With no current login the null assertion throws, so the whole report is logged
                // and nothing is posted.
                rule.mobileSessionID = LoginInfo.current()!!.sessionId()
                rule.threatDateAndTime = formatNow()
                rule.threatDetectedFlag = LoginInfo.current()!!.threatDetected()
                rule.result = resultInfo
                val threat =
                    ThreatInfo(
                        rule.ruleid,
                        rule.title,
                        NativeInteractor.str39(),
                        rule.msg,
                        rule.ruleaction,
                        rule.shortdescription,
                        rule.recommendation,
                        rule.redirecturl,
                        rule.forceCloseTime,
                        rule.clearDataFlag
                    )
                // Non-force-close rules are reported unless their code is ignored or already shown;
                // force-close rules are marked as handled and posted.
                if ((rule.ruleaction != ActionTypes.forceCloseAction()) &&
                    !AppRuntime.ignoredCodes().contains(threat.vulnerabilityCode) &&
                    !AppRuntime.pendingCodes().contains(threat.vulnerabilityCode)
                ) {
                    EventBus.instance().post(rule)
                    AppRuntime.threatCallback()?.onThreat(threat)
                } else if (rule.ruleaction == ActionTypes.forceCloseAction()) {
                    // A null vulnerabilityCode throws here, so the rule is never posted.
                    AppRuntime.markHandled(threat.vulnerabilityCode!!)
                    EventBus.instance().post(rule)
                }
            } catch (ex: Exception) {
                AppLogger.error(getTag(), ">>>>>>>>>>>> isFridaServerRunning: Error: $ex", ex)
            }
        }
    }

    /**
     * Exposes the private TAG for log calls.
     */
    fun getTag(): String {
        return TAG
    }
}

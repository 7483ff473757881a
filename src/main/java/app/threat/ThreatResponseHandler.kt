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

    private fun formatNow(): String {
        // Formats the current time in the default locale and time zone, e.g. 05-03-2024 14:07:09.
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        return sdf.format(Date())
    }

    fun reportRuleResult(rule: Rule, resultInfo: String) {
        // The rule is filled and reported inside a launched coroutine, so this method returns
        // before reporting finishes.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val provider = LoginInfo
                // sessionId and threatDetected come from the same current provider entry; a null
                // entry throws and is caught below.
                rule.mobileSessionID = provider.current()!!.sessionId()
                rule.threatDateAndTime = formatNow()
                rule.threatDetectedFlag = provider.current()!!.threatDetected()
                rule.result = resultInfo
                val finalMessage =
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
                val action = ActionTypes
                val runtime = AppRuntime
                // Non-force-close rules are reported unless their code is ignored or already shown;
                // force-close rules are marked as handled and posted.
                if ((rule.ruleaction != action.forceCloseAction()) &&
                    !runtime.ignoredCodes().contains(finalMessage.vulnerabilityCode) &&
                    !runtime.pendingCodes().contains(finalMessage.vulnerabilityCode)
                ) {
                    EventBus.instance().post(rule)
                    runtime.threatCallback()?.onThreat(finalMessage)
                } else if (rule.ruleaction == action.forceCloseAction()) {
                    // Force-close rules are recorded as handled and posted, but threatCallback is
                    // not called for them.
                    runtime.markHandled(finalMessage.vulnerabilityCode!!)
                    EventBus.instance().post(rule)
                }
            } catch (ex: Exception) {
                AppLogger.error(getTag(), ">>>>>>>>>>>> isFridaServerRunning: Error: $ex", ex)
            }
        }
    }

    fun getTag(): String {
        return TAG
    }
}

package app.security

import app.blacklist.AppLogger
import app.guard.AppRuntime
import app.guard.SdkServer
import com.google.gson.Gson
import model.Rule

/** Carries each detected threat (the rule with its result) to the SDK's active threats and its server. */
class EventBus private constructor() {
    fun post(rule: Rule) {
        // Recorded before sending, so the threat is active even when delivery fails.
        AppRuntime.activeRules()[rule.ruleid] = rule
        val body = Gson().toJson(rule)
        val url = SdkServer.url(SdkServer.THREATS)
        // The post runs off the caller's thread. A null reply counts as not delivered and is only
        // logged; it is not retried here.
        Thread {
            if (SdkServer.post(url, body) == null) {
                AppLogger.warn("EventBus", "threat ${rule.ruleid} not delivered")
            }
        }.start()
    }

    companion object {
        private val bus = EventBus()

        fun instance() = bus
    }
}

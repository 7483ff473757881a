package app.security

import android.content.Context
import kotlinx.coroutines.delay
import app.blacklist.AppLogger
import model.Rule

class RuleRetryCheck(private val rule: Rule) {
    suspend fun run(context: Context) {
        try {
            var counter = 0
            // Runs exactly three rounds, 2 seconds apart. Each round re-checks presence and then
            // either reports the rule or clears it.
            while (counter < 3) {
                counter++
                if (DeviceUtils.isRemoteAccessAppInstalled(context) || DeviceUtils.isRootHidingAppInstalled(context)) {
                    DeviceUtils.reportThreat(rule, DeviceUtils.deviceInfo())
                } else {
                    DeviceUtils.removeRule(rule.ruleid)
                }
                delay(2000L)
            }
        } catch (e: Exception) {
            AppLogger.error(DeviceUtils.logTag, e.toString())
        }
    }
}

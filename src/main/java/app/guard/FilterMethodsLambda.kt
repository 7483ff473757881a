/*
 * Starts one async check per rule in the receiver scope and suspends until all of them finish,
 * passing each check the application context and the current activity.
 */
package app.guard

import app.blacklist.AppLogger
import app.blacklist.RuleCheckRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import model.Rule

// Runs every rule's check in parallel and waits for all of them
suspend fun CoroutineScope.filterMethodsLambda(rules: List<Rule>, appRuntime: AppRuntime) {
    try {
        rules.map { rule ->
            async {
                try {
                    // If the current activity is null, !! throws here; the per-rule catch logs it,
                    // so the other rules' checks keep running.
                    RuleCheckRunner.runCheck(appRuntime.application.applicationContext, AppRuntime.currentActivity()!!, rule)
                } catch (e: Exception) {
                    AppLogger.error(appRuntime.tag, "loadMethodFromDex Error for rule: ${rule.ruleid}", e)
                }
            }
        }.awaitAll()
    } catch (e: Exception) {
        AppLogger.error(appRuntime.tag, "filterMethodBeforeCallingDexLoader failed", e)
    }
}

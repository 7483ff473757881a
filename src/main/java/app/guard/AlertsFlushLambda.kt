/*
 * Reads the saved rules from the repository and ignores the result; any exception is only logged
 * at debug level under the runtime's tag.
 */
package app.guard

import app.blacklist.AppLogger
import kotlinx.coroutines.CoroutineScope
import storage.RuleRepository

fun CoroutineScope.alertsFlushLambda(appRuntime: AppRuntime) {
    try {
        RuleRepository.getInstance().savedRules()
    } catch (e: Exception) {
        AppLogger.debug(appRuntime.tag, e.toString())
    }
}

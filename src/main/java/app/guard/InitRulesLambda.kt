/*
 * Calls the runtime's initRules and logs any exception as an error instead of letting it escape.
 */
package app.guard

import app.blacklist.AppLogger
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.initRulesLambda(appRuntime: AppRuntime) {
    try {
        appRuntime.initRules()
    } catch (e: Exception) {
        AppLogger.error(appRuntime.tag, e.toString(), e)
    }
}

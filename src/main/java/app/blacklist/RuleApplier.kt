package app.blacklist

import android.content.Context
import app.guard.AppRuntime
import model.Rule

/** Runs one rule's check outside the scan, for checks that need another rule's result first. */
object RuleApplier {
    var context: Context? = null

    suspend fun apply(rule: Rule, deviceId: String, stage: String) {
        // With no current activity the rule is not run and nothing is logged.
        val activity = AppRuntime.currentActivity() ?: return
        AppLogger.info("RuleApplier", "rule ${rule.ruleid} at $stage for $deviceId")
        // A context set here takes precedence over the app context.
        RuleCheckRunner.runCheck(context ?: AppRuntime.appContext(), activity, rule)
    }
}

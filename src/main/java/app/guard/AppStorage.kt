/*
 * Declares where the SDK keeps alerts, skipped alerts, server answers and rules.
 * AppRuntime.initialize calls initStorage, initRuleRegistry and initResponseCache with the
 * application context after resetting its state.
 */
package app.guard

import android.content.Context
import java.util.ArrayList
import java.util.HashMap
import model.AlertRule
import model.Rule

/** Where the SDK keeps its alerts, skipped alerts, server answers and rules. */
interface AppStorage {
    fun warmUp()
    fun clearAlerts()
    fun setLevel(level: Int)
    fun getAlerts(): List<AlertRule>
    fun getSkipAlerts(): List<Map<String, String>>
    fun initStorage(application: Context)
    fun initResponseCache(mAppContext: Context)
    fun saveSkipAlerts(skipAlertResponse: ArrayList<Map<String, String>>)
    fun clearResponse()
    fun addRule(rule: Rule)
    fun getRule(key: String): AlertRule
    fun putRule(key: String, alertRule: AlertRule?)
    /**
     * AppRuntime.startProtection passes a map with trustId and sessionId, using an empty session
     * id when the answer had none.
     */
    fun saveResponse(response: HashMap<String, String>)
    fun getResponseMap(): HashMap<String, String>
    fun initRuleRegistry(mAppContext: Context)
    fun registerView(view: AlertView)
}

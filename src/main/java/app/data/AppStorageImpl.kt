/*
 * Implements AppStorage as a stateless singleton that forwards every call to another holder:
 * AlertStore for alert rules, SkipAlertCache for skipped alerts, ResponseCache for saved
 * responses, RuleRegistry for rules, AppSettings and RuleLoader for setup, and AppRuntime for the
 * view callback.
 */
package app.data

import android.content.Context
import app.guard.AlertView
import app.guard.AppRuntime
import app.guard.AppStorage
import model.AlertRule
import model.Rule
import app.store.AlertStore
import app.store.ResponseCache
import app.security.RuleRegistry
import app.store.SkipAlertCache
import java.util.ArrayList
import java.util.HashMap

object AppStorageImpl : AppStorage {

    override fun warmUp() {
        // Called only to create the AlertStore instance early; the returned instance is discarded.
        AlertStore.getInstance()

    }

    override fun clearAlerts() {
        SkipAlertCache.clear()
    }

    override fun setLevel(level: Int) {
        AppSettings.setLevel(level)
    }

    override fun getAlerts(): List<AlertRule> {
        return AlertStore.getInstance().getAlerts()
    }

    override fun getSkipAlerts(): List<Map<String, String>> {
        // The !! turns a null SkipAlertCache instance into a NullPointerException, and
        // saveSkipAlerts has the same rule.
        return SkipAlertCache.getInstance()!!.getSkipAlerts()
    }

    override fun initStorage(application: Context) {
        AppSettings.init(application)
        RuleLoader.init(application)
    }

    override fun initResponseCache(mAppContext: Context) {
        ResponseCache.init(AppRuntime.appContext())
    }

    override fun saveSkipAlerts(skipAlertResponse: ArrayList<Map<String, String>>) {
        SkipAlertCache.getInstance()!!.setSkipAlerts(skipAlertResponse)
    }

    override fun clearResponse() {
        // As with SkipAlertCache, clearResponse, saveResponse and getResponseMap throw
        // NullPointerException if ResponseCache.getInstance returns null.
        ResponseCache.getInstance()!!.clear()
    }

    override fun addRule(rule: Rule) {
        RuleRegistry.addRule(rule)
    }

    override fun getRule(key: String): AlertRule {
        return AlertStore.getInstance().getRule(key)
    }

    override fun putRule(key: String, alertRule: AlertRule?) {
        AlertStore.getInstance().putRule(key, alertRule)
    }

    override fun saveResponse(response: HashMap<String, String>) {
        ResponseCache.getInstance()!!.putResponses(response)
    }

    override fun getResponseMap(): HashMap<String, String> {
        return ResponseCache.getInstance()!!.getResponses()
    }

    override fun initRuleRegistry(mAppContext: Context) {
        RuleRegistry.attachContext(AppRuntime.appContext())
    }

    override fun registerView(view: AlertView) {
        // The view reaches AppRuntime only after it is wrapped in a ViewCallback.
        AppRuntime.setViewCallback(ViewCallback(view))
    }
}

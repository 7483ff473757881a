package app.store

import model.AlertRule

/** The block-listed apps the SDK alerts about, by key. */
class AlertStore private constructor() {
    /**
     * Keeps insertion order, so getAlerts lists alerts in the order their keys were first put.
     */
    private val alerts = LinkedHashMap<String, AlertRule>()

    @Synchronized
    fun getAlerts(): List<AlertRule> = alerts.values.toList()

    @Synchronized
    fun getRule(key: String): AlertRule = alerts.getValue(key)

    /** A null rule removes the key. */
    @Synchronized
    fun putRule(key: String, alertRule: AlertRule?) {
        if (alertRule == null) alerts.remove(key) else alerts[key] = alertRule
    }

    companion object {
        private val instance = AlertStore()

        fun getInstance() = instance
    }
}

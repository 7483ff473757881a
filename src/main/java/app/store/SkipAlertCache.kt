package app.store

/** The alerts the user chose to skip, each as the server describes it. */
class SkipAlertCache private constructor() {
    private var skipAlerts: List<Map<String, String>> = emptyList()

    fun getSkipAlerts(): List<Map<String, String>> = skipAlerts

    fun setSkipAlerts(alerts: ArrayList<Map<String, String>>) {
        // Copied, so later changes to the caller's list do not show here.
        skipAlerts = ArrayList(alerts)
    }

    companion object {
        private val instance = SkipAlertCache()

        /**
         * Always returns the single instance, though the type is nullable.
         */
        fun getInstance(): SkipAlertCache? = instance

        fun clear() {
            instance.skipAlerts = emptyList()
        }
    }
}

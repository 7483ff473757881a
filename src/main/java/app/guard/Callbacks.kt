package app.guard

import android.app.Activity
import model.ThreatInfo

/** Receives each threat the SDK reports. */
interface ThreatCallback {
    /**
     * AppRuntime.threatCallback() prefers the app's registered implementation over the SDK's
     * ForceCloseController.
     */
    fun onThreat(info: ThreatInfo)
}

/** Told when the SDK has no rules to run. */
interface RulesCallback {
    fun onRulesUnavailable()
}

/** The app's own view for the SDK's alerts (see AppStorage.registerView). */
interface AlertView {
    fun showAlert(info: ThreatInfo)
}

/** Lifecycle events of the app's activities, as the SDK's ActivityTracker forwards them. */
interface ActivityListener {
    /**
     * The SDK hands its listener out only after an accepted licence. Before that, nothing is
     * forwarded.
     */
    fun handleActivityCreated(activity: Activity)
    fun onActivityStarted(activity: Activity)
    fun onActivityResumed(activity: Activity)
    fun onActivityPaused(activity: Activity)
    fun onActivityDestroyed(activity: Activity)
}

/** The device attestation result the SDK's server gave with its licence answer. */
class AttestationInfo(val attestationResInfo: String?)

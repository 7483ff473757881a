/*
 * Receives threat reports as a callback and remembers each one by its vulnerability code. On the
 * current activity's UI thread it replaces any open alert with a new dialog built from the alert
 * layout. The dialog's panels are reachable through the accessors while it is open and are cleared
 * when it is dismissed. When a threat asks for the force-close action, the dialog cannot be
 * cancelled, its button ends the app, and a clear task starts as soon as it is shown. If clearing
 * data cannot start, the process is killed instead.
 */
package app.security

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Process
import app.blacklist.ActionTypes
import app.blacklist.AppLogger
import app.guard.AppRuntime
import app.guard.ThreatCallback
import app.threat.AlertPanels
import com.minolia.ottobuddy.R
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.Rule
import model.ThreatInfo
import storage.RuleRepository

/**
 * Shows the SDK's alerts over the app when the app registered no alert view of its own, and carries
 * out what a rule's action asks: closing the app, or clearing its data and closing it.
 */
class ForceCloseController(private val application: Application) : ThreatCallback {
    /**
     * Keyed by vulnerability code, so a later threat with the same code replaces the earlier one;
     * nothing here removes entries.
     */
    private val threats: MutableMap<Int, ThreatInfo> = ConcurrentHashMap()

    @Volatile
    private var enabled = true
    private var dialog: Dialog? = null

    @Volatile
    private var panels: AlertPanels? = null

    /** While disabled, the alert screen makes the user wait out the rule's forceCloseTime. */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled() = enabled

    fun findRule(ruleId: Int): Rule? =
        RuleRepository.getInstance().ruleMap()[ruleId] ?: AppRuntime.rules().firstOrNull { it.ruleid == ruleId }

    /** The threat last shown or kept for the code; throws when there is none. */
    fun findThreat(code: Int): ThreatInfo = threats.getValue(code)

    fun keep(info: ThreatInfo) {
        // Threats without a code are not kept, so findThreat cannot return them.
        info.vulnerabilityCode?.let { threats[it] = info }
    }

    fun blockList() = panels?.first
    fun blockListSecond() = panels?.second
    fun broadcastSmsPanel() = panels?.broadcastSms
    fun callPhonePanel() = panels?.callPhone
    fun smsForwardPanel() = panels?.smsForward
    fun sendNoConfirmationPanel() = panels?.sendNoConfirmation

    override fun onThreat(info: ThreatInfo) {
        keep(info)
        // With no current activity the threat is only kept, and no alert appears.
        val activity = AppRuntime.currentActivity() ?: return
        activity.runOnUiThread { showAlert(activity, info) }
    }

    private fun showAlert(activity: Activity, info: ThreatInfo) {
        if (activity.isFinishing) return
        dialog?.dismiss()
        val closing = info.vulnerabilityActionRequired == ActionTypes.forceCloseAction()
        val view = activity.layoutInflater.inflate(R.layout.sdk_alert_screen, null)
        val shown = AlertPanels(view)
        shown.show(info)
        shown.button.setText(if (closing) R.string.sdk_alert_close else R.string.sdk_alert_ok)
        val alert = Dialog(activity)
        alert.setContentView(view)
        alert.setCancelable(!closing)
        shown.button.setOnClickListener {
            if (!info.redirecturl.isNullOrEmpty()) GlobalScope.launch { RedirectAction(info).run() }
            if (closing) forceCloseApp() else alert.dismiss()
        }
        val code = info.vulnerabilityCode
        alert.setOnDismissListener {
            // Clears the shared state only when no newer alert has taken this one's place, because
            // showing a new alert dismisses the old one first.
            if (dialog === alert) {
                dialog = null
                panels = null
            }
            code?.let { AppRuntime.pendingCodes().remove(it) }
        }
        // The code stays pending while the dialog is open, and the dismiss listener removes it
        // again.
        if (code != null && code !in AppRuntime.pendingCodes()) AppRuntime.pendingCodes().add(code)
        dialog = alert
        panels = shown
        alert.show()
        if (closing) GlobalScope.launch { ForceClearTask(info, this@ForceCloseController).run() }
    }

    /** Clears the app's data (which also ends it); [reason] says which flow asked. */
    fun clearWithReason(info: ThreatInfo, reason: Int) {
        AppLogger.warn(TAG, "clearing app data for threat ${info.vulnerabilityCode}, reason $reason")
        val manager = application.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // clearApplicationUserData returns false when the clear could not be started, and then the
        // app is closed instead.
        if (!manager.clearApplicationUserData()) forceCloseApp()
    }

    fun forceCloseApp() {
        AppLogger.warn(TAG, "closing the app")
        // Iterates a copy of the activity list. Each finish is only posted to its UI thread, so
        // the process may be killed before those finishes run.
        for (activity in AppRuntime.activityList().toList()) {
            activity.runOnUiThread { activity.finishAffinity() }
        }
        Process.killProcess(Process.myPid())
    }

    private companion object {
        const val TAG = "ForceCloseController"
    }
}

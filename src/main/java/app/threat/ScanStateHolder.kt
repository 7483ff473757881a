/*
 * Shows the alert for one threat code. onCreate binds the layout's panels and moves
 * ThreatMonitor's pending block-list results into the first and second lists. It then launches
 * threatDisplayCoroutine, which looks up the threat and passes it to dispatchThreat on the UI
 * thread. dispatchThreat runs either a visible ButtonCountdownTimer or a silent
 * forceCloseCoroutine; both finish with clearWithReason when clearDataFlag is set, or resetState
 * otherwise. The companion holds the latest screen's panels, close button and resumed state, so
 * other code can reach them statically.
 */
package app.threat

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button

import com.minolia.ottobuddy.R

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import klo.yui.bnm.NativeInteractor

import app.blacklist.AppLogger
import app.guard.AppRuntime
import app.security.ThreatMonitor

import model.ThreatInfo

/**
 * The SDK's alert screen for a threat whose rule closes the app (and may clear its data): it shows
 * the threat and its app lists, and its close button c_blk_btn counts down the rule's
 * forceCloseTime while the ForceCloseController is disabled. Started with the threat's code.
 */
class ScanStateHolder : Activity() {
    val logTag = "ScanStateHolder"
    private val scope = MainScope()
    /**
     * This instance's own panels, compared by identity in onDestroy against the shared companion
     * copy.
     */
    private var shown: AlertPanels? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sdk_alert_screen)
        val alert = AlertPanels(findViewById<View>(android.R.id.content))
        shown = alert
        // panels and c_blk_btn are static, so a newer screen replaces them; the timer and click
        // handler always write to whichever button was bound last.
        panels = alert
        c_blk_btn = alert.button
        fillPending(alert.first, ThreatMonitor.pendingBlockListFirst())
        fillPending(alert.second, ThreatMonitor.pendingBlockListSecond())
        // Defaults to -1 when the extra is missing; any exception from the lookup is logged in
        // threatDisplayCoroutine and the threat is never shown.
        val code = intent.getIntExtra(EXTRA_CODE, -1)
        scope.launch { threatDisplayCoroutine(code, this@ScanStateHolder) }
    }

    /** Results that came in before this screen had its lists: the keys of each JSON object. */
    private fun fillPending(panel: AppListPanel, pending: MutableList<String>) {
        // Iterates a snapshot so the source can be cleared afterwards. For example, {"a":1,"b":2}
        // adds a and b, and a key already in the panel is not added again. A result that is not a
        // JSON object is logged and skipped.
        for (result in pending.toList()) {
            try {
                val keys = com.google.gson.JsonParser.parseString(result).asJsonObject.keySet()
                keys.forEach { if (!panel.items().contains(it)) panel.items().add(it) }
            } catch (e: Exception) {
                AppLogger.warn(logTag, "pending block list: $e")
            }
        }
        // Cleared so a later screen does not add the same results again.
        pending.clear()
        panel.refresh()
    }

    override fun onResume() {
        super.onResume()
        visible = true
    }

    override fun onPause() {
        super.onPause()
        visible = false
    }

    override fun onDestroy() {
        scope.cancel()
        // Only clears the shared panels if no newer screen has replaced them.
        if (panels === shown) panels = null
        super.onDestroy()
    }

    fun dispatchThreat(threat: ThreatInfo) {
        // Requires onCreate to have run first; shown is null before it.
        shown!!.show(threat)
        // The redirect, which waits 500 ms, completes before the force close is requested.
        c_blk_btn.setOnClickListener {
            scope.launch {
                if (!threat.redirecturl.isNullOrEmpty()) openRedirectCoroutine(threat)
                AppRuntime.forceCloseController()?.forceCloseApp()
            }
        }
        // Only an existing controller that reports disabled gets the countdown; a null controller
        // takes the else branch.
        if (AppRuntime.forceCloseController()?.isEnabled() == false) {
            ButtonCountdownTimer(getString(R.string.sdk_alert_close), threat, this, threat.forceCloseTime).start()
        } else {
            scope.launch { forceCloseCoroutine(threat, this@ScanStateHolder) }
        }
    }

    /** Gives the close button back to the user once the wait is over. */
    fun resetState() {
        c_blk_btn.isEnabled = true
        c_blk_btn.setText(R.string.sdk_alert_close)
    }

    companion object {
        const val EXTRA_CODE = "vulnerabilityCode"
        /**
         * Reading this before any screen's onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var c_blk_btn: Button

        /**
         * Volatile because the static accessors may be read from threads other than the UI thread.
         */
        @Volatile
        private var panels: AlertPanels? = null

        @Volatile
        private var visible = false

        fun isVisible() = visible
        fun firstBlockList() = panels?.first
        fun secondBlockList() = panels?.second
        fun broadcastSmsPanel() = panels?.broadcastSms
        fun callPhonePanel() = panels?.callPhone
        fun smsForwardPanel() = panels?.smsForward
        fun sendNoConfirmationPanel() = panels?.sendNoConfirmation
        /**
         * Unlike the other accessors, this one throws when no screen has bound its panels.
         */
        fun blacklistView(): View = panels!!.blacklistView
        fun scoreCardView(): View? = panels?.scoreCardView
    }

    protected suspend fun forceCloseCoroutine(threat: ThreatInfo, holder: ScanStateHolder) {
        // Suspends for forceCloseTime before acting; the value is widened to Long for delay.
        delay(threat.forceCloseTime.toLong())
        // Same ending as ButtonCountdownTimer.onFinish, but without a visible countdown.
        if (threat.clearDataFlag) {
            AppRuntime.forceCloseController()!!.clearWithReason(threat, 2)
        } else {
            holder.resetState()
        }
    }

    class ButtonCountdownTimer(
        private val label: CharSequence,
        private val threat: ThreatInfo,
        private val holder: ScanStateHolder,
        millis: Long
    ) : CountDownTimer(millis, 100L) {
        /**
         * Ticks every 100 ms and keeps the button disabled. Seconds are truncated, then 1 is
         * added: 2500 ms left shows "(3)" and 999 ms shows "(1)".
         */
        override fun onTick(millisUntilFinished: Long) {
            c_blk_btn.isEnabled = false
            c_blk_btn.text = String.format(
                Locale.getDefault(),
                "%s (%d)",
                label,
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1L
            )
        }

        override fun onFinish() {
            if (threat.clearDataFlag) {
                AppRuntime.forceCloseController()!!.clearWithReason(threat, 2)
            } else {
                holder.resetState()
            }
        }
    }

    /**
     * Runs in MainScope but posts through the current activity's runOnUiThread. If there is no
     * current activity, the resulting exception is logged and nothing is displayed.
     */
    protected suspend fun threatDisplayCoroutine(vulnerabilityCode: Int, holder: ScanStateHolder) = try {
        val threat = AppRuntime.forceCloseController()!!.findThreat(vulnerabilityCode)

        AppRuntime.currentActivity()!!.runOnUiThread {
            holder.dispatchThreat(threat)
        }
        // Both branches yield Unit, so the expression-bodied function has a single type.
        Unit
    } catch (ex: Exception) {
        AppLogger.warn(holder.logTag, ex.toString())
        Unit
    }

    protected suspend fun openRedirectCoroutine(threat: ThreatInfo) {
        delay(500L)
        ThreatMonitor.openRedirect(AppRuntime.appContext(), threat.redirecturl!!)
        NativeInteractor.dotoast496(
            AppRuntime.appContext().applicationContext,
            ThreatMonitor.decode("ZS0wMjc=")
        )
    }

    // Orders threats by descending vulnerabilityActionRequired
    class ThreatComparator : Comparator<ThreatInfo> {
        /**
         * Second is compared against first, so a threat with action value 3 sorts before one with
         * 1.
         */
        override fun compare(first: ThreatInfo, second: ThreatInfo): Int {
            return compareValues(second.vulnerabilityActionRequired, first.vulnerabilityActionRequired)
        }
    }
}

package app.threat

import android.os.CountDownTimer

import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.O_2

import klo.yui.bnm.NativeInteractor

import app.blacklist.AppLogger
import app.guard.AppRuntime
import app.security.ThreatMonitor

import ownerPhoneView.ThreatInfo

class ScanStateHolder {
    protected suspend fun forceCloseCoroutine(threat: ThreatInfo, holder: ScanStateHolder) {
        // Suspends for forceCloseTime before acting; the value is widened to Long for O_2.a.
        O_2.a(threat.forceCloseTime.toLong())
        // The same clearDataFlag branch as ButtonCountdownTimer.onFinish: apply action 2 through
        // the controller, otherwise only reset the holder.
        if (threat.clearDataFlag) {
            AppRuntime.access.forceCloseController()!!.applyAction(threat, 2)
        } else {
            holder.resetState()
        }
    }

    class ButtonCountdownTimer(
        private val method: CharSequence,
        private val threat: ThreatInfo,
        private val holder: ScanStateHolder,
        sec: Long
    ) : CountDownTimer(sec, 100L) {
        override fun onTick(millisUntilFinished: Long) {
            c_blk_btn.isEnabled = false
            c_blk_btn.text = String.format(
                Locale.getDefault(),
                "%s (%d)",
                method,
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1L
            )
        }

        override fun onFinish() {
            if (threat.clearDataFlag) {
                AppRuntime.access.forceCloseController()!!.applyAction(threat, 2)
            } else {
                holder.resetState()
            }
        }
    }

    protected suspend fun threatDisplayCoroutine(vulnerabilityCode: Int, holder: ScanStateHolder) = try {
        val runtime = AppRuntime.access

        val threat = runtime.forceCloseController()!!.findThreat(vulnerabilityCode)

        // dispatchThreat is posted to the UI thread of the current activity, while the lookup runs
        // in the coroutine.
        runtime.currentActivity()!!.runOnUiThread {
            holder.dispatchThreat(threat)
        }
        Unit
    } catch (ex: Exception) {
        AppLogger.p(holder.logTag(), ex.toString())
        Unit
    }

    protected suspend fun openRedirectCoroutine(threat: ThreatInfo) {
        O_2.a(500L)
        val monitor = ThreatMonitor
        val app = AppRuntime.access.mAppContext

        monitor.openRedirect(app, threat.redirecturl!!)
        NativeInteractor.dotoast496(
            AppRuntime.access.mAppContext.applicationContext,
            monitor.localized("ZS0wMjc=")
        )
    }

    // Orders threats by descending vulnerabilityActionRequired
    class ThreatComparator : Comparator<ThreatInfo> {
        /**
         * Returns a negative value when first has the larger vulnerabilityActionRequired, so
         * sorting puts it ahead, e.g. 3 sorts before 1.
         */
        override fun compare(first: ThreatInfo, second: ThreatInfo): Int {
            return compareValues(second.vulnerabilityActionRequired, first.vulnerabilityActionRequired)
        }
    }
}

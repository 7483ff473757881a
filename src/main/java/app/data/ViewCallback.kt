package app.data

import android.os.Handler
import android.os.Looper
import app.guard.AlertView
import app.guard.ThreatCallback
import model.ThreatInfo

/** Hands the SDK's threats to the app's own alert view, on the main thread. */
class ViewCallback(private val view: AlertView) : ThreatCallback {
    override fun onThreat(info: ThreatInfo) {
        // onThreat may arrive on any thread; the view is touched only on the main one.
        Handler(Looper.getMainLooper()).post { view.showAlert(info) }
    }
}

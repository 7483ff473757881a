/*
 * After a 500 ms delay, opens info.redirecturl using the current runtime context, then passes an
 * encoded string to dotoast496 with the application context. A null redirecturl throws here,
 * because there is no catch.
 */
package app.security

import kotlinx.coroutines.delay
import klo.yui.bnm.NativeInteractor
import app.blacklist.AppLogger
import app.guard.AppRuntime
import model.ThreatInfo

class RedirectAction(private val info: ThreatInfo) {
    suspend fun run() {
        delay(500L)
        AppLogger.log("UrlCheck", "Close And Clear App Data :" + info.vulnerabilityCode + " " + info.redirecturl + "")
        ThreatMonitor.openRedirect(AppRuntime.currentContext(), info.redirecturl!!)

        val appCtx = AppRuntime.currentContext().applicationContext
        NativeInteractor.dotoast496(appCtx, ThreatMonitor.decode("ZS0wMjc="))
    }
}

/*
 * Waits info.forceCloseTime milliseconds, then clears app data with reason 1 if clearDataFlag is
 * set, and otherwise force-closes the app.
 */
package app.security

import kotlinx.coroutines.delay
import model.ThreatInfo

class ForceClearTask(
    private val info: ThreatInfo,
    private val controller: ForceCloseController
) {
    suspend fun run() {
        delay(info.forceCloseTime)
        if (info.clearDataFlag) {
            controller.clearWithReason(info, 1)
        } else {
            controller.forceCloseApp()
        }
    }
}

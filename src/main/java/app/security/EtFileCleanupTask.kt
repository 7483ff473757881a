/*
 * Suspends for one second without blocking the thread, then deletes etFile if it exists. The log
 * line is written even when there was no file.
 */
package app.security

import app.blacklist.AppLogger
import java.io.File
import kotlinx.coroutines.delay

internal class EtFileCleanupTask(private val etFile: File) {
    suspend fun execute() {
        try {
            delay(1000)
            if (etFile.exists()) {
                etFile.delete()
            }
            AppLogger.info(ThreatMonitor.tag, "login et file deleted")
        } catch (ex: Exception) {
            AppLogger.warn(ThreatMonitor.tag, ex.toString())
        }
    }
}

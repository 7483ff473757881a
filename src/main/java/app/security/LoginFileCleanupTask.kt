/*
 * After a one-second suspend, deletes the login file and then its backup, each only if it exists,
 * and logs once. An exception on the first delete skips the second and is logged as a warning.
 */
package app.security

import app.blacklist.AppLogger
import java.io.File
import kotlinx.coroutines.delay

internal class LoginFileCleanupTask(
    private val loginFile: File,
    private val backupFile: File
) {
    suspend fun execute() {
        try {
            delay(1000)
            if (loginFile.exists()) {
                loginFile.delete()
            }
            if (backupFile.exists()) {
                backupFile.delete()
            }
            AppLogger.info(ThreatMonitor.tag, "login file deleted")
        } catch (ex: Exception) {
            AppLogger.warn(ThreatMonitor.tag, ex.toString())
        }
    }
}

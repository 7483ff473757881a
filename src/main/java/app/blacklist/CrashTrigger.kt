package app.blacklist

import android.os.Process

/**
 * Ends the app when the SDK finds its native side is not the one it was built with (see
 * NativeInteractor.checkManager).
 */
object CrashTrigger {
    fun closeApp() {
        AppLogger.error("CrashTrigger", "native check failed: closing the app")
        // This kills the process at once; no later code, finally block or lifecycle callback runs.
        Process.killProcess(Process.myPid())
    }
}

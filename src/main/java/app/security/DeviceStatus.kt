package app.security

import android.provider.Settings
import app.guard.AppRuntime

/** Whether the SDK is watching, and the device settings its checks read. */
object DeviceStatus {
    fun isMonitoringEnabled(): Boolean = AppRuntime.isReady()

    /**
     * A missing setting counts as off (default 0). Any non-zero value means on.
     */
    fun isDeveloperOptionsEnabled(): Boolean =
        Settings.Global.getInt(AppRuntime.appContext().contentResolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0
}

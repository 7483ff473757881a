package app.guard

import android.content.Context
import service.ServiceInfo

/**
 * Entry point of the embedded device-protection SDK, as the app drives it: initialised with the
 * application, given the app's service info (licence credentials) and the splash screen to show.
 * The trust id is only issued once the SDK's licence is accepted; until then it is empty.
 */
class AppRuntime(private val context: Context) {

    /** Records the app's splash screen (activity name, layout and icon) that the launcher shows. */
    fun showSplash(
        activityName: String, layoutId: Int, iconId: Int, themeId: Int,
        buildType: String, buildNumber: Int, environment: String, buildTime: String
    ) {
        splashActivity = activityName
        splashLayout = layoutId
        splashIcon = iconId
    }

    companion object {
        @JvmStatic var appContext: Context? = null
            private set
        @JvmStatic var serviceInfo: ServiceInfo? = null
        @JvmStatic var splashActivity: String? = null
            private set
        @JvmStatic var splashLayout: Int = 0
            private set
        @JvmStatic var splashIcon: Int = 0
            private set
        private var trustId: String = ""

        @JvmStatic
        fun initialize(context: Context) {
            appContext = context.applicationContext ?: context
        }

        @JvmStatic
        fun getTrustId(context: Context): String = trustId
    }
}

package app.guard

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.blacklist.AppLogger
import app.blacklist.LoginInfo
import app.data.AppStorageImpl
import app.data.RuleLoader
import app.security.DeviceUtils
import app.security.ForceCloseController
import app.security.RuleRegistry
import app.security.ThreatMonitor
import app.security.alertDisplayTask
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import model.Rule
import service.ServiceInfo

/**
 * Entry point of the embedded device-protection SDK, as the app drives it: initialised with the
 * application, given the app's service info (licence credentials) and the splash screen to show.
 * The service info sends the licence request to the SDK's server off the main thread. Only an
 * accepted licence turns protection on (trust id, session, rules, activity tracking); refused or
 * unanswered, the SDK stays off and the trust id empty.
 */
class AppRuntime(val application: Application) {
    /**
     * Instance log tag. The companion's functions log under TAG, which has the same text.
     */
    val tag = "AppRuntime"

    /** Records the app's splash screen (activity name, layout and icon) that the launcher shows. */
    fun showSplash(
        activityName: String, layoutId: Int, iconId: Int, themeId: Int,
        buildType: String, buildNumber: Int, environment: String, buildTime: String
    ) {
        // Only the activity name, layout and icon are kept; the theme and build arguments are
        // taken but not stored. They live in the companion, so every AppRuntime instance and the
        // launcher read the same values.
        splashActivity = activityName
        splashLayout = layoutId
        splashIcon = iconId
    }

    /** Loads the rules and hands them on in execution order (see localRulesLoader). */
    fun initRules() {
        // Passing true lets the loader fall back to the locally kept rules. callJsonDecryption
        // passes its own flag instead.
        scope.localRulesLoader(true, this)
    }

    /**
     * Reads the rules kept from the server's last answer back into the repository and loads again;
     * with [loadFromLocalDB] false an empty result ends in the rules callback.
     */
    fun callJsonDecryption(loadFromLocalDB: Boolean) {
        // RuleLoader.load() returns what startProtection saved with RuleLoader.save, that is, the
        // rules of the last accepted licence.
        AppLogger.info(tag, "rules kept: " + RuleLoader.load())
        scope.localRulesLoader(loadFromLocalDB, this)
    }

    fun handleCallbackAfterRulesConfigDataReceived(rules: List<Rule>) {
        // The received rules are handled on the shared IO scope, not on the caller's thread.
        scope.callbackRulesHandler(rules, this)
    }

    /** Starts every rule's check; they run in parallel off the main thread. */
    fun startScanPreFilterProcess(rules: List<Rule>) {
        // The scope runs on Dispatchers.IO, so the checks stay off the main thread even when this
        // is called from it.
        scope.launch { filterMethodsLambda(rules, this@AppRuntime) }
    }

    /** What the SDK's server answers to the licence request. */
    internal class LicenceAnswer(
        val status: String? = null,
        val message: String? = null,
        val trustId: String? = null,
        val sessionId: String? = null,
        val securityState: String? = null,
        val attestation: String? = null,
        val serverTime: Long = 0,
        val rules: List<Rule>? = null
    ) {
        /**
         * Both parts are needed. A status of "ACCEPTED" with an empty or missing trust id counts
         * as refused, and protection stays off.
         */
        fun isAccepted() = status == "ACCEPTED" && !trustId.isNullOrEmpty()
    }

    companion object {
        private const val TAG = "AppRuntime"
        /**
         * There is one scope for the whole process. Its SupervisorJob keeps a failing coroutine
         * from cancelling the scope or its other coroutines.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        private val storage: AppStorage = AppStorageImpl

        private var context: Context? = null
        @JvmStatic var serviceInfo: ServiceInfo? = null
            set(value) {
                // Every non-null assignment sends a fresh licence request, even with the same
                // info. Assigning null only clears the field.
                field = value
                if (value != null) requestLicenceInBackground(value)
            }
        @JvmStatic var splashActivity: String? = null
            private set
        @JvmStatic var splashLayout: Int = 0
            private set
        @JvmStatic var splashIcon: Int = 0
            private set

        /**
         * These are volatile because startProtection writes them on the main thread while
         * coroutines on the IO scope read them.
         */
        @Volatile private var trustId: String = ""
        @Volatile private var ready = false
        @Volatile private var scanPending = false
        @Volatile private var securityState = ""
        @Volatile private var attestation: AttestationInfo? = null
        @Volatile private var serverTime = 0L
        @Volatile private var rules: List<Rule> = emptyList()
        @Volatile private var currentActivity: Activity? = null
        @Volatile private var foreground = false
        @Volatile private var controller: ForceCloseController? = null
        @Volatile private var viewCallback: ThreatCallback? = null
        @Volatile private var rulesListener: RulesCallback? = null
        private var tracker: ActivityTracker? = null
        private val activities = ArrayList<Activity>()
        /**
         * Copy-on-write lists let coroutines iterate them while the main thread adds or clears,
         * without a ConcurrentModificationException.
         */
        private val flagFour: MutableList<Rule> = CopyOnWriteArrayList()
        private val flagFive: MutableList<Rule> = CopyOnWriteArrayList()
        private val ignored: MutableList<Int> = CopyOnWriteArrayList()
        private val pending: MutableList<Int> = CopyOnWriteArrayList()
        private val handled: MutableList<Int> = CopyOnWriteArrayList()
        private val active: MutableMap<Int, Rule> = ConcurrentHashMap()

        /** A fresh start: protection is off until the licence is accepted. */
        @JvmStatic
        fun initialize(context: Context) {
            // The application context is kept so no activity is held by this field. The given
            // context is used only when it has none.
            val app = context.applicationContext ?: context
            // The old tracker is unregistered from the old context before that context is
            // replaced. Otherwise it would keep getting callbacks after the reset.
            tracker?.let { (this.context as? Application)?.unregisterActivityLifecycleCallbacks(it) }
            this.context = app
            // Everything an accepted licence set is cleared here, so a repeated initialize stays
            // off until a new licence is accepted.
            ready = false
            scanPending = false
            trustId = ""
            rules = emptyList()
            controller = null
            tracker = null
            currentActivity = null
            attestation = null
            securityState = ""
            LoginInfo.update(null)
            RuleRegistry.isLoginOk = false
            RuleRegistry.reset()
            listOf(flagFour, flagFive, ignored, pending, handled).forEach { it.clear() }
            active.clear()
            activities.clear()
            storage.initStorage(app)
            storage.initRuleRegistry(app)
            storage.initResponseCache(app)
        }

        @JvmStatic
        fun getTrustId(context: Context): String = trustId

        private fun requestLicenceInBackground(info: ServiceInfo) {
            val url = SdkServer.url(SdkServer.LICENCE)
            scope.launch {
                val answer = requestLicence(url, info)
                if (answer != null && answer.isAccepted()) {
                    // This is posted to the main looper because startProtection registers
                    // lifecycle callbacks and is meant to run on the main thread.
                    Handler(Looper.getMainLooper()).post { startProtection(answer) }
                } else {
                    // A refused answer, an unreadable one and no answer all end here. Nothing is
                    // retried.
                    AppLogger.warn(TAG, "licence not accepted (" + (answer?.message ?: "no answer") + "): protection stays off")
                }
            }
        }

        /** Sends the app's credentials to the SDK's server; null when nothing usable came back. */
        private fun requestLicence(url: String, info: ServiceInfo): LicenceAnswer? {
            // A failed post returns null without any parsing.
            val body = SdkServer.post(url, Gson().toJson(info)) ?: return null
            return try {
                // A malformed body throws and is caught below. An empty body makes Gson return
                // null, which callers also treat as no answer.
                Gson().fromJson(body, LicenceAnswer::class.java)
            } catch (e: Exception) {
                AppLogger.warn(TAG, "licence answer unreadable: $e")
                null
            }
        }

        /** The licence answer also carries the attestation result: asks again and keeps the new one. */
        internal fun refreshAttestation() {
            // This blocks on the network, so it must not run on the main thread. Without service
            // info, or when the answer is refused, the current attestation is kept.
            val info = serviceInfo ?: return
            val answer = requestLicence(SdkServer.url(SdkServer.LICENCE), info)
            // An accepted answer without an attestation clears the stored one.
            if (answer != null && answer.isAccepted()) attestation = answer.attestation?.let { AttestationInfo(it) }
        }

        /**
         * The accepted licence turns protection on: session, rules, the alert controller and the
         * activity tracking; the rules run when the next activity resumes. Runs on the main thread.
         */
        internal fun startProtection(answer: LicenceAnswer) {
            // Without an Application context (initialize not called, or a non-Application given to
            // setApplicationContext), protection does not start.
            val app = context as? Application ?: return
            trustId = answer.trustId.orEmpty()
            securityState = answer.securityState.orEmpty()
            attestation = answer.attestation?.let { AttestationInfo(it) }
            serverTime = answer.serverTime
            LoginInfo.update(LoginInfo(answer.sessionId, false))
            RuleRegistry.isLoginOk = true
            rules = answer.rules.orEmpty()
            // The rules are saved so callJsonDecryption can read them back later.
            RuleLoader.save(rules)
            storage.saveResponse(hashMapOf("trustId" to trustId, "sessionId" to answer.sessionId.orEmpty()))
            controller = ForceCloseController(app)
            // The tracker is registered only once. A later accepted answer reuses it instead of
            // adding a second set of callbacks.
            if (tracker == null) {
                tracker = ActivityTracker(app)
                app.registerActivityLifecycleCallbacks(tracker)
            }
            // ready is set last, so activityListener() hands out the listener only after the
            // session, rules and controller are in place.
            ready = true
            // The scan waits for the next resumed activity rather than starting here.
            scanPending = true
        }

        private val listener = object : ActivityListener {
            override fun handleActivityCreated(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            /** Starts the scan once, keeps rule 243's screen protection, and shows due alerts. */
            override fun onActivityResumed(activity: Activity) {
                // This runs on every resume, before the scan check, so each screen gets the window
                // protection.
                ThreatMonitor.secureWindow(activity)
                if (scanPending) {
                    // The flag is cleared before launching, so a quick second resume does not
                    // start a second scan. Both resumes run on the main thread.
                    scanPending = false
                    // A new AppRuntime wraps the resumed activity's application. The state it uses
                    // is the shared companion state.
                    val runtime = AppRuntime(activity.application)
                    scope.launch { initRulesLambda(runtime) }
                }
                // Pending alerts are shown again on every resume, whether or not a scan started.
                scope.launch { DeviceUtils.alertDisplayTask(pendingCodes()) }
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                // This is an identity comparison, so destroying some other activity leaves the
                // current one in place.
                if (currentActivity === activity) currentActivity = null
            }
        }

        /**
         * This throws until initialize or setApplicationContext has set a context.
         */
        @JvmStatic fun appContext(): Context = context!!
        @JvmStatic fun setApplicationContext(context: Context) {
            this.context = context
        }
        @JvmStatic fun setViewCallback(callback: ThreatCallback) {
            viewCallback = callback
        }
        @JvmStatic fun setRulesCallback(callback: RulesCallback?) {
            rulesListener = callback
        }

        /** The app's alert view when it registered one, otherwise the SDK's own alerts. */
        fun threatCallback(): ThreatCallback? = viewCallback ?: controller
        fun rulesCallback(): RulesCallback? = rulesListener
        /**
         * This is null until protection has started, so nothing is forwarded before the licence is
         * accepted.
         */
        fun activityListener(): ActivityListener? = if (ready) listener else null

        fun setCurrentActivity(activity: Activity) {
            currentActivity = activity
        }
        fun currentActivity(): Activity? = currentActivity
        /**
         * Falls back to the application context when no activity is current, and throws if that is
         * unset too.
         */
        fun currentContext(): Context = currentActivity ?: appContext()
        fun setAppInForeground(inForeground: Boolean) {
            foreground = inForeground
        }
        fun activityList(): MutableList<Activity> = activities

        fun isReady(): Boolean = ready
        fun isRuleListLoaded(): Boolean = rules.isNotEmpty()
        fun rules(): List<Rule> = rules
        fun flagFourRules() = flagFour
        fun flagFiveRules() = flagFive
        fun forceCloseController(): ForceCloseController? = controller
        fun securityState(): String = securityState
        fun attestationInfo(): AttestationInfo? = attestation
        fun timestamp(): Long = serverTime
        /**
         * ANDROID_ID can be null. It is returned as "" instead.
         */
        fun deviceId(): String = Settings.Secure.getString(appContext().contentResolver, Settings.Secure.ANDROID_ID).orEmpty()

        /** Codes whose alerts are skipped. */
        fun ignoredCodes(): MutableList<Int> = ignored

        /** Codes whose alert is showing: new results for them only refresh its lists. */
        fun pendingCodes(): MutableList<Int> = pending

        /** Threats reported to the server, by rule id, until their check passes again. */
        fun activeRules(): MutableMap<Int, Rule> = active

        /** Codes of rules that close the app: the SDK shows their close alert itself. */
        fun activeCodes(): List<Number> = handled.toList()

        /** The SDK handles the code itself (no app callback): its close alert is shown now. */
        fun markHandled(code: Int) {
            // Each code is kept once, so repeated results for a rule do not stack up.
            if (code !in handled) handled.add(code)
            // With no current activity the alert waits until the next resume shows it.
            if (currentActivity != null) scope.launch { DeviceUtils.alertDisplayTask(pendingCodes()) }
        }
    }
}

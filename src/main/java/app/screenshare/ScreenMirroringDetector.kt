/*
 * Checks whether the screen is being shown on a secondary display and, if so, reports it as a
 * threat through the given rule. detectScreenMirroring starts a coroutine on the main thread. It
 * lists the non-default displays, collecting receiver labels and storing an owner token in the
 * companion's shared displayInfo, and then reads MediaRouter's default route and its presentation
 * display. A report is made only when the live-audio route name contains "Phone" and the
 * presentation display is not TV-like, off, 16x16 or invalid. A second main-thread coroutine then
 * fills the rule, builds a ThreatInfo and posts to EventBus and the threat callback. The companion
 * holds a singleton that getInstance returns as null until initialize or setInstance sets it.
 */
package app.screenshare

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Display
import app.blacklist.ActionTypes
import app.blacklist.AppLogger
import app.blacklist.LoginInfo
import app.guard.AppRuntime
import app.security.DeviceUtils
import app.security.EventBus
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.Rule
import model.ThreatInfo
import java.util.Locale

class ScreenMirroringDetector {
    val tag = "ScreenSharingDetection"
    /**
     * Assigned on every detectScreenMirroring call and kept afterwards, so it stays null until the
     * first call's coroutine has run.
     */
    var displayManager: DisplayManager? = null

    companion object {

        // Singleton instance
        private  var instance: ScreenMirroringDetector? = null
        /**
         * Shared by all callers. It holds the owner token of the last secondary display scanned,
         * is read below API 30 when the ThreatInfo is built, and is cleared to null on API 30 and
         * above before that build.
         */
        private var displayInfo: String?=null

        fun getInstance(): ScreenMirroringDetector? {
            return instance
        }
        fun getDisplayInfo(): String? {
            return displayInfo
        }

        /**
         * Each call replaces any earlier instance with a new detector.
         */
        fun initialize() {
            setInstance(ScreenMirroringDetector())
        }
        fun setInstance(detector: ScreenMirroringDetector?) {
            instance = detector
        }
        fun setDisplayInfo(owner: String?) {
            displayInfo = owner
        }
    }
    /**
     * Returns at once, because all work runs in a coroutine on the main dispatcher. Results show
     * up later only through EventBus, the threat callback and the logs. An exception anywhere in
     * the scan is caught by the outer catch and logged, and nothing is reported.
     */
    fun detectScreenMirroring(context: Context, rule: Rule) {

        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Register display listener
                val displayListener = object : DisplayManager.DisplayListener {
                    override fun onDisplayAdded(displayId: Int) {
                    }

                    override fun onDisplayChanged(displayId: Int) {
                    }

                    override fun onDisplayRemoved(displayId: Int) {
                    }
                }
                displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                displayManager!!.registerDisplayListener(displayListener, Handler(Looper.getMainLooper()))

                val receiverLabels = mutableListOf<String?>()
                var receiverLabel: String? = null
                // For each non-default display, the token between "owner " and the next space in
                // its toString is used; for example "... owner pkg.name flags ..." gives
                // "pkg.name". If "owner " is absent, substringAfter returns the whole text and
                // substringBefore cuts it at its first space.
                displayManager?.displays!!.forEach { display ->
                    if (display != null && display.displayId != Display.DEFAULT_DISPLAY) {
                        AppLogger.log(tag,"Display Info : " + display.toString().substringAfter("owner ").substringBefore(" "))
                        setDisplayInfo(display.toString().substringAfter("owner ").substringBefore(" "))
                        // receiverLabel is overwritten on each pass, so after the loop it holds
                        // only the last secondary display's label, while receiverLabels gets one
                        // entry per secondary display.
                        receiverLabel = DeviceUtils.getAppLabel(context, display.toString().substringAfter("owner ").substringBefore(" "))
                        receiverLabels.add(receiverLabel)
                    }
                }
                // Unregister the display listener
                displayManager?.unregisterDisplayListener(displayListener)
                // Only the list's size is checked here; its contents are not read again.
                if (receiverLabels.size > 0){
                    // This body runs once, however many secondary displays there are, as it only
                    // queries the default route.
                    run {
                        val mediaRouter = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter
                        // The branch goes on only when the default route has a presentation
                        // display; otherwise it just logs.
                        val presentationDisplayInfo = mediaRouter.defaultRoute.presentationDisplay
                        if (presentationDisplayInfo != null) {
                            var defaultrouteinfo: String? = mediaRouter.defaultRoute.presentationDisplay.name
                            val mediaRouterinfo = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO)
                            // The match on "Phone" is case-sensitive. Any other live-audio route
                            // name is logged, and no threat is raised.
                            if (mediaRouterinfo.name.contains("Phone")){
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                    AppLogger.log(tag,ActionTypes.logTag+"::"+mediaRouterinfo.name+"\n"+defaultrouteinfo)
                                    // Below API 30 the receiver resolved from the last secondary display is used as the name
                                    defaultrouteinfo = receiverLabel.toString()
                                }else{
                                    AppLogger.log(tag," "+ActionTypes.logTag+"::"+defaultrouteinfo)
                                }
                                // Both names are lowercased with the default locale, so "Living
                                // Room TV" becomes "living room tv", counts as a TV and is not
                                // reported. Below API 30 a null receiverLabel becomes the text
                                // "null" through toString, which matches neither word.
                                val presentationDisplayInfoisTV = (defaultrouteinfo!!.lowercase(Locale.getDefault()).contains("tv") || defaultrouteinfo!!.lowercase(Locale.getDefault()).contains("built-in screen"))
                                val isPresinfoOff = presentationDisplayInfo.state == Display.STATE_OFF
                                // A mode of exactly 16 by 16 physical pixels is treated as
                                // zero-sized and skipped.
                                val isPresinfoZeroSized = presentationDisplayInfo.mode.physicalHeight == 16 && presentationDisplayInfo.mode.physicalWidth == 16
                                val invalidDisplay = (presentationDisplayInfo.toString().contains("state OFF") || presentationDisplayInfo.toString().contains("isValid=false"))
                                // All five tests must pass for a report: not TV-like, no "state
                                // OFF" or "isValid=false" in the display's text, state not
                                // STATE_OFF, not 16x16, and isValid true.
                                if (!presentationDisplayInfoisTV && !invalidDisplay && !isPresinfoOff && !isPresinfoZeroSized && presentationDisplayInfo.isValid) {
                                    AppLogger.log(tag,"presinfo:$presentationDisplayInfo")
                                    // The route name and the display's toString are joined by "|",
                                    // so "Cast" and "Display id 2: ..." give "Cast|Display id 2:
                                    // ...".
                                    val result: String? = defaultrouteinfo + "|" + presentationDisplayInfo
                                    // The report runs in a second main-thread coroutine, so the
                                    // scan's coroutine finishes before the rule is filled and
                                    // posted.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        try {
                                            // current()!! throws when no LoginInfo exists. The
                                            // catch below logs it, and the rule is not posted.
                                            rule.mobileSessionID = LoginInfo.current()!!.sessionId()
                                            rule.threatDateAndTime = DeviceUtils.currentDateAndTime()
                                            rule.threatDetectedFlag = LoginInfo.current()!!.threatDetected()
                                            rule.result = result
                                            var threatinfo: ThreatInfo
                                            // The two ThreatInfo builds differ only in that the
                                            // one below API 30 passes getDisplayInfo(), the owner
                                            // token from the scan, after ruleaction.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                                                AppLogger.log(tag,"Android 10 and below")
                                                threatinfo = ThreatInfo(
                                                    rule.ruleid,
                                                    rule.title,
                                                    DeviceUtils.resolveString(AppRuntime.appContext(), NativeInteractor.str9()),
                                                    rule.msg,
                                                    rule.ruleaction,
                                                    getDisplayInfo(),
                                                    rule.shortdescription,
                                                    rule.recommendation,
                                                    rule.redirecturl,
                                                    rule.forceCloseTime,
                                                    rule.clearDataFlag
                                                )
                                            }else{
                                                AppLogger.log(tag,"Android 11 and above")
                                                setDisplayInfo(null)
                                                threatinfo = ThreatInfo(
                                                    rule.ruleid,
                                                    rule.title,
                                                    DeviceUtils.resolveString(AppRuntime.appContext(), NativeInteractor.str9()),
                                                    rule.msg,
                                                    rule.ruleaction,
                                                    rule.shortdescription,
                                                    rule.recommendation,
                                                    rule.redirecturl,
                                                    rule.forceCloseTime,
                                                    rule.clearDataFlag
                                                )
                                            }
                                            // A non-block rule is posted, and passed to the
                                            // callback, only if its vulnerability code is in
                                            // neither ignoredCodes nor pendingCodes; a non-block
                                            // rule whose code is listed does nothing. A block rule
                                            // skips those lists. Its code is added to ignoredCodes
                                            // and the rule is posted, but the callback is not
                                            // called.
                                            if (rule.ruleaction != ActionTypes.ruleActionBlock && threatinfo.vulnerabilityCode !in AppRuntime.ignoredCodes() && threatinfo.vulnerabilityCode !in AppRuntime.pendingCodes()){
                                                EventBus.instance().post(rule)
                                                AppRuntime.threatCallback()?.onThreat(threatinfo)
                                            }else if (rule.ruleaction == ActionTypes.ruleActionBlock){
                                                // A null vulnerabilityCode throws here, and the
                                                // catch below logs it before the rule is posted.
                                                AppRuntime.ignoredCodes().add(threatinfo.vulnerabilityCode!!)
                                                EventBus.instance().post(rule)

                                            }
                                        } catch (e: Exception) {
                                            AppLogger.error(tag,">>>>>>>>>>>> isFridaServerRunning: Error: $e",e)
                                        }
                                    }
                                }else{
                                    AppLogger.log(tag,"presentationDisplayInfo is TV or Built-in Screen or presinfo state is off$presentationDisplayInfo")
                                }
                            }else{
                                AppLogger.log(tag,"mediaRouterInfo is TV,Blutooth,etc..."+mediaRouterinfo.name+"\n"+mediaRouterinfo.description)
                            }
                        }else{
                            AppLogger.log(tag,"presentationDisplayInfo is Null")
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.error(tag,">>>>>>>>>>>> detectScreenMirroring: Error: $e",e)
            }
        }
    }
}

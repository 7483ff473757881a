/*
 * Fills the rule with session, time, threat-flag and result data, wraps it in a ThreatInfo, then
 * routes it by action and code. Rules that are not force-close, with a code that is neither
 * ignored nor pending, go to EventBus and the app threat callback. Force-close rules are marked
 * handled and go to EventBus only. Pending, non-ignored codes 35 and 44 instead rebuild a block
 * list on the UI thread from the JSON map in blockListApp.
 */
package app.security

import app.blacklist.ActionTypes
import app.blacklist.AppLogger
import app.blacklist.LoginInfo
import app.guard.AppRuntime
import app.threat.ScanStateHolder
import com.google.gson.Gson
import klo.yui.bnm.NativeInteractor
import model.Rule
import model.ThreatInfo

internal class ThreatResultHandler(
    private val rule: Rule,
    private val result: String
) {
    fun execute() {
        try {
            // LoginInfo.current() must be non-null; otherwise the !! throws before the rule is
            // changed, nothing is posted, and only the catch logs it.
            rule.mobileSessionID = LoginInfo.current()!!.sessionId()
            rule.threatDateAndTime = DeviceUtils.currentDateAndTime()
            rule.threatDetectedFlag = LoginInfo.current()!!.threatDetected()
            rule.result = result

            // threatType is the only ThreatInfo field not copied from the rule or the result.
            val threatType = DeviceUtils.resolveString(AppRuntime.appContext(), NativeInteractor.str9())
            val threatData = ThreatInfo(
                rule.ruleid,
                rule.title,
                threatType,
                rule.msg,
                rule.ruleaction,
                result,
                rule.shortdescription,
                rule.recommendation,
                rule.redirecturl,
                rule.forceCloseTime,
                rule.clearDataFlag
            )

            // A force-close rule takes the second branch whatever its code, so the ignored and
            // pending sets never filter it.
            val isForceClose = rule.ruleaction == ActionTypes.forceCloseAction()

            // Example: a code found in neither set on a non-force-close rule is posted to
            // EventBus; the callback is skipped if threatCallback() is null.
            if (!isForceClose && !AppRuntime.ignoredCodes().contains(threatData.vulnerabilityCode) &&
                !AppRuntime.pendingCodes().contains(threatData.vulnerabilityCode)
            ) {
                EventBus.instance().post(rule)
                AppRuntime.threatCallback()?.onThreat(threatData)
            } else if (isForceClose) {
                // A null vulnerabilityCode throws here, before the post, so such a force-close
                // rule never reaches EventBus.
                AppRuntime.markHandled(threatData.vulnerabilityCode!!)
                EventBus.instance().post(rule)
            } else if (!AppRuntime.ignoredCodes().contains(threatData.vulnerabilityCode) &&
                AppRuntime.pendingCodes().contains(threatData.vulnerabilityCode)
            ) {
                // Codes 44 and 35 refresh one of the two block-list adapters on the UI thread
                when (threatData.vulnerabilityCode) {
                    // Any other pending code, and every ignored code on a non-force-close rule,
                    // matches no branch and is dropped without a log.
                    35 -> {
                        val activity = AppRuntime.currentActivity()!!
                        activity.runOnUiThread {
                            if (!ThreatMonitor.isScanVisible()) {
                                val controller = AppRuntime.forceCloseController()!!
                                // With no scan showing, a missing list ends the block without
                                // queuing anything, unlike the scan path below.
                                if (controller.blockListSecond() == null) {
                                    return@runOnUiThread
                                }
                                val items = AppRuntime.forceCloseController()!!.blockListSecond()!!.items()
                                // Clearing first leaves the list holding exactly the decoded map's
                                // keys, in its iteration order; the map's values are not used.
                                items.clear()
                                // blockListApp must be non-null and decode to a HashMap; otherwise
                                // this line throws.
                                val keys = Gson().fromJson<Any>(threatData.blockListApp!!, NativeInteractor.commonTypeObj) as HashMap<*, *>
                                for (key in keys.keys) {
                                    if (!items.contains(key as String)) {
                                        AppRuntime.forceCloseController()!!.blockListSecond()!!.items().add(key)
                                        // refresh() is called after every added key, so a map with three
                                        // new keys triggers it three times.
                                        AppRuntime.forceCloseController()!!.blockListSecond()!!.refresh()
                                    }
                                }
                            } else {
                                if (ScanStateHolder.secondBlockList() == null) {
                                    // When the scan is visible but its list does not exist yet,
                                    // the raw result string is queued rather than dropped.
                                    ThreatMonitor.pendingBlockListSecond().add(result)
                                    return@runOnUiThread
                                }
                                val items = ScanStateHolder.secondBlockList()!!.items()
                                items.clear()
                                val keys = Gson().fromJson<Any>(threatData.blockListApp!!, NativeInteractor.commonTypeObj) as HashMap<*, *>
                                for (key in keys.keys) {
                                    if (!items.contains(key as String)) {
                                        ScanStateHolder.secondBlockList()!!.items().add(key)
                                        ScanStateHolder.secondBlockList()!!.refresh()
                                    }
                                }
                            }
                        }
                    }
                    // Code 44 repeats the code 35 steps using blockList(), firstBlockList() and
                    // pendingBlockListFirst().
                    44 -> {
                        val activity = AppRuntime.currentActivity()!!
                        activity.runOnUiThread {
                            if (!ThreatMonitor.isScanVisible()) {
                                val controller = AppRuntime.forceCloseController()!!
                                if (controller.blockList() == null) {
                                    return@runOnUiThread
                                }
                                val items = AppRuntime.forceCloseController()!!.blockList()!!.items()
                                items.clear()
                                val keys = Gson().fromJson<Any>(threatData.blockListApp!!, NativeInteractor.commonTypeObj) as HashMap<*, *>
                                for (key in keys.keys) {
                                    if (!items.contains(key as String)) {
                                        AppRuntime.forceCloseController()!!.blockList()!!.items().add(key)
                                        AppRuntime.forceCloseController()!!.blockList()!!.refresh()
                                    }
                                }
                            } else {
                                if (ScanStateHolder.firstBlockList() == null) {
                                    ThreatMonitor.pendingBlockListFirst().add(result)
                                    return@runOnUiThread
                                }
                                val items = ScanStateHolder.firstBlockList()!!.items()
                                items.clear()
                                val keys = Gson().fromJson<Any>(threatData.blockListApp!!, NativeInteractor.commonTypeObj) as HashMap<*, *>
                                for (key in keys.keys) {
                                    if (!items.contains(key as String)) {
                                        ScanStateHolder.firstBlockList()!!.items().add(key)
                                        ScanStateHolder.firstBlockList()!!.refresh()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // The same message text is logged for any failure in execute(), including the !!
            // checks above.
            val msg = ">>>>>>>>>>>> isFridaServerRunning: Error: $ex"
            AppLogger.error(ThreatMonitor.tag, msg, ex)
        }
    }
}

/*
 * Splits the received rules into callback groups by callbackFlag, records adaptive and
 * force-accept settings, then starts the pre-filter scan. The scan stage in RuleRegistry acts as a
 * gate: only the NOT_YET_START stage runs the body, and later calls just log the current stage.
 */
package app.guard

import app.blacklist.AppLogger
import app.security.RuleRegistry
import app.security.ThreatMonitor
import kotlinx.coroutines.CoroutineScope
import model.Rule

// Sorts the rules into the callback groups only once per scan
fun CoroutineScope.callbackRulesHandler(listOfRules: List<Rule>, appRuntime: AppRuntime) {
    if (RuleRegistry.scanStage().equals("NOT_YET_START")) {
        try {
            // The stage is set to START before the loop, so a second call during processing, or
            // after a failure, logs and returns.
            RuleRegistry.setScanStage("START")
            for (i in 0 until listOfRules.size) {
                // Flags 1 and 2 go to RuleRegistry lists and flags 4 and 5 to AppRuntime lists; a
                // rule with flag 3 joins no group but still has its adaptive and force-accept
                // settings recorded.
                if (listOfRules[i].callbackFlag == 1) {
                    RuleRegistry.flagOneRules().add(listOfRules[i])
                } else if (listOfRules[i].callbackFlag == 2) {
                    RuleRegistry.flagTwoRules().add(listOfRules[i])
                    if (listOfRules[i].ruleid == 243) {
                        ThreatMonitor.handleRule243(listOfRules[i])
                    }
                } else if (listOfRules[i].callbackFlag == 4) {
                    AppRuntime.flagFourRules().add(listOfRules[i])
                } else if (listOfRules[i].callbackFlag == 5) {
                    AppRuntime.flagFiveRules().add(listOfRules[i])
                }
                if (listOfRules[i].adaptiveFlag.equals("Y")) {
                    // If adaptiveConfig is null, !! throws, the loop stops and the catch below
                    // logs it, leaving the stage at START.
                    RuleRegistry.adaptiveConfigs().put(listOfRules[i].ruleid, listOfRules[i].adaptiveConfig!!)
                }
                if (listOfRules[i].forceAccept.equals("Y")) {
                    RuleRegistry.forceAcceptRules().put(listOfRules[i].ruleid, listOfRules[i].forceAccept)
                }
                if (listOfRules[i].ruleid == 1029) {
                    RuleRegistry.setRule1029Enabled(true)
                }
            }
            AppLogger.info(appRuntime.tag, "===========>>>>>>>>>>>::Calling startScanPreFilterProcess from handleCallbackAfterRulesConfigDataReceived ")
            // DONE is set before the scan starts, so an exception thrown by
            // startScanPreFilterProcess still leaves the stage at DONE.
            RuleRegistry.setScanStage("DONE")
            appRuntime.startScanPreFilterProcess(listOfRules)
        } catch (e: Exception) {
            AppLogger.error(appRuntime.tag, "handleCallbackAfterRulesConfigDataReceivedError: e.getMessage()", e)
        }
    } else {
        AppLogger.info(appRuntime.tag, "Scanning Current stage" + RuleRegistry.scanStage())
    }
}

/*
 * Loads the saved rules, sorts them by execution order and hands them to the runtime's rule-config
 * handler. If the rule list is already loaded, the repository's rule map and RuleRegistry's
 * adaptive and force-accept maps are first filled from AppRuntime's in-memory rules. Empty saved
 * data either triggers callJsonDecryption or notifies the rules callback, depending on
 * loadFromLocalDB.
 */
package app.guard

import app.blacklist.AppLogger
import app.security.RuleRegistry
import kotlinx.coroutines.CoroutineScope
import storage.RuleRepository

fun CoroutineScope.localRulesLoader(loadFromLocalDB: Boolean, appRuntime: AppRuntime) {
    try {
        if (AppRuntime.isRuleListLoaded()) {
            // Clearing first means rules missing from the in-memory list do not remain in the map;
            // for a repeated ruleid, the last rule put wins.
            RuleRepository.getInstance().ruleMap().clear()
            val iterator = AppRuntime.rules().iterator()
            while (iterator.hasNext()) {
                val ruleItem = iterator.next()
                RuleRepository.getInstance().ruleMap().put(ruleItem.ruleid, ruleItem)
                if (ruleItem.adaptiveFlag.equals("Y")) {
                    RuleRegistry.adaptiveConfigs().put(ruleItem.ruleid, ruleItem.adaptiveConfig!!)
                }
                if (ruleItem.forceAccept.equals("Y")) {
                    RuleRegistry.forceAcceptRules().put(ruleItem.ruleid, ruleItem.forceAccept)
                }
            }
        }
        val ruleSavedData = RuleRepository.getInstance().savedRules()
        AppLogger.info("AlertsMiss", "" + ruleSavedData.size)
        if (ruleSavedData.isEmpty()) {
            // With loadFromLocalDB true, callJsonDecryption(false) runs instead; otherwise the
            // rules callback is told no rules are available, and a null callback makes !! throw,
            // which the outer catch logs.
            if (loadFromLocalDB) {
                AppLogger.error(appRuntime.tag, "Data: ====>>> callJsonDecryption", Exception("getRuleConfigDataFromLocalDB====>>> Error: ====>>> ruleSavedData is null"))
                appRuntime.callJsonDecryption(false)
                return
            }
            AppLogger.error(appRuntime.tag, "Error: ====>>> ruleSavedData is null", Exception("getRuleConfigDataFromLocalDB ====>>> Error: ====>>> ruleSavedData is null"))
            AppRuntime.rulesCallback()!!.onRulesUnavailable()
            return
        }
        AppLogger.info("AlertsMiss", "ruleSavedData before" + ruleSavedData.size)
        // The sort is ascending by executionorder, so saved orders 5, 2 and 9 reach the handler as
        // 2, 5, 9.
        val sortedRules = ruleSavedData.sortedWith(Comparator { rule, rule2 -> compareValues(rule.executionorder, rule2.executionorder) })
        AppLogger.info("AlertsMiss", "ruleSavedDataAfterSort after" + sortedRules.size)
        appRuntime.handleCallbackAfterRulesConfigDataReceived(sortedRules)
    } catch (e: Exception) {
        AppLogger.error(appRuntime.tag, ">>>>>>>>>>>>getRuleConfigDataFromLocalDB Error: " + e, e)
    }
}

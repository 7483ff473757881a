/*
 * Gathers device-state evidence for a rule and reports it as one batch. The probes to run are
 * chosen by numbered codes in a "#"-separated parameter string. Each code runs one probe from
 * ThreatMonitor, NativeInteractor, OperatorCodes or AppRuntime, and appends to a shared list only
 * when that probe finds something worth reporting. If at least one item was appended, the list's
 * text goes to ThreatResponseHandler.reportRuleResult. Any exception is logged and ends the
 * collection with no report, including one from a malformed code.
 */
package app.security

import com.google.gson.Gson
import app.session.OperatorCodes
import klo.yui.bnm.NativeInteractor
import app.blacklist.AppLogger
import app.blacklist.RuleApplier
import app.guard.AppRuntime
import app.threat.ThreatResponseHandler
import model.Rule

object DeviceInfoCollector {
    suspend fun collect(rule: Rule) {
        try {
            var found: Boolean = false

            AppLogger.log("DeviceInfo", "" + rule.methodname)
            val data = ArrayList<Any>()

            // addparmsList is asserted non-null, so a rule without it throws here and reaches the
            // catch block.
            var addParm = rule.addparmsList!!
            var paramresp: String = ""
            AppLogger.log("DeviceInfo", "" +Gson().toJson(addParm))
            if(addParm.isNotEmpty()){
                // Each pass overwrites paramresp, so only the last entry's addpar1 picks the
                // codes; an empty list leaves it empty and no probe runs.
                for(itm in addParm){
                    var addpar1 = itm.addpar1!!
                    AppLogger.log("DeviceInfo", "" +addpar1)
                    paramresp = itm.addpar1!!
                }
            }
            // Example: "1#3#7" splits into "1", "3" and "7", running the root-path, debugger and
            // security-state probes in that order, so data holds their results in that order.
            if(paramresp.isNotEmpty() && paramresp.length > 0){
                var finalparamresp = paramresp.split("#")
                AppLogger.log("DeviceInfo", "" +finalparamresp)
                for(itm in finalparamresp){
                    // toInt throws on a token that is not a plain integer, such as "3 " or the
                    // empty token from "1##3", which aborts the whole loop before reporting;
                    // numbers with no branch fall to the empty else.
                    when(itm.toInt()){
                        1->{
                            //ROOT_PATH case 1
                            if(ThreatMonitor.rootPath().length > 0){
                                data.add(ThreatMonitor.rootPath())
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        2->{
                            //MCCMNC case 2
                            if(OperatorCodes.entries().isNotEmpty()){
                                data.add(OperatorCodes.entries().toString())
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        3->{
                            //IS_DEBUGGER_ATTACHED case 3
                            if(ThreatMonitor.isDebuggerAttached()){
                                data.add(ThreatMonitor.debuggerInfo())
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        4->{
                            //KERNEL_STTS case 4
                            if(ThreatMonitor.kernelStatus().length > 0){
                                data.add(ThreatMonitor.kernelStatus())
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        5->{
                            //HOOK_STATUS case 5
                            if(ThreatMonitor.hookStatus().length > 0){
                                data.add(ThreatMonitor.hookStatus())
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        6->{
                            //IS_MAGISK_MOUNT_PATH_IDENTIFY case 6
                            if(NativeInteractor.isMagiskMountPathIdentify()){
                                data.add("MagiskMountPathIdentify")
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        7->{
                            //SECURITY_STATE case 7
                            var securitystate = AppRuntime.securityState()
                            if(securitystate.isNotEmpty() && securitystate.length > 0) {
                                if (securitystate != "SAFE") {
                                    data.add(securitystate)
                                    found = true
                                    AppLogger.log("DeviceInfo", "" + itm)
                                }
                            }else{
                                // forceCloseController is asserted non-null, so a null controller
                                // throws and ends the collection; without rule 47 the code adds
                                // nothing.
                                val ctrl = AppRuntime.forceCloseController()!!
                                var rule47 = ctrl.findRule(47)
                                if(rule47 != null){
                                    RuleApplier.apply(rule47, AppRuntime.deviceId(), "BOOT")
                                    // the state is read again after the rule has been applied
                                    securitystate = AppRuntime.securityState()
                                    if(securitystate.isNotEmpty() && securitystate.length > 0){
                                        if(securitystate != "SAFE"){
                                            data.add(securitystate)
                                            found = true
                                            AppLogger.log("DeviceInfo", "" + itm)
                                        }
                                    }

                                }
                            }

                        }
                        8->{
                            //JIT CHect count case 8
                            var jitCount = NativeInteractor.getJitCount()
                            var jitCountStatus = ThreatMonitor.jitStatus()
                            // JIT evidence is added when the native count is non-zero or, failing
                            // that, when the status text is non-empty, always as "count|status",
                            // e.g. "3|" or "0|text".
                            if(jitCount != 0){
                                data.add(""+jitCount+"|"+jitCountStatus)
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }else{
                                if(jitCountStatus.length > 0){
                                    data.add(""+jitCount+"|"+jitCountStatus)
                                    found = true
                                    AppLogger.log("DeviceInfo", "" + itm)
                                }
                            }
                        }
                        9->{
                            //getAFTD case 9
                            var getAFTD = NativeInteractor.getAFTD()
                            // Zero means nothing to report; any other value is added as its
                            // decimal text.
                            if(getAFTD != 0){
                                data.add(""+getAFTD)
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        10->{
                            //sessionVerify case 10
                            var sessionResult = NativeInteractor.sessionVerify()
                            // Only the exact string "failed" is skipped; every other session
                            // result, even an empty one, is added.
                            if(sessionResult != "failed"){
                                data.add(""+sessionResult)
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        11->{
                            //Frida SO Loaded Flag case 11
                            var SoLoadedFlag = NativeInteractor.getFridaSoLoadedFlag()
                            // "G" is the only flag value that is not added.
                            if(SoLoadedFlag != "G"){
                                data.add(SoLoadedFlag)
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        12->{
                            //appInteg007 case 12
                            var appInteg007Affln = NativeInteractor.appInteg007(AppRuntime.appContext())
                            // This probe reports when its result is missing: a null result prints
                            // as "null", so the entry becomes "REF:-null", while any other
                            // non-empty result is ignored.
                            if(appInteg007Affln.toString().isNullOrEmpty() || appInteg007Affln.toString() == "null"){
                                data.add("REF:-"+appInteg007Affln)
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        13->{
                            //Server's Log case 13
                            var printServerLog = NativeInteractor.printServerLog()
                            // Any non-empty server log text is added unchanged.
                            if(printServerLog.length > 0) {
                                data.add(printServerLog)
                                found = true
                                AppLogger.log("DeviceInfo", "" + itm)
                            }
                        }
                        else->{
                        }
                    }
                }
            }

            // data.toString() joins the items in brackets, so two items a and b are reported as
            // "[a, b]".
            if(found){
                ThreatResponseHandler.reportRuleResult(rule,data.toString())
            }
        } catch (e: Exception) {
            AppLogger.error(ThreatMonitor.tag, e.toString())
        }
    }
}

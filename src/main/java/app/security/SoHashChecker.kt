/*
 * Compares the two native libraries named by NativeInteractor against hashes configured in the
 * rule, and reports the rule when any computed hash is not in the allowed list. A parameter entry
 * "h1|h2#version" is used only when its version part is "4.4.2". A library is hashed only when its
 * path contains the expected name, which is stored reversed. A library inside an apk is hashed by
 * its entry through ThreatMonitor.entryHash, and a plain file by streaming it to
 * ThreatMonitor.sha256Hex. On a mismatch, a close-style action may also trigger DeviceReporter
 * before DeviceUtils.reportThreat receives every computed hash.
 */
package app.security

import android.util.Log
import app.blacklist.AppLogger
import app.blacklist.ActionTypes
import app.blacklist.ConfigChecker
import app.blacklist.DeviceReporter
import app.guard.AppRuntime
import klo.yui.bnm.NativeInteractor
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import model.Rule

object SoHashChecker {
    suspend fun check(rule: Rule) {
        try {
            // Every computed hash is kept, matching or not, so the report lists all hashes seen.
            var orignalHashList: MutableList<String> = mutableListOf()
            var isMisMatch: Boolean = false

            var addparm = rule.addparmsList
            if(addparm != null && addparm.isNotEmpty()){
                for(itm in addparm){
                    var addpar1 = itm.addpar1!!
                    // Entries without "#" are skipped; only the second "#" field is compared, so
                    // "a|b#4.4.2#x" still matches the version.
                    if(addpar1.contains("#")){
                        var versname = itm.addpar1!!.split("#")[1]
                        AppLogger.log("SOChecker", "" +versname)
                        if(versname == "4.4.2"){
                            var allowed = itm.addpar1!!.split("#")[0].split("|")
                            var allowedHashes: MutableList<String> = mutableListOf()
                            for (key in allowed){
                                // Spaces are stripped from each allowed hash, so "aa | bb" yields
                                // "aa" and "bb".
                                allowedHashes.add(key.replace(" ", ""))
                            }
                            AppLogger.log("SOChecker", "Total List...:" + allowedHashes)
                            // paths of the loaded native libraries, compared against the configured hashes
                            val pathGeneral = NativeInteractor.lGeneral()
                            val pathPro = NativeInteractor.lAppPro()
                            if(pathGeneral.contains("os.bil-evitan-ttcetorp-ppabil".reversed())){
                                // A library loaded from inside an apk path ("apk!/entry") is
                                // compared by the hash of that entry inside the apk.
                                if(pathGeneral.contains("!") && pathGeneral.contains(".apk")){
                                    // Example: "/data/app/x/base.apk!/lib/arm64/a.so" splits into
                                    // the apk path "/data/app/x/base.apk" and the entry
                                    // "lib/arm64/a.so" once the leading slash is removed.
                                    val splitted =  pathGeneral.split("!")
                                    val buddyApk: String = splitted[0]
                                    val entry: String = splitted[1].removePrefix("/")
                                    val hash: String = ThreatMonitor.entryHash(buddyApk,entry)
                                    orignalHashList.add(hash)
                                    if(!allowedHashes.contains(hash)){
                                        AppLogger.log(ThreatMonitor.tag, "unsafe split General:-"+hash)
                                        isMisMatch = true
                                    }
                                }else{
                                    val libFile = File(pathGeneral)
                                    // A missing file is skipped, so it counts as neither a match
                                    // nor a mismatch.
                                    if (libFile.exists()) {
                                        val inputStream: InputStream = FileInputStream(libFile)
                                        val hash =ThreatMonitor.sha256Hex(inputStream)
                                        orignalHashList.add(hash)
                                        if(!allowedHashes.contains(hash)){
                                            AppLogger.log(ThreatMonitor.tag, "unsafe apk General:-"+hash)
                                            isMisMatch = true
                                        }
                                    }
                                }
                            }
                            // Runs the same check for the second library, with its own expected
                            // name and log labels.
                            if(pathPro.contains("os.bil-evitan-ttcetorpbil".reversed())){
                                if(pathPro.contains("!") && pathPro.contains(".apk")){
                                    val splitted =  pathPro.split("!")
                                    val buddyApk: String = splitted[0]
                                    val entry: String = splitted[1].removePrefix("/")
                                    val hash: String = ThreatMonitor.entryHash(buddyApk,entry)
                                    orignalHashList.add(hash)
                                    if(!allowedHashes.contains(hash)){
                                        AppLogger.log(ThreatMonitor.tag, "unsafe split sentinel:-"+hash)
                                        isMisMatch = true
                                    }
                                }else{
                                    val libFile = File(pathPro)
                                    if (libFile.exists()) {
                                        val inputStream: InputStream = FileInputStream(libFile)
                                        val hash =ThreatMonitor.sha256Hex(inputStream)
                                        orignalHashList.add(hash)
                                        if(!allowedHashes.contains(hash)){
                                            AppLogger.log(ThreatMonitor.tag, "unsafe apk sentinel:-"+hash)
                                            isMisMatch = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if(isMisMatch){

                // The extra device report runs only when ConfigChecker allows it and the action
                // starts with "Cl" and ends with "se"; a null ruleaction throws here, which skips
                // the threat report below.
                if(ConfigChecker.isEnabled()) {
                    if (rule.ruleaction!!.startsWith("Cl") && rule.ruleaction!!.endsWith("se")) {
                        Log.i("detcetorp".reversed().toString(), "730-e".reversed().toString())
                        DeviceReporter.report(AppRuntime.deviceId())
                    }
                }
                // Detail text is the default action, then "-4.4.2#", then the computed hashes,
                // e.g. "<action>-4.4.2#[h1, h2]".
                DeviceUtils.reportThreat(rule, ActionTypes.defaultAction()+"-4.4.2#"+orignalHashList)
            }else{
                AppLogger.log("SOChecker", "so hash are match")
            }
        } catch (e: Exception) {
            // Failures are only logged and nothing is reported, including a null addpar1 or an
            // unreadable library file.
            AppLogger.error(ThreatMonitor.tag, e.toString())
        }

    }
}

/*
 * Runs a dex integrity check through DexHashChecker and reports the rule when the result differs
 * from an encoded expected value, or when two NativeInteractor values match. In the second case it
 * also collects the file names in the directory holding base.apk. The report text is that list, or
 * "G" when the list is empty, followed by "#" and the check result. With no rule given, it looks
 * up rule 225 from the force-close controller instead and stays silent if either one is missing.
 * Exceptions are logged and swallowed.
 */
package app.security

import android.app.Activity
import android.content.Context
import java.io.File
import klo.yui.bnm.NativeInteractor
import app.blacklist.AppLogger
import app.blacklist.DexHashChecker
import app.blacklist.ActionTypes
import app.blacklist.RuleApplier
import app.guard.AppRuntime
import model.Rule

internal class DexTamperCheck(private val context: Context, private val activity: Activity, private val rule: Rule?) {

    fun run() {
        try {
            // The shared RuleApplier context is set only when it is unset, so an existing one is
            // kept.
            if (RuleApplier.context == null) {
                RuleApplier.context = context
            }

            val tamperingInfoRes = DexHashChecker.check(
                    NativeInteractor.str500(), activity, true, ActionTypes)

            AppLogger.log(DeviceUtils.logTag, "Dex Total tamperingInfo Res:-$tamperingInfoRes")
            if (tamperingInfoRes.toString() != ThreatMonitor.decode("U0FGRQ==") ||
                    NativeInteractor.str19(context, activity) == NativeInteractor.str20()) {
                 val privateApkNameList: ArrayList<String> = ArrayList()
                 var tamperingFile: Any = privateApkNameList
                 val baseApkDir: File
                 if (NativeInteractor.str19(context, activity) == NativeInteractor.str20()) {
                     // Collect the names of the files stored next to base.apk
                     val sourceDir = context.applicationInfo.sourceDir
                     // removeSuffix leaves sourceDir unchanged if it does not end with "base.apk",
                     // and then the listing runs on that path instead.
                     baseApkDir = File(sourceDir.removeSuffix("base.apk"))
                     if (baseApkDir.exists()) {
                         val apkFiles = baseApkDir.listFiles()
                         if (apkFiles != null && apkFiles.isNotEmpty()) {
                             for (privateApkName in baseApkDir.listFiles()!!) {
                                 AppLogger.log(DeviceUtils.logTag, "" + privateApkName.name)
                                 privateApkNameList.add(privateApkName.name)
                             }
                         }
                     }
                 }
                 // When the list is not empty, tamperingFile stays the list itself, so its
                 // toString, such as "[base.apk, split.apk]", goes into the report.
                 if (privateApkNameList.isEmpty()) {
                     tamperingFile = "G"
                 }
                 if (rule == null) {
                     val checker: ForceCloseController? = AppRuntime.forceCloseController()
                     if (null != checker) {
                         val rule: Rule? = checker.findRule(225)
                         val info = "$tamperingFile#$tamperingInfoRes"
                         rule?.let { DeviceUtils.reportThreat(it, info) }
                     }
                 } else {
                     DeviceUtils.reportThreat(rule, "$tamperingFile#$tamperingInfoRes")
                 }
             } else {
                 AppLogger.log(DeviceUtils.logTag, "Dex tamperingInfo Res:-$tamperingInfoRes")
             }

        } catch (e: Exception) {
            AppLogger.error(DeviceUtils.logTag, e.toString(), e)
        }
    }
}

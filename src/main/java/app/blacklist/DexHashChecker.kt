package app.blacklist

import android.app.Activity
import app.security.ThreatMonitor
import klo.yui.bnm.NativeInteractor
import java.io.File
import java.util.zip.ZipFile

/** Checks that the dex files of the installed apk are the ones the SDK was given hashes for. */
object DexHashChecker {
    /**
     * Hashes every dex file of the app's apk (and of its split apks when [includeSplits]) and
     * compares each with [expected], the '|'-separated hashes from the native library. Returns the
     * native library's safe marker when all match, otherwise the action and what did not match.
     */
    fun check(expected: String, activity: Activity, includeSplits: Boolean, actionTypes: ActionTypes): Any {
        val info = activity.applicationInfo
        // splitSourceDirs is null when the app has no split apks, hence orEmpty.
        val apks = listOf(info.sourceDir) + if (includeSplits) info.splitSourceDirs.orEmpty().toList() else emptyList()
        // A dex passes if its hash equals any listed hash, whichever apk it comes from. Spaces
        // around each '|' are ignored.
        val allowed = expected.split("|").map { it.trim() }
        val unexpected = ArrayList<String>()
        for (apk in apks) {
            // A listed apk that is absent counts as a mismatch rather than being skipped.
            if (apk == null || !File(apk).isFile) {
                unexpected.add("missing:$apk")
                continue
            }
            ZipFile(apk).use { zip ->
                for (entry in zip.entries()) {
                    if (entry.name.endsWith(".dex")) {
                        val hash = zip.getInputStream(entry).use { ThreatMonitor.sha256Hex(it) }
                        if (hash !in allowed) unexpected.add(entry.name + ":" + hash)
                    }
                }
            }
        }
        // For example, one mismatch gives "Alert#[classes2.dex:<hash>]", with the list's toString
        // after the '#'.
        return if (unexpected.isEmpty()) NativeInteractor.strRSafe() else actionTypes.defaultAction() + "#" + unexpected
    }
}

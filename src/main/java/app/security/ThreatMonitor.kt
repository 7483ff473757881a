package app.security

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Debug
import android.os.Handler
import android.os.Looper
import app.blacklist.AppLogger
import app.guard.AppRuntime
import app.threat.ScanStateHolder
import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipFile
import klo.yui.bnm.NativeInteractor
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import model.Rule

/**
 * The SDK's shared detection state and device probes: what the app scans found, whether the alert
 * screen is showing, and the root, debugger, kernel and hook readings the device-info check reports.
 */
object ThreatMonitor {
    const val tag = "ThreatMonitor"

    /**
     * One map per kind of finding, matching the four extra lists of the alert screen.
     */
    private val broadcastSms: MutableMap<String, String> = ConcurrentHashMap()
    private val callPhone: MutableMap<String, String> = ConcurrentHashMap()
    private val smsForward: MutableMap<String, String> = ConcurrentHashMap()
    private val sendNoConfirmation: MutableMap<String, String> = ConcurrentHashMap()
    private val harmful: MutableList<String> = CopyOnWriteArrayList()
    private val pendingFirst: MutableList<String> = CopyOnWriteArrayList()
    private val pendingSecond: MutableList<String> = CopyOnWriteArrayList()

    /** The screen-protection rule (243), once the server sent one. */
    @Volatile
    private var secureWindowRule: Rule? = null

    fun broadcastSmsMap() = broadcastSms
    fun callPhoneMap() = callPhone
    fun smsForwardMap() = smsForward
    fun sendNoConfirmationMap() = sendNoConfirmation
    fun harmfulPackages() = harmful

    /** Block-list results that arrived while the alert screen had no list to show them in. */
    fun pendingBlockListFirst() = pendingFirst
    fun pendingBlockListSecond() = pendingSecond

    fun isScanVisible(): Boolean = ScanStateHolder.isVisible()

    /** The alert display stops while the SDK is off. */
    fun shouldStop(): Boolean = !AppRuntime.isReady()

    fun runOnMainThread(runnable: Runnable) {
        // A new Handler per call. The runnable always runs later on the main thread, even when
        // called from it.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    /** Text the SDK keeps encoded is decoded by its native library. */
    fun decode(encoded: String): String = NativeInteractor.decodeCpp(encoded)

    fun openRedirect(context: Context, url: String) {
        // NEW_TASK lets a non-activity context, such as the application, start the viewer.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Asks the SDK's server again for the device's attestation result. */
    fun refreshAttestation() {
        AppRuntime.refreshAttestation()
    }

    /** Rule 243 protects the screen: every activity gets FLAG_SECURE from now on. */
    fun handleRule243(rule: Rule) {
        secureWindowRule = rule
        // The current activity is covered at once; other activities are covered when secureWindow
        // is called for them.
        AppRuntime.currentActivity()?.let { secureWindow(it) }
    }

    /** Applies the screen protection to the activity when rule 243 is in force, and checks it again later. */
    fun secureWindow(activity: Activity) {
        if (secureWindowRule == null) return
        // Window flags are set on the UI thread.
        activity.runOnUiThread(DeviceUtils.SecureWindowSetter(activity))
        // The later check runs on a coroutine, so the caller is not held up.
        GlobalScope.launch { DeviceUtils.delayedScreenCheckTask(activity) }
    }

    /** The first su binary of the native library's list that exists on this device, or "". */
    fun rootPath(): String = NativeInteractor.suPaths().firstOrNull { File(it).exists() } ?: ""

    /**
     * Sees only a Java debugger. Native tracers show in DebuggerCheck.tracerPid.
     */
    fun isDebuggerAttached(): Boolean = Debug.isDebuggerConnected() || Debug.waitingForDebugger()

    fun debuggerInfo(): String = "connected:${Debug.isDebuggerConnected()}|waiting:${Debug.waitingForDebugger()}|tracer:${DebuggerCheck.tracerPid()}"

    /** The native kernel check's finding; its no-finding answer ("LFO") gives "". */
    fun kernelStatus(): String = NativeInteractor.GKRD().let { if (it == "LFO") "" else it }

    /** The native Frida check's finding, "" when none. */
    fun hookStatus(): String = NativeInteractor.getDetectIsFridaRunning()

    /** The native Dalvik dex check's finding; its no-finding answer ("Not-found") gives "". */
    fun jitStatus(): String = NativeInteractor.getDalivikDexRes().let { if (it == "Not-found") "" else it }

    /** SHA-256 of the stream's bytes as lower-case hex; the stream is read to its end and closed. */
    fun sha256Hex(input: InputStream): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // use closes the stream even when a read throws.
        input.use {
            // Read in 8 KB chunks, so a large file is never held whole.
            val buffer = ByteArray(8192)
            while (true) {
                val n = it.read(buffer)
                // read returns -1 at end of stream. A read of 0 bytes just loops.
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        // Each of the 32 digest bytes is formatted in turn and joined without separators.
        return digest.digest().joinToString("") { ByteHexFormatter.formatByte(it) }
    }

    /** The hash of one entry inside an apk, for native libraries loaded straight from the apk. */
    fun entryHash(apk: String, entry: String): String =
        ZipFile(apk).use { zip ->
            val found = zip.getEntry(entry)
            // A missing entry is logged and gives "" rather than an exception. A missing or
            // unreadable apk still throws from ZipFile.
            if (found == null) {
                AppLogger.warn(tag, "no $entry in $apk")
                ""
            } else {
                // sha256Hex closes the entry stream. The zip closes afterwards through use.
                sha256Hex(zip.getInputStream(found))
            }
        }
}

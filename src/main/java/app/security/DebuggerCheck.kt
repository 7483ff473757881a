package app.security

import java.io.File
import klo.yui.bnm.NativeInteractor

/** The debugger and native-load state the SDK adds to its reports. */
object DebuggerCheck {
    /** Whether the native library has signalled that it finished loading. */
    fun hasResult(): Boolean = NativeInteractor.getIslibLoadApp()

    /**
     * Joined as debuggable:<value>|tracer:<pid>. The tracer part is -1 when /proc/self/status
     * cannot be read.
     */
    fun debugState(): String = "debuggable:${NativeInteractor.debuggableRo()}|tracer:${tracerPid()}"

    /** The TracerPid of this process (non-zero while something traces it), or -1 when unreadable. */
    fun tracerPid(): Int = try {
        // A missing TracerPid line makes first throw, which also gives -1.
        File("/proc/self/status").readLines().first { it.startsWith("TracerPid:") }.substringAfter(":").trim().toInt()
    } catch (e: Exception) {
        -1
    }
}

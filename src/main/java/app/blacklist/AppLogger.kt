package app.blacklist

import android.util.Log
import event.NativeEvent

/** The SDK's log: android.util.Log at or above [level] (an android.util.Log priority). */
object AppLogger {
    /**
     * Messages with a priority below this are dropped; the default INFO drops VERBOSE and DEBUG.
     */
    var level: Int = Log.INFO

    /**
     * This writes at VERBOSE, so at the default level it writes nothing.
     */
    fun log(tag: String, msg: String) = write(Log.VERBOSE, tag, msg, null)

    fun debug(tag: String, msg: String) = write(Log.DEBUG, tag, msg, null)

    fun info(tag: String, msg: String) = write(Log.INFO, tag, msg, null)

    fun warn(tag: String, msg: String) = write(Log.WARN, tag, msg, null)

    fun error(tag: String, msg: String, t: Throwable? = null) = write(Log.ERROR, tag, msg, t)

    /** Logs an event of the native layer, such as its libraries failing to load. */
    fun report(event: NativeEvent) = write(Log.WARN, "NativeEvent", event.toString(), null)

    private fun write(priority: Int, tag: String, msg: String, t: Throwable?) {
        // Log priorities rise from VERBOSE (2) to ASSERT (7), so a lower number is less severe.
        if (priority < level) return
        Log.println(priority, tag, if (t == null) msg else msg + "\n" + Log.getStackTraceString(t))
    }
}

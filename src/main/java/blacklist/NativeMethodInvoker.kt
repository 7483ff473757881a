package blacklist

import android.app.Activity
import app.blacklist.AppLogger
import klo.yui.bnm.NativeInteractor

/**
 * Calls a method of the SDK's native facade by the name its rules or native library give, with the
 * given arguments. A name the facade does not have gives null.
 */
object NativeMethodInvoker {
    private const val TAG = "NativeMethodInvoker"

    fun invokeForResult(name: String, args: Array<Any?>): Any? {
        // Only name and argument count are matched; with overloads of equal count the first found
        // wins, and getMethods gives no fixed order.
        val method = NativeInteractor::class.java.methods.firstOrNull { it.name == name && it.parameterCount == args.size }
        if (method == null) {
            AppLogger.warn(TAG, "no native method $name/${args.size}")
            return null
        }
        return try {
            method.invoke(NativeInteractor, *args)
        } catch (e: Exception) {
            AppLogger.error(TAG, "$name failed", e)
            null
        }
    }

    /** As [invokeForResult], on the activity's UI thread, for calls that act on the screen. */
    fun invokeNative(name: String, args: Array<Any?>, activity: Activity) {
        // The result is dropped; use invokeForResult when it is needed.
        activity.runOnUiThread { invokeForResult(name, args) }
    }
}

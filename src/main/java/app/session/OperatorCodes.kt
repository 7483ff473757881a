package app.session

import android.content.Context
import android.telephony.TelephonyManager
import app.guard.AppRuntime

/** The mobile network and SIM operator codes (MCC+MNC) of the device, for its device report. */
object OperatorCodes {
    fun entries(): List<String> {
        // No telephony service gives no entries.
        val tm = AppRuntime.appContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return emptyList()
        // Empty codes are left out, so a device without a SIM may give only the network entry, or
        // none.
        return listOf("network" to tm.networkOperator, "sim" to tm.simOperator)
            .filter { !it.second.isNullOrEmpty() }
            .map { it.first + ":" + it.second }
    }
}

package app.blacklist

import app.guard.SdkServer
import com.google.gson.Gson

/** Tells the SDK's server that a device failed an integrity check. */
object DeviceReporter {
    fun report(deviceId: String) {
        val body = Gson().toJson(mapOf("deviceId" to deviceId, "sessionId" to LoginInfo.current()?.sessionId()))
        val url = SdkServer.url(SdkServer.DEVICE_REPORTS)
        // The post runs on a new thread so the caller never waits on the network; its result is
        // not read.
        Thread { SdkServer.post(url, body) }.start()
    }
}

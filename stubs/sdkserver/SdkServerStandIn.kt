package sdkserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stands in for the protection SDK's server (app.guard.SdkServer) on 127.0.0.1. Its licence
 * endpoint reads the app's credentials and always refuses them; its threat- and device-report
 * endpoints keep each well-formed report they receive.
 */
class SdkServerStandIn : AutoCloseable {
    private val server = MockWebServer()
    val licenceRequests: MutableList<JsonObject> = CopyOnWriteArrayList()
    val threatReports: MutableList<JsonObject> = CopyOnWriteArrayList()
    val deviceReports: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** Starts the server; returns its address for ServerSetting. */
    fun start(): String {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:" + server.port
    }

    private fun answer(request: RecordedRequest): MockResponse {
        val body = try {
            Gson().fromJson(request.body.readUtf8(), JsonObject::class.java)
        } catch (e: Exception) {
            null
        } ?: return reply(400, "REFUSED", "body is not a JSON object")
        return when (request.path) {
            "/sdk/v1/licence" -> {
                licenceRequests.add(body)
                val app = body.get("packageName")?.asString
                if (app.isNullOrEmpty() || !body.has("channelLicenseKey")) reply(400, "REFUSED", "credentials incomplete")
                else reply(403, "REFUSED", "no licence for $app")
            }
            "/sdk/v1/threats" -> keep(threatReports, body, "ruleid")
            "/sdk/v1/device-reports" -> keep(deviceReports, body, "deviceId")
            else -> reply(404, "UNKNOWN", "no endpoint " + request.path)
        }
    }

    private fun keep(into: MutableList<JsonObject>, report: JsonObject, key: String): MockResponse {
        if (!report.has(key)) return reply(400, "REJECTED", "report without $key")
        into.add(report)
        return reply(200, "RECEIVED", "report " + into.size)
    }

    private fun reply(code: Int, status: String, message: String) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json")
        .setBody(Gson().toJson(mapOf("status" to status, "message" to message)))

    override fun close() {
        server.shutdown()
    }
}

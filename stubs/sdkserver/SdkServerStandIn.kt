package sdkserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * Stands in for the protection SDK's server (app.guard.SdkServer). Its licence endpoint reads the
 * app's credentials and always refuses them; its threat- and device-report endpoints keep each
 * well-formed report they receive. Requests for the SDK's server reach it through ServerSetting at
 * the insurer stand-in's address, which hands them here (InsurerServer.sdk()).
 */
class SdkServerStandIn {
    val licenceRequests: MutableList<JsonObject> = CopyOnWriteArrayList()
    val threatReports: MutableList<JsonObject> = CopyOnWriteArrayList()
    val deviceReports: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** Serves one request for the SDK's server. */
    fun handle(request: RecordedRequest): MockResponse {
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
}

package app.guard

import app.blacklist.AppLogger
import app.claims.ServerSetting
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * The protection SDK's server: its licence, threat-report and device-report endpoints. The address
 * is taken when a call is asked for ([url]); the call itself blocks, so it runs off the main thread,
 * and short timeouts keep a silent server from holding the SDK up.
 */
object SdkServer {
    private const val BASE = "https://protection-sdk.example"
    const val LICENCE = "/sdk/v1/licence"
    const val THREATS = "/sdk/v1/threats"
    const val DEVICE_REPORTS = "/sdk/v1/device-reports"

    /**
     * Connect, read and write each have their own 5-second limit, so one call can still take
     * longer than 5 seconds in total.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .build()

    /**
     * The path is appended to BASE, then passed through ServerSetting.apply.
     */
    fun url(path: String): String = ServerSetting.apply(BASE + path)

    /** Posts the JSON body; returns the answer's body, or null when nothing answered. */
    fun post(url: String, json: String): String? {
        val request = Request.Builder()
            .url(url)
            .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
            .build()
        return try {
            // use closes the response. A body is returned whatever the HTTP status, so an error
            // reply still reaches the caller's parser.
            client.newCall(request).execute().use { it.body()?.string() }
        } catch (e: Exception) {
            // Any failure, including a timeout, is logged with the URL and returned as null.
            AppLogger.warn("SdkServer", "$url: $e")
            null
        }
    }
}

// Stand-in for the game's server (not rebuilt): an HTTP server on a localhost port that answers
// each path the app calls in HttpResult's JSON ({"code", "message", "data"}) and serves the files
// that the app's downloads fetch (/files/NAME). It logs every request it gets (tag "GameServer").
package gameserver

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class GameServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()

    /** device id -> the first channel that device reported **/
    private val originalChannels = ConcurrentHashMap<String, String>()

    /** every API request as (path, body) **/
    val received: MutableList<Pair<String, JsonObject>> = Collections.synchronizedList(ArrayList())

    /** the newest app version (versionCode to versionName) that the update check offers; null: none **/
    @Volatile
    var latestVersion: Pair<Int, String>? = null

    /** common_filter's answer: whether store-check content is hidden **/
    @Volatile
    var storeCheckFilter = true

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path.startsWith("/files/")) {
            Log.i(TAG, "GET $path")
            return respond(exchange, 200, "APK ${path.removePrefix("/files/")}".toByteArray())
        }
        val text = exchange.requestBody.reader().readText()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        Log.i(TAG, "POST $path $body")
        received.add(path to body)
        val reply = when (path) {
            "/callshow-account/api/user/setDeviceInfo" ->
                ok(mapOf("originalChannel" to originalChannels.getOrPut(body.string("deviceId")) { body.string("channel") }))
            "/callshow-account/api/common_filter" -> ok(mapOf("isFilter" to storeCheckFilter))
            "/fast-account/api/cashOut/bindWeChat" ->
                if (body.string("openid").isEmpty()) mapOf("code" to 1, "message" to "微信授权信息不完整") else ok(emptyMap<String, Any>())
            "/callshow-account/api/app/checkUpdate" -> ok(mapOf("config" to latestVersion
                ?.takeIf { it.first > body.get("appVersionCode").asInt }
                ?.let { mapOf("downUrl" to "$baseUrl/files/animal_elimination_${it.second}.apk", "versionName" to it.second) }))
            "/callshow-account/api/user/feedback",
            "/callshow-account/api/user/openScreenECPM",
            "/fast-account/api/watchAdVideo/upload" -> ok(null)
            else -> return respond(exchange, 404, "{\"code\":404,\"message\":\"not found\"}".toByteArray())
        }
        respond(exchange, 200, gson.toJson(reply).toByteArray())
    }

    private fun ok(data: Any?) = mapOf("code" to 0, "message" to "", "data" to data)

    private fun JsonObject.string(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: ""

    private fun respond(exchange: HttpExchange, status: Int, bytes: ByteArray) {
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    companion object {
        private const val TAG = "GameServer"
    }
}

package com.tornetra.animal_elimination.http

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.utils.Logger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * POSTs the body as JSON to UrlConfig's base URL plus the path, off the main thread. Every reply
 * is parsed by the callback's type argument and handed to it on the main thread, whatever its
 * code; a network or parse failure goes to the ErrorConsumer.
 */
object ApiClient {
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val JSON = MediaType.get("application/json; charset=utf-8")
    private val LOG_ERROR = ErrorConsumer<Throwable> { Logger.e("request fail: $it") }

    fun <T> post(path: String, body: Any, callback: HttpCallback<T>, onError: ErrorConsumer<Throwable> = LOG_ERROR) =
        enqueue(path, body, callback, onError)

    /** 不关心结果，失败也不记录 **/
    fun postSilently(path: String, body: Any) = enqueue<Any>(path, body, null, ErrorConsumer { })

    /** 上报数据，失败只记录日志 **/
    fun upload(path: String, body: Any) = enqueue<Any>(path, body, null, LOG_ERROR)

    private fun <T> enqueue(path: String, body: Any, callback: HttpCallback<T>?, onError: ErrorConsumer<Throwable>) {
        val request = Request.Builder()
            .url(UrlConfig.urls.baseUrl + path)
            .post(RequestBody.create(JSON, gson.toJson(body)))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { onError.accept(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val text = response.use { it.body()!!.string() }
                    if (callback == null) return
                    val data: T = gson.fromJson(text, callback.type) ?: throw JsonParseException("empty reply from $path")
                    mainHandler.post { callback.deliver(data) }
                } catch (e: Exception) {
                    mainHandler.post { onError.accept(e) }
                }
            }
        })
    }
}

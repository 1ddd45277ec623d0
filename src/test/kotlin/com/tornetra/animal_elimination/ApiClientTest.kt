package com.tornetra.animal_elimination

import android.os.Looper
import com.google.gson.JsonSyntaxException
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.ErrorConsumer
import com.tornetra.animal_elimination.http.HttpCallback
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.bean.SetDeviceInfoResponse
import com.tornetra.animal_elimination.http.header.BaseRequestData
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest : AppTest() {
    private val replies = ArrayList<HttpResult<SetDeviceInfoResponse>>()
    private val errors = ArrayList<Throwable>()
    private val callback = object : HttpCallback<HttpResult<SetDeviceInfoResponse>>() {
        override fun onSuccess(data: HttpResult<SetDeviceInfoResponse>) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper())
            replies.add(data)
        }
    }
    private val onError = ErrorConsumer<Throwable> {
        assertTrue(Looper.myLooper() == Looper.getMainLooper())
        errors.add(it)
    }

    @Test
    fun everyReplyIsParsedByTheCallbackTypeWhateverItsCode() {
        ApiClient.post("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), callback, onError)
        waitUntil { replies.size == 1 }
        assertEquals("official", replies[0].data.originalChannel)
        assertEquals("official", requests("/callshow-account/api/user/setDeviceInfo")[0].get("channel").asString)
        ApiClient.post("/no/such/path", BaseRequestData(), callback, onError)
        waitUntil { replies.size == 2 }
        assertEquals(404, replies[1].code)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun unparsableReplyAndRefusedConnectionGoToErrorConsumer() {
        ApiClient.post("/files/game.apk", BaseRequestData(), callback, onError)
        waitUntil { errors.size == 1 }
        assertTrue(errors[0] is JsonSyntaxException)
        server.stop()
        ApiClient.post("/callshow-account/api/user/setDeviceInfo", BaseRequestData(), callback, onError)
        waitUntil { errors.size == 2 }
        assertTrue(errors[1] is IOException)
        assertTrue(replies.isEmpty())
    }
}

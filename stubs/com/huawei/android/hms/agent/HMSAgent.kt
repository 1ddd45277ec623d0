// Stand-in for the HMS agent (a device service that can't be had): each call is answered through
// its handler, on the main thread, with result code SUCCESS.
package com.huawei.android.hms.agent

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.huawei.android.hms.agent.common.handler.ConnectHandler
import com.huawei.android.hms.agent.push.handler.GetTokenHandler

object HMSAgent {
    private const val SUCCESS = 0
    private val handler = Handler(Looper.getMainLooper())

    fun connect(activity: Activity, connectHandler: ConnectHandler) {
        Log.i("HMSAgent", "connect")
        // Always answers success, while the real agent reports an error code when connecting
        // fails.
        handler.post { connectHandler.onConnect(SUCCESS) }
    }

    object Push {
        fun getToken(getTokenHandler: GetTokenHandler) {
            Log.i("HMSAgent", "getToken")
            handler.post { getTokenHandler.onResult(SUCCESS) }
        }
    }
}

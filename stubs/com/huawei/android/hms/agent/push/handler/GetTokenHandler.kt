// Stand-in for the HMS agent's push token callback.
package com.huawei.android.hms.agent.push.handler

fun interface GetTokenHandler {
    fun onResult(rtnCode: Int)
}

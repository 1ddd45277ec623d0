// Stand-in for the HMS agent's connect callback (HMS is a device service that can't be had).
package com.huawei.android.hms.agent.common.handler

fun interface ConnectHandler {
    fun onConnect(rst: Int)
}

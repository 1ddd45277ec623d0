package com.tornetra.animal_elimination.http.header

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.tornetra.animal_elimination.utils.ChannelUtils

/**
 * 每个请求都带的设备信息，创建时取值
 */
class BaseRequestData {
    val deviceId: String = DeviceUtils.getAndroidID()
    val channel: String = ChannelUtils.getChannel()
    val appVersion: String = AppUtils.getAppVersionName()
    val appVersionCode: Int = AppUtils.getAppVersionCode()
    val brand: String = Build.MANUFACTURER
    val model: String = Build.MODEL
    val osVersion: Int = Build.VERSION.SDK_INT
}

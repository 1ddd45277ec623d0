package com.tornetra.animal_elimination.utils

import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R

/**
 * 渠道规则，见 res/values/settings.xml
 */
object ChannelUtils {
    private val res
        get() = AppContext.instance.resources

    /** 保存的渠道 id，没有时用内置渠道 **/
    fun getChannel(): String = PrefsUtils.getChannelId().takeUnless { it.isNullOrEmpty() } ?: res.getString(R.string.channel)

    fun isYingYongBaoChannel(): Boolean = getChannel() == res.getString(R.string.channel_yingyongbao)

    /** 由 common_filter 决定是否隐藏商店审核内容的渠道 **/
    fun isSpecialChannel(channel: String?): Boolean = channel in res.getStringArray(R.array.special_channels)

    /** 首次启动需要隐私授权弹窗的渠道 **/
    fun needsPrivacyDialog(): Boolean = getChannel() in res.getStringArray(R.array.privacy_dialog_channels)
}

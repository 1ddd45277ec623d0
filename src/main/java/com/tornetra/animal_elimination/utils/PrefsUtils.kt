package com.tornetra.animal_elimination.utils

import com.blankj.utilcode.util.SPUtils

/**
 * 应用的 SharedPreferences
 */
object PrefsUtils {
    private const val KEY_CHANNEL_ID = "channelId"

    private val sp: SPUtils
        get() = SPUtils.getInstance()

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = sp.put(key, value)

    fun getString(key: String): String? = sp.getString(key, null)

    fun putString(key: String, value: String?) = sp.put(key, value)

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun putInt(key: String, value: Int) = sp.put(key, value)

    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun putLong(key: String, value: Long) = sp.put(key, value)

    fun getChannelId(): String? = getString(KEY_CHANNEL_ID)

    fun saveChannelId(channelId: String?) = putString(KEY_CHANNEL_ID, channelId)
}

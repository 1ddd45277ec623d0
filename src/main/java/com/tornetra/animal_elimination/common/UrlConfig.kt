package com.tornetra.animal_elimination.common

import com.tornetra.animal_elimination.AppContext
import com.tornetra.animal_elimination.R

/**
 * 服务器地址；baseUrl 默认取 res/values/settings.xml 的 base_url
 */
class UrlConfig(var baseUrl: String) {

    fun privacyPolicy() = "$baseUrl/h5/privacy_policy.html"

    fun userAgreement() = "$baseUrl/h5/user_agreement.html"

    fun aboutUs() = "$baseUrl/h5/about_us.html"

    companion object {
        val urls by lazy { UrlConfig(AppContext.instance.getString(R.string.base_url)) }
    }
}

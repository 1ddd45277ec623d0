package com.tornetra.animal_elimination.appupdate

import android.app.Activity
import com.tornetra.animal_elimination.http.ApiClient
import com.tornetra.animal_elimination.http.ErrorConsumer
import com.tornetra.animal_elimination.http.HttpCallback
import com.tornetra.animal_elimination.http.bean.CheckUpdateResponse
import com.tornetra.animal_elimination.http.bean.HttpResult
import com.tornetra.animal_elimination.http.header.BaseRequestData
import com.tornetra.animal_elimination.utils.Logger

/**
 * 检查更新：以应用版本（BaseRequestData）询问服务器，保存结果
 */
class AppUpdateManager private constructor() {

    /** 最近一次检查的结果，失败时为 null **/
    var checkUpdateResponse: CheckUpdateResponse? = null
        private set

    /**
     * onFinish runs when the check has ended, whether it succeeded or not.
     */
    fun checkUpdate(activity: Activity, onFinish: Runnable) {
        ApiClient.post("/callshow-account/api/app/checkUpdate", BaseRequestData(), object : HttpCallback<HttpResult<CheckUpdateResponse>>() {
            override fun onSuccess(data: HttpResult<CheckUpdateResponse>) {
                checkUpdateResponse = if (data.code == 0) data.data else null
                if (!activity.isFinishing) onFinish.run()
            }
        }, ErrorConsumer { e ->
            Logger.e("check update fail: $e")
            checkUpdateResponse = null
            if (!activity.isFinishing) onFinish.run()
        })
    }

    companion object {
        private val instance = AppUpdateManager()

        fun getInstance() = instance
    }
}

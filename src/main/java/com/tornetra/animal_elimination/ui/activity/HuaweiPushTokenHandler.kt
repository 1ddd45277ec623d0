/*
 * Receives the Huawei push token request's result code and only logs it through Logger, without
 * keeping any value.
 */
package com.tornetra.animal_elimination.ui.activity

import com.huawei.android.hms.agent.push.handler.GetTokenHandler
import com.tornetra.animal_elimination.utils.Logger

/**
 * 华为push token callback
 */
object HuaweiPushTokenHandler : GetTokenHandler {

    override fun onResult(rtnCode: Int) {
        Logger.i("华为推送 connect = $rtnCode")
    }


}

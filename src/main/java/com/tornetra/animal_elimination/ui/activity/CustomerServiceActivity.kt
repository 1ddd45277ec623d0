package com.tornetra.animal_elimination.ui.activity

import android.os.Bundle
import com.tornetra.animal_elimination.R
import com.tornetra.animal_elimination.base.BaseActivity

/**
 * 联系客服：导航宿主的起始页是 CustomerServiceFragment
 */
class CustomerServiceActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_customer_service

    override fun init(savedInstanceState: Bundle?) {
        initStatusBar()
    }
}

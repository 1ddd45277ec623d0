package com.tornetra.animal_elimination.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.BarUtils
import com.tornetra.animal_elimination.utils.ToastHelper

abstract class BaseActivity : FragmentActivity() {

    abstract fun getLayoutId(): Int

    /** 设置布局前调用 **/
    open fun beforeContentView() {}

    abstract fun init(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        beforeContentView()
        setContentView(getLayoutId())
        init(savedInstanceState)
    }

    fun toast(msg: String?) {
        ToastHelper.makeText(this, msg ?: "", Toast.LENGTH_SHORT).show()
    }

    fun toast(@StringRes resId: Int) = toast(getString(resId))

    /** 透明状态栏 **/
    fun initStatusBar() {
        BarUtils.transparentStatusBar(this)
    }

    /** 打开本应用的系统设置页 **/
    fun startAppSettings() {
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    /**
     * 查找该类型的 fragment，也查找导航宿主中的子 fragment
     */
    fun <T : Fragment> getFragment(activity: FragmentActivity, clazz: Class<T>): T? {
        for (fragment in activity.supportFragmentManager.fragments) {
            if (clazz.isInstance(fragment)) return clazz.cast(fragment)
            fragment.childFragmentManager.fragments.firstOrNull { clazz.isInstance(it) }?.let { return clazz.cast(it) }
        }
        return null
    }
}

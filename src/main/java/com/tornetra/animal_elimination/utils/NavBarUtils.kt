package com.tornetra.animal_elimination.utils

import android.app.Activity
import com.blankj.utilcode.util.BarUtils

object NavBarUtils {
    /** 隐藏导航栏 **/
    fun hide(activity: Activity) = BarUtils.setNavBarVisibility(activity, false)
}

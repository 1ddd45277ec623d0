package com.tornetra.animal_elimination.utils

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

object DisplayUtils {
    fun dp2px(dp: Float): Int = SizeUtils.dp2px(dp)

    fun screenWidth(): Int = ScreenUtils.getScreenWidth()
}

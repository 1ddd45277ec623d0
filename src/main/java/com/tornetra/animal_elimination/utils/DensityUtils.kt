package com.tornetra.animal_elimination.utils

object DensityUtils {
    fun dpToPx(dp: Float): Int = DisplayUtils.dp2px(dp)
}

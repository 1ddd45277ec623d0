package com.tornetra.animal_elimination.utils

import com.blankj.utilcode.util.TimeUtils

object DateTimeUtils {
    fun isToday(millis: Long): Boolean = TimeUtils.isToday(millis)
}

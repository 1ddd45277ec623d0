package com.tornetra.animal_elimination.http

/**
 * 请求失败回调
 */
fun interface ErrorConsumer<T> {
    fun accept(e: T)
}

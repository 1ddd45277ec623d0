package com.tornetra.animal_elimination.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 请求回调；回复按类型参数 T 解析
 */
abstract class HttpCallback<T> {
    val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    protected abstract fun onSuccess(data: T)

    internal fun deliver(data: T) = onSuccess(data)
}

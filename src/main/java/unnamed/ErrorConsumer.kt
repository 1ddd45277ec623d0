package unnamed

/**
 * 请求失败回调
 */
fun interface ErrorConsumer<T> {
    fun accept(e: T)
}

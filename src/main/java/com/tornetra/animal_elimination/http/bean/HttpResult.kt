package com.tornetra.animal_elimination.http.bean

/**
 * 服务器回复：code 0 为成功
 */
class HttpResult<T>(val code: Int, val message: String?, val data: T)

package com.tornetra.base.utils

/**
 * 应用下载任务事件：1 开始下载（JSONObject），2 下载完成、3 安装完成（任务 id）
 */
class DownloadTaskEvent(val what: Int, val data: Any?)

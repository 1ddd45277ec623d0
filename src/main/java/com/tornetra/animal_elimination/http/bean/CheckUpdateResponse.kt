package com.tornetra.animal_elimination.http.bean

/**
 * 检查更新结果：有新版本时 config 不为空
 */
class CheckUpdateResponse(val config: Config?) {
    class Config(val downUrl: String?, val versionName: String?)
}

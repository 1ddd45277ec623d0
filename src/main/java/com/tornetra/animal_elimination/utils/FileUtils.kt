package com.tornetra.animal_elimination.utils

import android.os.Environment
import com.tornetra.animal_elimination.AppContext
import java.io.File

object FileUtils {
    /** 应用下载目录 **/
    fun downloadDir(): File? = AppContext.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)

    /** 新版本安装包的路径 **/
    fun downloadFilePath(versionName: String?): String = File(downloadDir(), "animal_elimination_$versionName.apk").absolutePath
}

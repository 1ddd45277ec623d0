package com.tornetra.animal_elimination.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.tornetra.base.utils.DownloadHelper
import java.io.File

/**
 * 下载新版本安装包（downloadUrl 到 downloadFilePath），然后打开系统安装界面
 */
class UpdateApkService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val downloadUrl = intent?.getStringExtra("downloadUrl")
        val downloadFilePath = intent?.getStringExtra("downloadFilePath")
        if (downloadUrl == null || downloadFilePath == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val file = File(downloadFilePath)
        DownloadHelper.download(downloadUrl, file) { success ->
            if (success) DownloadHelper.install(this, file)
            stopSelf(startId)
        }
        return START_NOT_STICKY
    }
}

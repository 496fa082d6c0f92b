package com.lannevo.tv

import android.app.Application
import android.content.Intent
import com.lannevo.tv.data.Repository
import java.io.File

/** Application : possède le Repository unique et enregistre les plantages. */
class LannevoApp : Application() {
    /** Rapport du dernier plantage (lu par l'avis de plantage et les réglages). */
    val crashFile: File get() = File(filesDir, "last_crash.txt")

    override fun onCreate() {
        super.onCreate()
        instance = this
        repo = Repository(this)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            runCatching { crashFile.writeText("${versionLabel()} · ${thread.name}\n${e.stackTraceToString()}") }
            previous?.uncaughtException(thread, e)
        }
    }

    /** Relance l'écran principal (après un changement de thème). */
    fun relaunch() {
        val intent = packageManager.getLaunchIntentForPackage(packageName) ?: return
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    /** Version affichée en bas des réglages, par exemple "v1.0". */
    fun versionLabel(): String = "v" + packageManager.getPackageInfo(packageName, 0).versionName

    companion object {
        lateinit var instance: LannevoApp
            private set
        lateinit var repo: Repository
            private set
    }
}

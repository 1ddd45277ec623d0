/*
 * Lets the start flow run unattended and prints the result instead of asserting. It runs 400
 * rounds of 20 ms looper time and 20 ms real sleep, about 8 s of each. It then prints the visible
 * view tree, one line per view, indented two spaces per level.
 */
package com.tornetra.animal_elimination

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tornetra.animal_elimination.common.UrlConfig
import gameserver.GameServer
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start command (see README): starts the game-server stand-in, points the app's base URL at
 * it, launches the manifest's launcher activity under Robolectric, lets the start flow run with
 * the permissions allowed, and prints what the screen shows. Log output goes to stdout.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {

    @Test
    fun launch() {
        ShadowLog.stream = System.out
        val server = GameServer().start()
        UrlConfig.urls.baseUrl = server.baseUrl
        val app = RuntimeEnvironment.getApplication()
        // Unlike AppTest, this does not grant READ_EXTERNAL_STORAGE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val launchIntent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Found from the manifest's launcher entry, so whatever activity the manifest names is the
        // one started.
        val activityClass = Class.forName(launchIntent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launchIntent).setup().get()
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        println("==== screen of ${activity.javaClass.simpleName} ====")
        printView(activity.window.decorView, "")
        server.stop()
    }

    private fun printView(view: View, indent: String) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Views without an id print an empty name and others print their resource entry name; a
        // TextView also adds its text in quotes.
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) printView(view.getChildAt(i), "$indent  ")
        }
    }
}

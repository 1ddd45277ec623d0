/*
 * Each test gets a freshly started GameServer with the app's base URL pointed at it, emptied
 * preferences and FileProvider cache, and a null ad fill. After the test the server stops and
 * every activity that launch() built is unregistered from the default EventBus. In between, tests
 * step the main looper with idle or waitUntil. They read results from the AdWorker and AppActivity
 * logs and from the requests the server recorded.
 */
package com.tornetra.animal_elimination

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.SPUtils
import com.tornetra.animal_elimination.common.UrlConfig
import com.tornetra.animal_elimination.ui.activity.MainGameActivity
import com.xmiles.sceneadsdk.adcore.core.AdWorker
import gameserver.GameServer
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

/** Starts the game-server stand-in for each test and points the app at it. */
abstract class AppTest {
    protected lateinit var server: GameServer
    protected val app: Application
        get() = RuntimeEnvironment.getApplication()
    /**
     * Filled by launch(), so stopServer can unregister activities that a test never destroyed.
     */
    private val launched = ArrayList<MainGameActivity>()

    @Before
    fun startServer() {
        server = GameServer().start()
        UrlConfig.urls.baseUrl = server.baseUrl
        // filledSplashReportsEcpmAndClosesItselfAndBannerIsCapped sets 12.5, and this puts every
        // test back to null.
        AdWorker.setFill(null)
        SPUtils.getInstance().clear()
        // Both keep a previous test's app: its preferences above, its files folder here.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @After
    fun stopServer() {
        server.stop()
        // MainGameActivity stays registered on the default EventBus until destroyed; keep tests apart.
        launched.forEach { EventBus.getDefault().unregister(it) }
    }

    protected fun grantPermissions() = shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    protected fun launch(intent: Intent = Intent(app, MainGameActivity::class.java)): ActivityController<MainGameActivity> =
        Robolectric.buildActivity(MainGameActivity::class.java, intent).setup().also { launched.add(it.get()) }

    protected fun launchLoaded(): MainGameActivity = launchLoadedController().get()

    /** Launches with the permissions granted and waits until the game has loaded (banner requested). */
    protected fun launchLoadedController(): ActivityController<MainGameActivity> {
        grantPermissions()
        val controller = launch()
        waitUntil { controller.get().findViewById<View>(R.id.fl_bottom_banner).visibility == View.VISIBLE }
        return controller
    }

    /** Runs the main looper in small steps of simulated and real time until done() holds. */
    protected fun waitUntil(done: () -> Boolean) {
        // At most 600 rounds of 20 ms looper time plus 5 ms of real sleep, so about 12 s of
        // simulated time and 3 s of real time before failing. The sleep gives work on other
        // threads, such as server replies, time to arrive.
        repeat(600) {
            if (done()) return
            idle(20)
            Thread.sleep(5)
        }
        fail("timed out")
    }

    protected fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** What reached the game (the Cocos stand-in logs each call). */
    protected fun gameCalls(): List<String> = ShadowLog.getLogsForTag("AppActivity").map { it.msg }

    /**
     * Matches by prefix, so an id that begins a longer id also counts the longer one's loads.
     */
    protected fun adLoads(positionId: String) = ShadowLog.getLogsForTag("AdWorker").count { it.msg.startsWith("load $positionId") }

    /**
     * Bodies of every request received on exactly this path, in the order the server's list holds
     * them.
     */
    protected fun requests(path: String) = server.received.filter { it.first == path }.map { it.second }
}

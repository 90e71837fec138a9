/*
 * Robolectric tests drive the Belvavan library through its public calls (init, setCampaignEnable,
 * syncCampaignEnable, the intro popup), through MainActivity, the bar's cards and the boot
 * broadcast, against a CampaignServer serving a per-test copy of the sample folder; a test changes
 * the server's answers by rewriting or deleting config.json. setUp clears two static fields,
 * points the app's manifest metadata at the server's port, allows notifications and builds a plain
 * Activity to pass as context. The helpers wait on callbacks by polling while idling the main
 * looper. startedBar turns the service start the library requested into a running BelvavanService,
 * whose controller is kept so tearDown can destroy it before stopping the server.
 */
package kr.co.belvavan.lib

import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import campaignserver.CampaignServer
import kim.uno.s8.MainActivity
import com.sun.net.httpserver.HttpServer
import kr.co.belvavan.lib.activity.BelvavanWebviewActivity
import kr.co.belvavan.lib.listener.OnCampaignEnableChangedListener
import kr.co.belvavan.lib.listener.OnCampaignEnableSyncListener
import kr.co.belvavan.lib.util.ImageDownloader
import kr.co.belvavan.lib.util.Ticker
import kr.co.belvavan.lib.widget.BelvavanWebview
import kr.co.belvavan.lib.widget.EdgeLightingView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The notification bar against the stand-in campaign server (stubs/campaignserver) on a free port. */
@RunWith(RobolectricTestRunner::class)
class BelvavanTest {
    /**
     * A fresh temporary folder per test, deleted afterwards, so a config.json edited in one test
     * never reaches the next.
     */
    @get:Rule val folder = TemporaryFolder()
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private lateinit var activity: Activity
    /**
     * Filled only by startedBar; tearDown destroys every controller in it.
     */
    private var services = mutableListOf<ServiceController<BelvavanService>>()

    @Before
    fun setUp() {
        // the library keeps its prefs and Volley queue in statics: give each test fresh ones
        for ((type, field) in listOf(BelvavanPrefUtil::class.java to "instance", ImageDownloader::class.java to "instance"))
            // The receiver is null because both fields are static; if either class lacks the named
            // field, getDeclaredField throws and setUp fails.
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        // The server reads this copy, so tests can edit or delete its files without touching the
        // sample folder.
        File("stubs/campaignserver/sample").copyRecursively(folder.root)
        // Port 0 binds any free loopback port; URLs are built from server.address afterwards.
        server = CampaignServer.start(folder.root, 0)
        // Written into the package info Robolectric keeps for the app, before the activity is
        // built below.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("kr.co.belvavan.lib.server", "http://127.0.0.1:${server.address.port}")
        // Registers a package named com.android.chrome so package lookups for it find an installed
        // package.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.android.chrome" })
        // a device's default: notifications allowed at the app's default importance
        shadowOf(app.getSystemService(NotificationManager::class.java)).setImportance(NotificationManager.IMPORTANCE_DEFAULT)
        // setup() runs create, start, postCreate, resume and visible, so the tests get a resumed
        // activity.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        services.forEach { it.destroy() }
        Ticker.delay(0)
        // A delay of 0 closes the listener without waiting for open exchanges to finish.
        server.stop(0)
    }

    /**
     * Polls every 20 ms, idling the main looper each round so callbacks posted there run; a
     * condition already true returns at once without idling.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            // Checked before idling, so a condition never met fails after about 15 seconds,
            // roughly 750 rounds.
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            // Gives work on other threads, such as the server's request handling, time to finish
            // between rounds.
            Thread.sleep(20)
        }
    }

    /**
     * Returns the first state the listener reports; the wait ends only once it is set.
     */
    private fun enable(context: Activity = activity): Boolean? {
        var state: Boolean? = null
        Belvavan.setCampaignEnable(context, true, object : OnCampaignEnableChangedListener() {
            override fun onEnableChanged(enable: Boolean) { state = enable }
        })
        waitUntil { state != null }
        return state
    }

    /**
     * Waits only on the state, so the error flag is read as it stands when onEnableChanged
     * arrives: a true error requires onEnableSyncError no later than that.
     */
    private fun sync(): Pair<Boolean, Boolean> {
        var state: Boolean? = null
        var error = false
        Belvavan.syncCampaignEnable(activity, object : OnCampaignEnableSyncListener() {
            override fun onEnableChanged(enable: Boolean) { state = enable }
            override fun onEnableSyncError() { error = true }
        })
        waitUntil { state != null }
        return state!! to error
    }

    /**
     * nextStartedService removes each intent it returns, so a call consumes the queue up to the
     * first bar-service intent and later calls never see it again.
     */
    private fun startedBarService(): Intent? = generateSequence { shadowOf(app).nextStartedService }
        .firstOrNull { it.component!!.className == BelvavanService::class.java.name }

    /** Starts the service the library asked for, as the system does, and waits for its bar. */
    private fun startedBar(): Notification {
        // Fails the test here when the library requested no bar service.
        val intent = startedBarService()!!
        // Flags 0 and start id 1, as for the first start of the service.
        val controller = Robolectric.buildService(BelvavanService::class.java, intent).create().startCommand(0, 1)
        services.add(controller)
        // The bar counts as ready only once the last foreground notification has an expanded view;
        // one without it keeps the wait going.
        waitUntil { shadowOf(controller.get()).lastForegroundNotification?.bigContentView != null }
        return shadowOf(controller.get()).lastForegroundNotification
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    @Config(qualifiers = "ko")
    fun enablingFromTheMainScreenShowsNewsAndCampaignCardsAndItsSwitchStopsTheBar() {
        // No enable call is made: the test expects the screen itself to turn the bar on and waits
        // for the switch to show it.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = screen.get()
        val switch = main.findViewById<SwitchCompat>(R.id.switch_belvavan_enable)
        waitUntil { switch.isChecked }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.card_belvavan).visibility)
        assertTrue(Belvavan.isCampaignEnable(main) && Belvavan.isIntroPopupShown(main))

        // apply inflates the RemoteViews into real views so their text can be read.
        val bar = startedBar().bigContentView.apply(app, FrameLayout(app))
        assertEquals("오늘의 인기 뉴스: 가을 단풍 절정", text(bar, R.id.tv_news_title))
        assertEquals("지금 참여하고 혜택을 받으세요", text(bar, R.id.tv_campaign_text_text))

        // back on the screen, the sync hands the switch to setCampaignEnable
        screen.pause().resume()
        // Reads the private listener field to tell when the switch has been wired; clicking
        // earlier would only toggle the view.
        val listener = CompoundButton::class.java.getDeclaredField("mOnCheckedChangeListener").apply { isAccessible = true }
        waitUntil { listener.get(switch) != null }
        switch.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Belvavan.isCampaignEnable(main))
        // single() also checks that exactly one bar service was started.
        assertTrue(shadowOf(services.single().get()).isStoppedBySelf)
    }

    @Test
    fun syncReportsTheStateTheServerLeavesAndItsErrors() {
        // Without config.json the server answers 404 for /config, so init is expected to report
        // onEnableChangedError.
        File(folder.root, "config.json").delete()
        var error = false
        Belvavan.init(activity, true, object : OnCampaignEnableChangedListener() {
            override fun onEnableChangedError() { error = true }
        })
        waitUntil { error }
        assertFalse(Belvavan.isInitAlready(activity))
        assertNull(startedBarService())

        // Restores the sample config so the next calls succeed.
        File("stubs/campaignserver/sample/config.json").copyTo(File(folder.root, "config.json"))
        assertEquals(true, enable())
        assertEquals(true to false, sync())

        // A config listing the app's own package among excluded names; sync is expected to report
        // off with no error.
        File(folder.root, "config.json").writeText("""{"managementExcludedPackageNames": ["${app.packageName}"]}""")
        assertEquals(false to false, sync())

        // With no config the expected pair is off together with an error.
        File(folder.root, "config.json").delete()
        assertEquals(false to true, sync())
    }

    @Test
    fun enablingWhileTheServerStillExcludesThePartnerReportsItOff() {
        File(folder.root, "config.json").writeText("""{"managementExcludedPackageNames": ["${app.packageName}"]}""")
        assertEquals(false, enable())
        // now known as excluded: the refresh still excludes it, and the caller hears so
        assertEquals(false, enable())
    }

    @Test
    fun enablingWhileNotificationsAreBlockedRetriesOnceAllowedAndStopsWatchingWithTheScreen() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Notifications blocked before either enable call, so both are expected to report false.
        notifications.setNotificationsEnabled(false)
        val states = mutableListOf<Boolean>()
        val listener = object : OnCampaignEnableChangedListener() {
            override fun onEnableChanged(enable: Boolean) { states.add(enable) }
        }
        Belvavan.setCampaignEnable(activity, true, listener)
        Belvavan.setCampaignEnable(activity, true, listener)
        waitUntil { states.size == 2 }

        notifications.setNotificationsEnabled(true)
        waitUntil { states.size == 3 }
        // The pause and idle give any further report time to arrive, so the list must hold exactly
        // these three entries.
        Thread.sleep(1500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false, false, true), states)

        activity.finish()
        Thread.sleep(1500)
        // After the activity finishes, no thread named after the notification-check ticker may
        // remain.
        assertTrue(Thread.getAllStackTraces().keys.none { it.name == "Ticker-${Belvavan.CHECK_ALLOW_NOTIFICATION_TICKER}" })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun webViewEdgeGlowDrawsAgainAfterItsViewIsReattached() {
        val screen = Robolectric.buildActivity(BelvavanWebviewActivity::class.java,
            Intent(app, BelvavanWebviewActivity::class.java).putExtra("url", "")).setup().get()
        val edge = screen.findViewById<EdgeLightingView>(R.id.progress_edge)
        // Forced visible so there is a glow to draw before the view is detached and added back.
        edge.visibility = View.VISIBLE
        val parent = edge.parent as ViewGroup
        parent.removeView(edge)
        parent.addView(edge)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(View.VISIBLE, edge.visibility)
        // Native graphics mode makes draw write real pixels; createBitmap also throws for a zero
        // width or height, so the view must be laid out.
        val bitmap = Bitmap.createBitmap(edge.width, edge.height, Bitmap.Config.ARGB_8888)
        edge.draw(Canvas(bitmap))
        // Only the top-centre pixel is checked: any alpha above 0 counts as drawn.
        assertTrue(Color.alpha(bitmap.getPixel(edge.width / 2, 0)) > 0)
    }

    @Test
    fun introPopupShowsOnceAndItsButtonEnablesTheBar() {
        assertFalse(Belvavan.isIntroPopupShown(activity))
        val dialog = Belvavan.createIntroPopupBuilder(activity).setTitle("새로운 기능").show()
        assertTrue(dialog.isShowing && Belvavan.isIntroPopupShown(activity))
        assertEquals("새로운 기능", text(dialog.window!!.decorView, R.id.tv_belvavan_intro_title))

        // The positive button is expected to enable the bar, dismiss the dialog and request the
        // bar service.
        dialog.findViewById<View>(R.id.rl_belvavan_intro_positive_button).performClick()
        waitUntil { Belvavan.isCampaignEnable(activity) }
        assertFalse(dialog.isShowing)
        assertTrue(startedBarService() != null)
    }

    @Test
    fun tappingCardsOpensTheirPageWithGaidAndThePageBridgeClosesIt() {
        enable()
        val bar = startedBar()
        val base = "http://127.0.0.1:${server.address.port}"

        // the campaign card opens the web view screen on the campaign's URL
        bar.contentView.apply(app, FrameLayout(app)).findViewById<View>(R.id.rl_campaign).performClick()
        // The activity is built from the intent the click started.
        val campaign = Robolectric.buildActivity(BelvavanWebviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val webview = campaign.findViewById<BelvavanWebview>(R.id.webview)
        assertEquals("https://example.com/campaign/1?gaid=UNKNOWN", shadowOf(webview).lastLoadedUrl)

        val bridge = shadowOf(webview).getJavascriptInterface("Belvavan") as BelvavanJavascript
        assertTrue(bridge.isEnableNotification())
        bridge.close()
        // Runs main-looper tasks due within one second; the close is expected to have finished the
        // screen by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(campaign.isFinishing)

        // the news card goes through the service's landing broadcast; back from news shows the server's page first
        bar.contentIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        val news = Robolectric.buildActivity(BelvavanWebviewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val newsView = news.findViewById<BelvavanWebview>(R.id.webview)
        assertEquals("https://example.com/news/1?gaid=UNKNOWN", shadowOf(newsView).lastLoadedUrl)
        (shadowOf(newsView).getJavascriptInterface("Belvavan") as BelvavanJavascript).close()
        // On the news page, close loads the server's root page instead of finishing the screen.
        assertEquals("$base/?gaid=UNKNOWN", shadowOf(newsView).lastLoadedUrl)
        assertFalse(news.isFinishing)
    }

    @Test
    fun bootReattachesTheBarOnlyWhenEnabled() {
        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(startedBarService())

        enable()
        // Drops the start made by enable, so only a start caused by the boot broadcast is found.
        shadowOf(app).clearStartedServices()
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        val bar = startedBar().bigContentView.apply(app, FrameLayout(app))
        assertEquals("오늘의 인기 뉴스: 가을 단풍 절정", text(bar, R.id.tv_news_title))
    }
}

/*
 * Posts notifications from this app's own package to EdgeLightingService and checks the overlay it
 * shows. The overlay is a pop-up box with title and text, an EdgeLightingView glow, and a heads-up
 * placeholder notification under id 106711. post() registers each notification with the listener's
 * shadow before calling onNotificationPosted, so the service can find and cancel it among its
 * active notifications. The service, content intent and id counter are instance fields, so every
 * test gets its own, and overlays are allowed before each test.
 */
package kim.uno.s8

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import kim.uno.app.util.EdgeConfig
import kim.uno.s8.widget.EdgeLightingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowNotificationListenerService
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationPopupTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val service = Robolectric.buildService(EdgeLightingService::class.java).create().get()
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val content = PendingIntent.getActivity(app, 0, Intent(Intent.ACTION_VIEW, Uri.parse("s8://open")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0)

    /**
     * Incremented on every post, so each notification gets its own id and key, starting at 1.
     */
    private var id = 0

    @Before
    fun overlayAllowed() = ShadowSettings.setCanDrawOverlays(true)

    /** Posts a notification of this app's package to the listener as the system does, [times] times. */
    private fun post(title: String?, text: String?, noisy: Boolean = true, times: Int = 1): StatusBarNotification {
        val builder = Notification.Builder(app).setSmallIcon(R.drawable.ic_transparent).setContentIntent(content)
        title?.let { builder.setContentTitle(it) }
        text?.let { builder.setContentText(it) }
        // DEFAULT_SOUND makes the notification noisy. Without it the notification counts as
        // silent.
        if (noisy) builder.setDefaults(Notification.DEFAULT_SOUND)
        val key = Shadow.extract<ShadowNotificationListenerService>(service).addActiveNotification(app.packageName, ++id, builder.build())
        val sbn = service.activeNotifications.single { it.key == key }
        // The same StatusBarNotification can be delivered more than once to check how duplicates
        // are handled.
        repeat(times) { service.onNotificationPosted(sbn) }
        shadowOf(Looper.getMainLooper()).idle()
        return sbn
    }

    private fun windows(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views

    /**
     * The pop-up box is the one window that is not the glow.
     */
    private fun box() = windows().single { it !is EdgeLightingView }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun noisyNotificationShowsThePopupWithGlowAndHeadsUpPlaceholderThenTapAndEndActOnIt() {
        // the same notification twice at once: the second is dropped, so it does not replace
        // (and so end and cancel) the first pop-up
        val first = post("Hello", "World", times = 2)
        // Two posts but only one glow, so the duplicate added no second pop-up.
        assertEquals(1, windows().count { it is EdgeLightingView })
        assertEquals("Hello", box().text(R.id.tv_toast_text))
        assertEquals("World", box().text(R.id.tv_toast_extra))
        // The source notification stays active while its pop-up shows.
        assertTrue(service.activeNotifications.any { it.key == first.key })
        // The placeholder is read back by its id, and a null lookup means none was posted.
        val placeholder = shadowOf(notificationManager).getNotification(106711)
        assertEquals("Edge Mask_HEADS_UP_PREVENT", placeholder.channelId)
        assertEquals(R.layout.view_heads_up_translucent, placeholder.headsUpContentView.layoutId)

        // a tap sends the notification's content intent; the pop-up ends and cancels its source
        box().performClick()
        // The started activity carries the content intent's data, showing the intent was sent.
        assertEquals(Uri.parse("s8://open"), shadowOf(app).nextStartedActivity.data)
        assertTrue(windows().isEmpty())
        assertTrue(service.activeNotifications.isEmpty())

        // untouched, the pop-up goes when its time is over and cancels its source
        post("Later", "Text")
        // The box and its glow make two windows.
        assertEquals(2, windows().size)
        // Advances the looper clock by 4000 ms without real waiting, which is past the pop-up's
        // lifetime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000))
        assertTrue(windows().isEmpty())
        assertTrue(service.activeNotifications.isEmpty())
    }

    @Test
    fun silentOrEmptyNotificationShowsNothing() {
        // A silent notification and one with no title or text both show no windows and post no
        // placeholder.
        post("Hello", "World", noisy = false)
        post(null, null)
        assertTrue(windows().isEmpty())
        assertNull(shadowOf(notificationManager).getNotification(106711))
    }

    @Test
    fun notificationWithTheScreenOffWakesItWhenWakeupIsOn() {
        val powerManager = app.getSystemService(Context.POWER_SERVICE) as PowerManager
        // With the screen off and "notification_wakeup" unset, no wake lock is taken. After it is
        // turned on, the latest wake lock is held.
        shadowOf(powerManager).setIsInteractive(false)
        post("Hello", "World")
        assertNull(ShadowPowerManager.getLatestWakeLock())
        EdgeConfig.getInstance(app).put("notification_wakeup", true)
        post("Hello", "again")
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun perAppItemForcesItsColoursAndSwitchesOffHeadsUpPrevention() {
        // The item is for this app itself. It turns heads-up prevention off and sets the glow, box
        // and message colours.
        EdgeConfig.getInstance(app).put("app_settings", """{"items":[{"packageName":"${app.packageName}","enable":true,
            "enable_notification_prevent":false,"color1":${Color.GREEN},"box_color":${Color.BLUE},"message_color":${Color.YELLOW}}]}""")
        // The notification is silent yet still shown, because an enabled item exists for this app.
        post("Hello", "World", noisy = false)
        assertEquals(Color.BLUE, (box().background as ColorDrawable).color)
        assertEquals(Color.YELLOW, box().findViewById<TextView>(R.id.tv_toast_text).currentTextColor)
        assertEquals(Color.GREEN, windows().filterIsInstance<EdgeLightingView>().single().shaderColors[0])
        // Prevention is off in the item, so no placeholder is posted.
        assertNull(shadowOf(notificationManager).getNotification(106711))
    }
}

/*
 * Drives the launcher and the main settings screen under Robolectric. It covers the splash
 * hand-off, the mask switch and its overlay permission, the size limits, the permission switches,
 * the animation-speed hint, the colour picker and the affiliate banner. Each check reads the
 * stored value through EdgeConfig as well as the view. The banner test points FirebaseDatabase at
 * a JSON file through a system property and serves the image from a local HTTP server.
 * clearDatabase drops that property after every test, so later tests don't read the file.
 */
package kim.uno.s8

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.database.FirebaseDatabase
import kim.uno.app.util.EdgeConfig
import kim.uno.s8.activity.SplashActivity
import kim.uno.s8.util.settings.SettingsStore
import kim.uno.s8.widget.colorpicker.ColorPickerDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun clearDatabase() {
        // JUnit runs this after every test, including failing ones.
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun mainScreen(): MainActivity {
        // setup runs create, start, resume and visible, and idle then runs any posted work.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    @Test
    fun launcherReachesTheMainScreenAfterTheAdsAnswerNoFill() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        // The splash opens the main screen and finishes itself without waiting for the ads.
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // the ad timeouts that end later start the main screen no second time
        Thread.sleep(6500)
        idle()
        // nextStartedActivity pops each start as it is read, so null means no later start
        // happened.
        assertNull(shadowOf(splash).nextStartedActivity)
        // a first run migrates to settings version 129 with the defaults stored
        assertEquals(129, SettingsStore.getSettingsVersion(app))
        // The fallback 0 would show if nothing were stored, so 3 shows that a default was written.
        assertEquals(3, EdgeConfig.getInstance(app).getInt("edge_lighting_size", 0))
    }

    @Test
    fun maskSwitchNeedsTheOverlayPermission() {
        // With the permission denied, the switch stays off, "enable" stays false, and a toast
        // names the missing permission.
        ShadowSettings.setCanDrawOverlays(false)
        val denied = mainScreen()
        denied.findViewById<SwitchCompat>(R.id.switch_enable).performClick()
        assertFalse(denied.findViewById<SwitchCompat>(R.id.switch_enable).isChecked)
        assertFalse(EdgeConfig.getInstance(app).getBoolean("enable"))
        // The toast is posted, so idle runs before it is read.
        idle()
        assertEquals(app.getString(R.string.required_permission_default), ShadowToast.getTextOfLatestToast())

        ShadowSettings.setCanDrawOverlays(true)
        val granted = mainScreen()
        // Drains the service starts recorded while the screen was set up, so the check below sees
        // only the start the switch causes.
        while (shadowOf(app).nextStartedService != null) Unit
        granted.findViewById<SwitchCompat>(R.id.switch_enable).performClick()
        assertTrue(EdgeConfig.getInstance(app).getBoolean("enable"))
        // Turning the mask on starts EdgeService.
        assertEquals(EdgeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun sizeFieldsRefuseValuesOverTheirLimits() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = mainScreen()
        // A valid value is stored at once, with no idle needed.
        activity.findViewById<EditText>(R.id.et_size).setText("40")
        assertEquals(40, EdgeConfig.getInstance(app).getInt("size", 10))
        // 150 is over the mask size limit, so the stored 40 stays and a limit toast shows.
        activity.findViewById<EditText>(R.id.et_size).setText("150")
        idle()
        assertEquals(40, EdgeConfig.getInstance(app).getInt("size", 10))
        assertEquals(app.getString(R.string.mask_size_limit), ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.et_edge_lighting_size).setText("20")
        // 20 was kept and 25 is refused, so this field's limit falls between those two values.
        activity.findViewById<EditText>(R.id.et_edge_lighting_size).setText("25")
        idle()
        assertEquals(20, EdgeConfig.getInstance(app).getInt("edge_lighting_size", 3))
        assertEquals(app.getString(R.string.edge_lighting_size_limit), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun permissionSwitchesOpenTheSystemSettingsScreens() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = mainScreen()
        activity.findViewById<SwitchCompat>(R.id.switch_permission).performClick()
        // With overlays not allowed, the first switch opens the overlay permission settings.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)

        ShadowSettings.setCanDrawOverlays(true)
        // With overlays allowed, the notification switch opens the notification listener settings.
        activity.findViewById<SwitchCompat>(R.id.switch_notification_permission).performClick()
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun animationSpeedHintShowsOnlyWithDeveloperSettings() {
        val hint = mainScreen().findViewById<View>(R.id.ll_check_your_system_animation_duration)
        // The hint is hidden while developer settings are off.
        assertEquals(View.GONE, hint.visibility)

        // Both settings are written before a new screen is built, because they are read when it
        // starts.
        Settings.Secure.putInt(app.contentResolver, "development_settings_enabled", 1)
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0.5f)
        val activity = mainScreen()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_check_your_system_animation_duration).visibility)
        // An animator scale of 0.5 is shown as "x0.5".
        assertEquals("x0.5", activity.findViewById<TextView>(R.id.tv_animator_speed).text.toString())
    }

    @Test
    fun colourPickedInTheDialogIsStoredAndShownOnItsSwatch() {
        val activity = mainScreen()
        val swatch = activity.findViewById<View>(R.id.v_edge_lighting)
        swatch.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ColorPickerDialog
        assertTrue(dialog.isShowing)
        // Typing the hex and clicking the new-colour view closes the dialog, stores the colour and
        // paints the swatch in one step.
        dialog.findViewById<EditText>(R.id.et_hex).setText("#FF00C853")
        dialog.findViewById<View>(R.id.v_new_color).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(0xFF00C853.toInt(), EdgeConfig.getInstance(app).getInt("edge_lighting_color", 0))
        assertEquals(0xFF00C853.toInt(), (swatch.background as ColorDrawable).color)
    }

    /** The banner's visibility once the database and the image have answered; it starts as given. */
    private fun bannerFor(url: String, image: String, startsVisible: Boolean): Int {
        // Each call gets a fresh temp file, so it sees only its own ad entry.
        val database = File.createTempFile("database", ".json")
        database.writeText("""{"ad": {"url": "$url", "image": "$image"}}""")
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, database.path)
        // Only create runs before the banner's visibility is forced, so the starting value is in
        // place before the data and the image arrive.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        val banner = controller.get().findViewById<View>(R.id.card_top_banner)
        banner.visibility = if (startsVisible) View.VISIBLE else View.GONE
        controller.start().resume().visible()
        // Glide decodes on its own threads and answers on the main one.
        val until = System.currentTimeMillis() + 10_000
        // When startsVisible is true the loop is skipped, and the final idle alone must hide the
        // banner. Otherwise it waits up to 10 seconds for the banner to appear.
        while (banner.visibility != View.VISIBLE && System.currentTimeMillis() < until && !startsVisible) {
            Thread.sleep(20)
            idle()
        }
        idle()
        return banner.visibility
    }

    @Test
    fun affiliateBannerShowsForBothFieldsAndHidesForAnEmptyOne() {
        val png = ByteArrayOutputStream()
        // A 90×20 yellow PNG, served in full for every request to /banner.png.
        Bitmap.createBitmap(90, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.YELLOW) }
            .compress(Bitmap.CompressFormat.PNG, 100, png)
        // Port 0 lets the system pick a free port, which is read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/banner.png") { exchange ->
            exchange.sendResponseHeaders(200, png.size().toLong())
            exchange.responseBody.use { it.write(png.toByteArray()) }
        }
        server.start()
        try {
            val image = "http://127.0.0.1:${server.address.port}/banner.png"
            assertEquals(View.VISIBLE, bannerFor("https://example.org/", image, startsVisible = false))
            // An empty url with a working image still leaves the banner hidden, even though it was
            // forced visible.
            assertEquals(View.GONE, bannerFor("", image, startsVisible = true))
        } finally {
            // Stops in finally with no delay, so a failed assertion doesn't leave the port bound.
            server.stop(0)
        }
    }
}

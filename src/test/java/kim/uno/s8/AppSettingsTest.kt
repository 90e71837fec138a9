/*
 * Checks the per-app settings screen under Robolectric. It covers the rows for installed apps, the
 * enable switch and colour picker writing per-app items, a stored colour driving the edge-lighting
 * pop-up, and the clear button. screen() installs an extra package and waits for the list to load.
 * row() finds a row by its package text among the children currently laid out. Results are read
 * back through PermissionHelper.getAppSettings and EdgeConfig's "app_settings", so each assertion
 * checks what was stored and not only the view.
 */
package kim.uno.s8

import android.app.Application
import android.app.Notification
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import kim.uno.app.util.EdgeConfig
import kim.uno.app.util.PermissionHelper
import kim.uno.s8.ui.BaseRecyclerView
import kim.uno.s8.widget.EdgeLightingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNotificationListenerService
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Runs the pending main-looper tasks. It is called after clicks whose effects are posted
     * rather than applied at once.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The row showing [packageName] in the screen's list. */
    private fun BaseRecyclerView.row(packageName: String): View = (0 until childCount).map { getChildAt(it) }
        .single { it.findViewById<TextView>(R.id.tv_package).text == packageName }

    /** Starts the screen as MainActivity does, with one more app installed, and waits for its list. */
    private fun screen(): ForceAppSelectionActivity {
        // The second package gives the list a row besides the app's own. It must be installed
        // before the activity starts reading apps.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.chat"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.chat"; nonLocalizedLabel = "Chat" }
        })
        val activity = Robolectric.buildActivity(ForceAppSelectionActivity::class.java,
            Intent(app, ForceAppSelectionActivity::class.java)).setup().get()
        val progress = activity.findViewById<View>(R.id.rl_progress)
        // the apps are read off the main thread, with the progress view up until they are listed
        repeat(500) { if (progress.visibility == View.VISIBLE) { Thread.sleep(10); idle() } }
        // Fails if the list did not fill within 500 rounds of 10 ms, about five seconds.
        assertEquals(View.GONE, progress.visibility)
        return activity
    }

    @Test
    fun appOverrideWithPickedColourDrivesThePopupAndClearEmptiesIt() {
        val activity = screen()
        val list = activity.findViewById<BaseRecyclerView>(R.id.recycler_view)
        // The row's name comes from nonLocalizedLabel, because the installed package has no label
        // resource.
        assertEquals("Chat", list.row("com.example.chat").findViewById<TextView>(R.id.tv_name).text)
        // Only checks that the app's own row exists; single() throws if it is missing.
        list.row(app.packageName)

        // The switch is clicked before the swatch on the same row. The check below expects exactly
        // one stored item, so both steps write to the same entry.
        list.row("com.example.chat").findViewById<View>(R.id.switch_enable).performClick()
        idle()
        list.row("com.example.chat").findViewById<View>(R.id.v_color1).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // The hex field takes an ARGB string, and clicking the new-colour view applies it.
        picker.findViewById<EditText>(R.id.et_hex).setText("#FF123456")
        picker.findViewById<View>(R.id.v_new_color).performClick()
        idle()
        // 0xFF123456 is a Long literal in Kotlin, so toInt() turns it into the signed ARGB int
        // that the item holds.
        assertEquals(0xFF123456.toInt(), PermissionHelper.getAppSettings(app).single().color1)

        // a silent notification of that app now shows the pop-up, glowing in the picked colour
        ShadowSettings.setCanDrawOverlays(true)
        // This is a separate service instance. It reads the same stored settings, so the item
        // written by the screen applies to it.
        val service = Robolectric.buildService(EdgeLightingService::class.java).create().get()
        val notification = Notification.Builder(app).setSmallIcon(R.drawable.ic_transparent)
            .setContentTitle("Hi").setContentText("there").build()
        // Registers the notification as active under the chat package, so the listener sees it as
        // coming from that app.
        val key = Shadow.extract<ShadowNotificationListenerService>(service).addActiveNotification("com.example.chat", 1, notification)
        // Looks up the StatusBarNotification by key, so the service gets the exact object the
        // shadow built.
        service.onNotificationPosted(service.activeNotifications.single { it.key == key })
        idle()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
        // filterIsInstance picks out the glow view among the overlay windows, which also hold the
        // pop-up box.
        assertEquals(0xFF123456.toInt(), windows.filterIsInstance<EdgeLightingView>().single().shaderColors[0])

        // Clearing asks for confirmation, and the positive button confirms it.
        activity.findViewById<View>(R.id.tv_init).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming stores an empty string under "app_settings" and finishes the screen.
        assertEquals("", EdgeConfig.getInstance(app).getString("app_settings"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedItemsShowOnTheirRowsAndStayWhenAnotherAppChanges() {
        // Seeds one enabled item as JSON before the screen starts, so it is read when the list is
        // built.
        EdgeConfig.getInstance(app).put("app_settings", """{"items":[{"packageName":"${app.packageName}","enable":true,"color1":${Color.GREEN}}]}""")
        val list = screen().findViewById<BaseRecyclerView>(R.id.recycler_view)
        val own = list.row(app.packageName)
        assertTrue(own.findViewById<SwitchCompat>(R.id.switch_enable).isChecked)
        assertEquals(Color.GREEN, (own.findViewById<View>(R.id.v_color1).background as ColorDrawable).color)
        // A row with no enabled item keeps its options hidden.
        assertEquals(View.GONE, list.row("com.example.chat").findViewById<View>(R.id.ll_options).visibility)

        // Enabling another app's row shows its options and adds an item for it.
        list.row("com.example.chat").findViewById<View>(R.id.switch_enable).performClick()
        idle()
        assertEquals(View.VISIBLE, list.row("com.example.chat").findViewById<View>(R.id.ll_options).visibility)
        // associateBy keys the items by package. getValue throws if either one is missing, so this
        // also shows the seeded item survived the change.
        val stored = PermissionHelper.getAppSettings(app).associateBy { it.packageName }
        assertEquals(Color.GREEN, stored.getValue(app.packageName).color1)
        assertTrue(stored.getValue("com.example.chat").enable)
    }
}

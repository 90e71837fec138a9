/*
 * Checks EdgeService and its boot receiver. With "enable" on, the service adds one overlay window
 * whose first child is an EdgeMaskView drawn in the stored size and colour. With it off, the
 * service stops itself and adds nothing. drawnMask writes the config, starts the service as the
 * system would, renders the mask into a bitmap, then destroys the service so the next call starts
 * fresh. NATIVE graphics mode makes the drawing produce real pixels that can be checked.
 */
package kim.uno.s8

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import kim.uno.app.util.EdgeConfig
import kim.uno.s8.widget.EdgeMaskView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EdgeMaskTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Starts EdgeService as the system does and draws the mask view it put in the overlay window. */
    private fun drawnMask(size: Int, color: Int, reattach: Boolean = false): Bitmap {
        // The config is written before the service starts, so it is in place when the service
        // reads it.
        EdgeConfig.getInstance(app).put("enable", true)
        EdgeConfig.getInstance(app).put("size", size)
        EdgeConfig.getInstance(app).put("color", color)
        // create followed by startCommand follows the system's call order, with flags 0 and
        // startId 1.
        val controller = Robolectric.buildService(EdgeService::class.java).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // single() needs exactly one window. A second drawnMask call in the same test passes this
        // only because the earlier service was destroyed.
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.single() as ViewGroup
        val mask = overlay.getChildAt(0) as EdgeMaskView
        // A zero-size view draws nothing, and createBitmap rejects a zero width or height.
        assertTrue(mask.width > 0 && mask.height > 0)
        if (reattach) {
            // Removing the mask and adding it back at index 0 detaches and reattaches it while
            // keeping it the first child.
            overlay.removeView(mask)
            overlay.addView(mask, 0)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val bitmap = Bitmap.createBitmap(mask.width, mask.height, Bitmap.Config.ARGB_8888)
        mask.draw(Canvas(bitmap))
        controller.destroy()
        return bitmap
    }

    /**
     * Counts the non-transparent pixels in the top-left 60×60 block, so the result lies between 0
     * and 3600.
     */
    private fun coveredInCorner(bitmap: Bitmap) =
        (0 until 60).sumOf { x -> (0 until 60).count { y -> Color.alpha(bitmap.getPixel(x, y)) > 0 } }

    @Test
    fun enabledServiceShowsTheMaskInTheStoredSizeAndColor() {
        val small = drawnMask(10, Color.RED)
        assertEquals(Color.RED, small.getPixel(0, 0))
        assertEquals(Color.RED, small.getPixel(small.width - 1, small.height - 1))
        // The centre stays fully transparent, so the mask paints only near the edges.
        assertEquals(0, Color.alpha(small.getPixel(small.width / 2, small.height / 2)))

        val large = drawnMask(40, Color.BLUE)
        assertEquals(Color.BLUE, large.getPixel(0, 0))
        // A size of 40 must cover more of the corner block than a size of 10.
        assertTrue(coveredInCorner(large) > coveredInCorner(small))
    }

    @Test
    fun maskDrawsAgainAfterItsViewIsReattached() {
        assertEquals(Color.RED, drawnMask(10, Color.RED, reattach = true).getPixel(0, 0))
    }

    @Test
    fun disabledServiceStopsItselfAndAddsNoWindow() {
        EdgeConfig.getInstance(app).put("enable", false)
        val service = Robolectric.buildService(EdgeService::class.java).create().startCommand(0, 1).get()
        // With "enable" false, the service stops itself during startCommand.
        assertTrue(shadowOf(service).isStoppedBySelf)
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.isEmpty())
    }

    @Test
    fun bootReceiverStartsTheServiceOnlyForItsActions() {
        // SCREEN_ON starts no service, so nothing is recorded.
        app.sendBroadcast(Intent("android.intent.action.SCREEN_ON").setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedService pops the recorded start, and BOOT_COMPLETED starts EdgeService.
        assertEquals(EdgeService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}

package kim.uno.s8

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): runs the app in Robolectric as a user starts it, from the launcher
 * to the screen it opens, or the activity named by -Dstart.activity; saves a PNG of its window to
 * target/start/ and prints the texts shown. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    /**
     * idleFor runs the tasks already queued on the paused main looper, and also those due within
     * one second of its clock. This lets short delays posted while starting an activity finish.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val named = System.getProperty("start.activity")
        // Without -Dstart.activity, the MAIN/LAUNCHER intent, limited to this package, resolves to
        // the app's launcher activity, as a home screen would start it.
        val intent = if (named.isNullOrEmpty()) {
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        } else {
            Intent().setClassName(app, named)
        }
        var activity = launch(intent)
        if (named.isNullOrEmpty()) {
            // The launcher screen hands on to the screen it opens.
            shadowOf(activity).nextStartedActivity?.let { activity = launch(it) }
        }
        val root = activity.window.decorView
        // createBitmap throws when the width or height is 0, so the decor view must already be
        // laid out when this runs.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start/${activity.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.name}  (screenshot: ${png.path})")
        printTexts(root)
    }

    private fun launch(intent: Intent): Activity {
        val component = intent.component
            ?: RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(intent, 0).first().activityInfo
                .let { android.content.ComponentName(it.packageName, it.name) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent.setComponent(component)).setup().get()
        idle()
        return activity
    }

    private fun printTexts(view: View) {
        // A hidden or gone group returns before recursing, so none of its children's texts print
        // either.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

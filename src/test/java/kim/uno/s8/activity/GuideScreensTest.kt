/*
 * Checks the guide screens, which show their pages in a recycler. Each page's text and image must
 * match the string and drawable id lists the activity itself gives for the running Android
 * version. pages() binds every position into a fresh holder, so off-screen pages are checked too.
 * It also compares the first page with the one actually drawn. The last test puts a counting
 * PagerAdapter on MainActivity's pager to see that resume notifies it once.
 */
package kim.uno.s8.activity

import android.app.Application
import android.content.Intent
import android.database.DataSetObserver
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import kim.uno.s8.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuideScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * setClass points the given intent at the type while keeping any extras the caller put on it.
     */
    private fun <T : BaseActivity> start(type: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    /** Each page's text and image, bound as the recycler binds them; the first page must be on screen. */
    private fun pages(activity: BaseActivity): List<Pair<String, Int>> {
        val view = activity.recycler_view
        // The first laid-out child shows the text the user sees.
        val shown = (view.getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.tv_guide).text.toString()
        return (0 until view.adapter.itemCount).map { position ->
            val page = view.adapter.createViewHolder(view, 0).also { view.adapter.bindViewHolder(it, position) }.itemView
            val image = page.findViewById<ImageView>(R.id.iv_guide).drawable
            // createdFromResId gives the drawable's resource id, so it can be compared with the id
            // lists.
            page.findViewById<TextView>(R.id.tv_guide).text.toString() to shadowOf(image).createdFromResId
        }.also { assertEquals(it.first().first, shown) }
    }

    /**
     * Resolves each string id to its text and pairs it with the drawable id at the same index.
     */
    private fun expected(texts: List<Int>, drawables: List<Int>) = texts.map(app::getString).zip(drawables)

    @Test
    fun notWorkingAndAlertDuplicateShowEveryPageOnThisVersion() {
        val notWorking = start(NotWorkingActivity::class.java)
        assertEquals(expected(notWorking.getDescriptionIds(), notWorking.getDrawableIds()), pages(notWorking))
        val duplicate = start(AlertDuplicateActivity::class.java)
        assertEquals(expected(duplicate.getDescriptionIds(), duplicate.getDrawableIds()), pages(duplicate))
    }

    @Test
    fun howToRemoveShowsTheFirstStepThenThisVersionsBlock() {
        val full = start(HowToRemoveActivity::class.java)
        // With no extras the pages are step 1 then this version's block, and the title is the
        // heads-up one.
        assertEquals(expected(full.getTextsStep1() + full.getTextsPie(), full.getDrawablesStep1() + full.getDrawablesPie()), pages(full))
        assertEquals(app.getString(R.string.heads_up_issue_title), full.tv_title.text.toString())

        // The skip extra gives the two-page step; a title that is no string keeps the layout's title.
        val skip = start(HowToRemoveActivity::class.java, Intent().putExtra("isAppSelectGuideSkip", true).putExtra("title", 1))
        // The skip extra switches to step 2's pages. A non-string "title" extra leaves the
        // layout's own title.
        assertEquals(expected(skip.getTextsStep2() + skip.getTextsPie(), skip.getDrawablesStep2() + skip.getDrawablesPie()), pages(skip))
        assertEquals(app.getString(R.string.how_to_remove_title), skip.tv_title.text.toString())
    }

    @Test
    fun newerMainShellRebindsItsPagerOnResume() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // viewPager.value must be the layout's own pager before the counting adapter is set on it.
        val pager = controller.get().viewPager.value
        assertSame(pager, controller.get().findViewById<View>(R.id.view_pager))
        var changes = 0
        // An empty adapter whose observer counts data-set changes.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 0
            override fun isViewFromObject(view: View, item: Any) = view === item
        }.apply { registerDataSetObserver(object : DataSetObserver() { override fun onChanged() { changes++ } }) }
        // A data-set observer's onChanged runs on notifyDataSetChanged, so one count means the
        // pause and resume notified it exactly once.
        controller.pause().resume()
        assertEquals(1, changes)
    }
}

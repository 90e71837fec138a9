/*
 * Builds a horizontally paged removal guide whose pages come in two runs: a fixed run of steps,
 * then a run chosen by the device's Android version. The adapter is given this activity and reads
 * every text and drawable list through the public getters. It also reads the skip flag that
 * decides which step list applies. onCreate reads the intent extras, installs the adapter, then
 * adds one placeholder per page.
 */
package kim.uno.s8.activity

import android.os.Build
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import kim.uno.s8.R
import kim.uno.s8.widget.recyclerview.PlaceholderItem
import kim.uno.s8.widget.recyclerview.ScrollNormalizeLinearLayoutManager

class HowToRemoveActivity : BaseActivity() {

    private val textsStep1 = arrayListOf(
            R.string.how_to_remove_it_1,
            R.string.how_to_remove_it_2,
            R.string.how_to_remove_it_3,
            R.string.how_to_remove_it_4
    )
    private val drawablesStep1 = arrayListOf(
            R.drawable.how_to_remove_1,
            R.drawable.how_to_remove_2,
            R.drawable.how_to_remove_3,
            R.drawable.how_to_remove_4
    )
    private val textsStep2 = arrayListOf(
            R.string.how_to_remove_it_3,
            R.string.how_to_remove_it_4
    )
    private val drawablesStep2 = arrayListOf(
            R.drawable.how_to_remove_3,
            R.drawable.how_to_remove_4
    )
    private val textsUnder = arrayListOf(R.string.how_to_remove_it_5_under)
    private val drawablesUnder = arrayListOf(R.drawable.how_to_remove_5_under)
    private val textsNougat = arrayListOf(R.string.how_to_remove_it_5_nougat)
    private val drawablesNougat = arrayListOf(R.drawable.how_to_remove_5_nougat)
    private val textsOreo = arrayListOf(
            R.string.how_to_remove_it_5_oreo_1,
            R.string.how_to_remove_it_5_oreo_2_1,
            R.string.how_to_remove_it_5_oreo_2_2
    )
    private val drawablesOreo = arrayListOf(
            R.drawable.how_to_remove_5_oreo_1,
            R.drawable.how_to_remove_5_oreo_2_1,
            R.drawable.how_to_remove_5_oreo_2_2
    )
    private val textsPie = arrayListOf(
            R.string.how_to_remove_it_5_pie_1,
            R.string.how_to_remove_it_5_pie_2_1,
            R.string.how_to_remove_it_5_pie_2_2
    )
    private val drawablesPie = arrayListOf(
            R.drawable.how_to_remove_5_pie_1,
            R.drawable.how_to_remove_5_pie_2_1,
            R.drawable.how_to_remove_5_pie_2_2
    )
    /**
     * When true, the first run has the two pages of drawablesStep2 instead of the four of
     * drawablesStep1.
     */
    private var appSelectGuideSkip = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_how_to_remove)

        // This must be read before populateItems, which sizes the first run from this flag; a
        // missing extra counts as false.
        appSelectGuideSkip = intent.getBooleanExtra("isAppSelectGuideSkip", false)

        setupRecyclerView()
        populateItems()
    }

    private fun populateItems() {
        repeat(times = if (!appSelectGuideSkip) drawablesStep1.size else drawablesStep2.size) {
            recycler_view.adapter.add(PlaceholderItem())
        }
        // The version checks run from newest down, so a Pie device takes the first branch rather
        // than the Oreo one. For example, on Oreo without the skip flag, 4 step pages plus 3 Oreo
        // pages give 7 placeholders. With the flag on Nougat, 2 plus 1 give 3.
        val count = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> textsPie.size
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> textsOreo.size
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> textsNougat.size
            else -> textsUnder.size
        }
        repeat(times = count) {
            recycler_view.adapter.add(PlaceholderItem())
        }
        recycler_view.adapter.notifyDataSetChanged()
    }

    private fun setupRecyclerView() {
        // Any failure while setting the title is swallowed, so the guide still loads. With no
        // title extra, the heads-up issue title is shown.
        try {
            tv_title.setText(intent.getIntExtra("title", R.string.heads_up_issue_title))
        } catch (ignored: Throwable) {}
        recycler_view.layoutManager = ScrollNormalizeLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_view.adapter = HowToRemoveAdapter(this)
    }

    /**
     * Each texts list has the same length as its matching drawables list. populateItems counts the
     * first run from a drawables list and the second run from a texts list.
     */
    fun getDrawablesStep1() = drawablesStep1
    fun getTextsStep1() = textsStep1
    fun getDrawablesStep2() = drawablesStep2
    fun getTextsStep2() = textsStep2
    fun getDrawablesUnder() = drawablesUnder
    fun getTextsUnder() = textsUnder
    fun getDrawablesNougat() = drawablesNougat
    fun getTextsNougat() = textsNougat
    fun getDrawablesOreo() = drawablesOreo
    fun getTextsOreo() = textsOreo
    fun getDrawablesPie() = drawablesPie
    fun getTextsPie() = textsPie
    fun isAppSelectGuideSkip() = appSelectGuideSkip

}

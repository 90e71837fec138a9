package kim.uno.s8.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import kim.uno.s8.R
import kim.uno.s8.ui.BaseRecyclerView

/**
 * The screens' base. It sets a layout holding one ViewPager, which viewPager looks up when first
 * used; a screen may set its own layout instead. recycler_view and tv_title are the guide screens'
 * views, looked up in the layout they set.
 */
open class BaseActivity : AppCompatActivity() {

    open val viewPager: Lazy<ViewPager> = lazy { findViewById<ViewPager>(R.id.view_pager) }

    val recycler_view: BaseRecyclerView get() = findViewById(R.id.recycler_view)

    val tv_title: TextView get() = findViewById(R.id.tv_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
    }
}

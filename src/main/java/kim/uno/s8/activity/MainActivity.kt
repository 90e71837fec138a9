/*
 * Each resume notifies the pager's adapter, if present, that data changed.
 */
package kim.uno.s8.activity


class MainActivity : BaseActivity() {

    override fun onResume() {
        super.onResume()
        viewPager.value.adapter?.notifyDataSetChanged()
    }
}

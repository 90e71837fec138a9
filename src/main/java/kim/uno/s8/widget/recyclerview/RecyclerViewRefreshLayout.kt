/*
 * Turns a header view and a BaseRecyclerView child into a pull-to-refresh layout.
 * dispatchTouchEvent waits for a downward move while the list is at its top. It then drags the
 * header and list down together and updates the header's TextView from waitingText. On release, a
 * fully revealed header starts refreshing through setRefresh and notifies refreshListener;
 * otherwise both slide back. pulling, refreshing and lastY are shared by the touch handler and the
 * slide animators. resetAnimators clears them before each new slide, and while refreshing every
 * touch event is consumed.
 */
package kim.uno.s8.widget.recyclerview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

class RecyclerViewRefreshLayout : RelativeLayout {
    /**
     * True from the move that starts a drag until resetAnimators runs; while set, moves drag the
     * header instead of reaching the children.
     */
    private var pulling = false
    /**
     * Changed only by setRefresh; while true, dispatchTouchEvent consumes every event.
     */
    private var refreshing = false
    /**
     * Texts shown during a drag; updateWaitingText picks one by how much of the header is visible,
     * and the last one appears only once the header is fully down.
     */
    var waitingText = arrayOf("Ещё",
            "Ещё.",
            "Ещё..",
            "Ещё.. ",
            "Ещё.. Ещё",
            "Ещё.. Ещё.",
            "Ещё.. Ещё..",
            "Ещё.. Ещё..!",
            "Ещё.. Ещё..! ",
            "Ещё.. Ещё..! Сейчас!!"
    )
    /**
     * Texts shown while refreshing, starting at index 0; showLoadingText reads
     * loadingText[position], so any position passed to it must be inside this array.
     */
    var loadingText = arrayOf(
            "Загрузка",
            "Загрузка .",
            "Загрузка . .",
            "Загрузка . . .",
            "Загрузка . . . .",
            "Загрузка . . . . .",
            "Загрузка . . . . . .",
            "Загрузка . . . . . . .",
            "Загрузка . . . . . . . .",
            "Загрузка . . . . . . . . ."
    )

    /**
     * Y of the previous move sample; -1f means no sample yet, so a gesture's first move only
     * records its position.
     */
    private var lastY = -1f
    /**
     * Cleared by init(); while false, animateHide starts no slide.
     */
    private var initialized = false
    private var pendingRefresh = false

    var refreshListener: OnRefreshListener? = null
    /**
     * The running header and list slide, kept so resetAnimators can cancel it before the next one
     * starts.
     */
    private var returnAnimator: AnimatorSet? = null
    private var textAnimator: AnimatorSet? = null

    /**
     * Scales downward finger travel while pulling: a 10 px downward move with 0.7 shifts header
     * and list by 7 px, while upward moves apply unscaled.
     */
    var tension = 0.7f

    /**
     * Every constructor runs init(); if no children are attached yet, getTargetView returns null
     * and init changes nothing.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }


//--------------------------------------------------------------
//
//      p u b l i c     l o c a l
//
    fun getTargetView(): View? {
        // The header is the first child that is not a BaseRecyclerView, and only when there are at
        // least two children; otherwise this returns null.
        var target: View? = null
        if (childCount > 1) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child !is BaseRecyclerView) {
                    target = child
                    break
                }
            }
        }
        return target
    }

    /**
     * Returns the first BaseRecyclerView child and throws NullPointerException when there is none,
     * so drags and slides need one present.
     */
    fun getRecyclerView(): BaseRecyclerView {
        if (childCount > 0) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child is BaseRecyclerView)
                    return child
            }
        }
        throw NullPointerException()
    }

    fun isRefreshing(): Boolean {
        return refreshing
    }

    /**
     * Starts or ends refreshing without calling refreshListener: true slides the header fully down
     * and starts the loading text at index 0, false slides it back.
     */
    fun setRefresh(refreshing: Boolean) {
        this.refreshing = refreshing
        if (refreshing) {
            animateShow()
            showLoadingText(0)
        } else {
            animateHide()
        }
    }


//--------------------------------------------------------------
//
//      p r i v a t e   l o c a l
//
    private fun showLoadingText(position: Int) {
        // Works only when the header is a ViewGroup with a direct TextView child; otherwise no
        // text is set and no timer starts.
        val target = getTargetView()

        if (target is ViewGroup) {
            val txt = findTextView(target)
            if (txt != null) {
                txt.text = loadingText[position]

                // A 500 ms 0-to-1 animator serves as a timer, with a TextAnimationListener that
                // holds this layout and the current position.
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                        ValueAnimator.ofInt(0, 1).setDuration(500)
                )
                animatorSet.addListener(TextAnimationListener(this, position))
                animatorSet.start()
                this.textAnimator = animatorSet
            }
        }
    }

    interface OnRefreshListener {
        fun onRefresh()
    }

    /**
     * Searches direct children only and returns the first TextView, or null; nested TextViews are
     * not found.
     */
    private fun findTextView(root: ViewGroup): TextView? {
        if (root.childCount > 0) {
            for (i in 0 until root.childCount) {
                val child = root.getChildAt(i)
                if (child is TextView)
                    return child
            }
        }
        return null
    }

    private fun resetAnimators() {
        // Clearing pulling and lastY here ends any drag, so every show or hide also stops touch
        // tracking.
        pulling = false
        lastY = -1f

        // Listeners are removed first because AnimatorSet.cancel still dispatches end callbacks,
        // which would let an old listener run after a new slide has begun.
        if (returnAnimator != null) {
            returnAnimator!!.removeAllListeners()
            returnAnimator!!.cancel()
            returnAnimator = null
        }

        if (textAnimator != null) {
            textAnimator!!.removeAllListeners()
            textAnimator!!.cancel()
            textAnimator = null
        }
    }

    private fun animateHide() {
        resetAnimators()

        val animatorSet = AnimatorSet()
        val target = getTargetView()
        if (target != null) {
            // Before initialization only pendingRefresh is set; the animators were already
            // cancelled above, so the header stays where it is.
            if (!initialized) {
                pendingRefresh = true
                return
            }

            val scroll = getRecyclerView()

            // The header slides to minus its layout height and the list back to 0, both over 500
            // ms with deceleration so they move in step.
            val animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.translationY, -target.layoutParams.height.toFloat()).setDuration(500)
            animator.interpolator = DecelerateInterpolator()
            val animator1 = ObjectAnimator.ofFloat(scroll, View.TRANSLATION_Y, scroll.translationY, 0f).setDuration(500)
            animator1.interpolator = DecelerateInterpolator()


            animatorSet.playTogether(
                    animator,
                    animator1
            )
            animatorSet.addListener(HideEndListener(scroll, this, target))
            animatorSet.start()
            this.returnAnimator = animatorSet
        }
    }

    private fun animateShow() {
        resetAnimators()

        val animatorSet = AnimatorSet()
        val target = getTargetView()
        if (target != null) {
            val scroll = getRecyclerView()

            // Mirrors animateHide: the header goes to 0 and the list down by the header's layout
            // height, with no end listener and no initialization check.
            val animator = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, target.translationY, 0f).setDuration(500)
            animator.interpolator = DecelerateInterpolator()
            val animator1 = ObjectAnimator.ofFloat(scroll, View.TRANSLATION_Y, scroll.translationY, target.layoutParams.height.toFloat()).setDuration(500)
            animator1.interpolator = DecelerateInterpolator()

            animatorSet.playTogether(
                    animator,
                    animator1
            )
            animatorSet.start()
            this.returnAnimator = animatorSet
        }
    }

    private fun init() {
        // Resets initialized, sets the header height to WRAP_CONTENT and posts InitRunnable on the
        // header 100 ms later; with no header nothing is posted.
        initialized = false
        val target = getTargetView()
        target?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        target?.postDelayed(InitRunnable(this), 100)
    }

    private fun updateWaitingText() {
        val target = getTargetView()
        if (target != null) {
            var index = 0
            if (target.translationY < 0) {
                // pick the text step from how far the header has been pulled down
                val part = target.layoutParams.height.toFloat()
                // With height 200 and 10 texts each step is 20; a header at -100 shows 100 px,
                // passes the checks for i = 2 to 5 and breaks at i = 6, giving index 4, and at i =
                // size the check always breaks, so a partial pull never goes past size - 2.
                val sizePart = part / waitingText.size
                for (i in 2..(waitingText.size + 1)) {
                    val controlledPart = part - Math.abs(target.translationY)
                    if (controlledPart < i * sizePart)
                        break
                    index++
                }
            } else {
                index = waitingText.size - 1
            }

            if (target is ViewGroup) {
                val txt = findTextView(target)
                txt?.text = waitingText[index]
            }
        }
    }


//--------------------------------------------------------------
//
//      o v e r r i d e
//

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Nothing reaches the children during a refresh.
        if (isRefreshing()) return true
        when (ev?.action) {

            // A new gesture measures its pull from its own first move, not the last gesture's end.
            MotionEvent.ACTION_DOWN -> lastY = -1f

            MotionEvent.ACTION_MOVE -> {
                if (!refreshing && !pulling) {
                    if (lastY != -1f) {
                        // A pull starts only when one move lands more than 7 px below the previous
                        // one and the list cannot scroll further up.
                        if (ev!!.y - lastY > 7) {
                            val scroll = getRecyclerView()
                            if (!scroll.canScrollVertically(-1)) {
                                pulling = true
                            }
                        }
                    }
                    lastY = ev!!.y
                } else if (pulling) {
                    val target = getTargetView()
                    if (target != null) {
                        val y = ev!!.y
                        // Dragging goes on while the header is above its hidden position or the
                        // finger moves down; an upward move with the header fully hidden calls
                        // animateHide, which clears pulling, so this and later moves reach the
                        // children.
                        if (target.translationY.toInt() > -target.layoutParams.height || lastY < y) {
                            var translateBy = if (lastY < y) {
                                (y - lastY) * tension
                            } else {
                                y - lastY
                            }
                            // The header stops at -height and the list at 0, so an upward move
                            // that overshoots is clipped; returning true keeps the list itself
                            // from scrolling.
                            target.translationY = Math.max(-target.layoutParams.height.toFloat(), target.translationY + translateBy)
                            updateWaitingText()
                            val scroll = getRecyclerView()
                            scroll.translationY = Math.max(0f, scroll.translationY + translateBy)
                            lastY = y
                            return true
                        } else {
                            animateHide()
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                if (pulling) {
                    val target = getTargetView()
                    // Refresh starts only if the header reached translationY 0 or more, with a
                    // missing header counting as -1; refreshListener is called only for such a
                    // completed pull.
                    setRefresh(target?.translationY ?: -1f >= 0)
                    if (refreshing) refreshListener?.onRefresh()
                    return true
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Any layout with a positive size reruns init, which clears initialized and posts
        // InitRunnable again.
        if (w > 0 && h > 0)
            init()
    }

    override fun dispatchWindowVisibilityChanged(visibility: Int) {
        super.dispatchWindowVisibilityChanged(visibility)
        // Also reruns init when the window becomes visible while initialized is still false.
        if (visibility == VISIBLE && !initialized)
            init()
    }
}

/*
 * Loads an app-open ad through the Google Mobile Ads SDK and keeps track of the activity in the
 * foreground. The constructor registers the manager for activity lifecycle callbacks and as a
 * process lifecycle observer, so the most recently started or resumed activity is held in
 * currentActivity. loadAd moves adState from idle to requested and then to loaded or failed, and
 * reports the outcome to an optional callback.
 */
package kim.uno.s8.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date

class AppOpenAdsManager(val application: EdgeMaskApplication) : LifecycleObserver, Application.ActivityLifecycleCallbacks {

    // 1: idle, 2: requested, 3: loaded, 4: failed
    private var adState = 1

    private var currentActivity: Activity? = null
    private var appOpenAd: AppOpenAd? = null
    private lateinit var loadCallback: AppOpenAd.AppOpenAdLoadCallback

    private var pendingAction: (() -> Unit)? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        adState = 1
    }

    /**
     * When an ad is already loaded, this answers true at once without a new request. In every
     * other state, including requested, it issues a fresh load, so onComplete may run
     * synchronously or later from the SDK callback.
     */
    fun loadAd(onComplete: ((Boolean) -> Unit)? = null) {

        // Any queued action from before this call is dropped, so it runs only if it is queued
        // again and a later load succeeds.
        pendingAction = null

        if (adState == 3) {
            onComplete?.invoke(true)
            return
        }

        adState = 2

        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)
                adState = 3
                this@AppOpenAdsManager.appOpenAd = ad
                loadTime = Date().time
                onComplete?.invoke(true)

                // After the caller has been told, a queued action runs once and is then cleared so
                // it cannot fire again.
                this@AppOpenAdsManager.pendingAction?.invoke()
                this@AppOpenAdsManager.pendingAction = null
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                adState = 4
                onComplete?.invoke(false)
            }
        }

        val request: AdRequest = AdRequest.Builder().build()
        val unitId = """ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"""

        // A throw from load is treated like an SDK load error: the state becomes failed and
        // onComplete receives false.
        try {
            AppOpenAd.load(application, unitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback)
        } catch (e: Throwable) {
            adState = 4
            onComplete?.invoke(false)
        }
    }

    /**
     * Epoch milliseconds of the last successful load; stays 0 until an ad loads.
     */
    var loadTime = 0L

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    /**
     * Cleared on any destroy, even when a different activity is still current.
     */
    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
}

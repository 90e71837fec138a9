package app.setup

import ads.AdListenerAdapter
import ads.AdState
import ads.LoadFinishedListener
import callbacks.SplashLoadCallback
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.firebase.crashlytics.a_2
import kim.uno.s8.activity.PermissionsActivity
import kim.uno.s8.util.EdgeMaskApplication
import kotlin.jvm.internal.Ref
import report.Reporter

class AdLoadTask(
    val activity: PermissionsActivity,
    val billing: (Boolean, Boolean) -> Unit,
    val splashCallback: (() -> Unit)?,
) : AsyncTask() {


    override fun execute() {
        // holds callback so we can null it once an ad is done
        val splashCallbackRef = Ref.ObjectRef<(() -> Unit)?>()
        // Completions null this shared reference, so the group callback can tell whether an ad
        // already finished.
        splashCallbackRef.element = splashCallback

        // Skip ads entirely for premium users
        if (EdgeMaskApplication.isPremium) return

        AdState.init(activity)

        val loadAdTask: AdRequestTask = object : AdRequestTask() {
            override fun execute() {
                val completion = AdLoadCompletion(this@AdLoadTask, splashCallbackRef, this)
                // The listener reports the load's end, which completes this task.
                AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
                    .forNativeAd(Reporter())
                    .withAdListener(AdListenerAdapter(completion))
                    .build()
                    .loadAd(AdRequest.Builder().build())
            }
        }

        val cachedAdTask: AdRequestTask = object : AdRequestTask() {
            override fun execute() {
                val completion = CachedAdCompletion(this@AdLoadTask, splashCallbackRef, this)
                // A cached ad younger than a minute is reused instead of loading a new one
                if ((AdState.cachedAds.getOrNull(0) as NativeAd?) != null &&
                    System.currentTimeMillis() - AdState.loadedAt <= 60000L
                ) {
                    // The fresh ad serves this run; a load still in flight belongs to another.
                    completion(false, false)
                } else if (!AdState.isLoading) {
                    AdState.isLoading = true
                    // Stamped when loading starts, not when it ends, so the 60 s window counts
                    // from the request.
                    AdState.loadedAt = System.currentTimeMillis()
                    val loadedAds = ArrayList<NativeAd>()
                    val loaderRef = Ref.ObjectRef<AdLoader>()
                    val loader = AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
                        .forNativeAd(a_2(loadedAds))
                        .withAdListener(LoadFinishedListener(loaderRef, loadedAds, completion))
                        .build()
                    // Set after build because the listener gets the reference before the loader
                    // exists.
                    loaderRef.element = loader
                    loader.loadAd(AdRequest.Builder().build())
                } else {
                    // A load left in flight by an earlier run completes that run, not this one.
                    completion(false, false)
                }
            }
        }

        // The callback fires only after both tasks call finish.
        AdTaskManager.runTasks(arrayOf(loadAdTask, cachedAdTask), SplashLoadCallback(1, splashCallbackRef))
    }
}

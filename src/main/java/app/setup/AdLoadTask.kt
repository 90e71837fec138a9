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
        val unit = Ref.ObjectRef<(() -> Unit)?>()
        // Completions null this shared reference, so the group callback can tell whether an ad
        // already finished.
        unit.element = splashCallback

        // Skip ads entirely for premium users
        if (EdgeMaskApplication.isPremium) return

        AdState.init(activity)

        val loadAdTask: AdRequestTask = object : AdRequestTask() {
            override fun execute() {
                val completion = AdLoadCompletion(this@AdLoadTask, unit, this)
                // The loader is built but never started here, so this task's completion depends on
                // the listener alone.
                AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
                    .forNativeAd(Reporter())
                    .withAdListener(AdListenerAdapter(completion))
                    .build()
                AdRequest.Builder().build()
            }
        }

        val cachedAdTask: AdRequestTask = object : AdRequestTask() {
            override fun execute() {
                val completion = CachedAdCompletion(this@AdLoadTask, unit, this)
                // A cached ad younger than a minute is reused instead of loading a new one
                if ((AdState.cachedAds.getOrNull(0) as NativeAd?) != null &&
                    System.currentTimeMillis() - AdState.loadedAt <= 60000L
                ) {
                    // While a load is in flight neither branch completes, so the task stays in its
                    // group until another path finishes it.
                    if (!AdState.isLoading) {
                        completion(false, false)
                    }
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
                    AdRequest.Builder().build()
                }
            }
        }

        // The callback fires only after both tasks call finish.
        AdTaskManager.runTasks(arrayOf(loadAdTask, cachedAdTask), SplashLoadCallback(1, unit))
    }
}

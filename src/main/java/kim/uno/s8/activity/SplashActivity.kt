/*
 * Runs the launch screen: it records whether the display has a cutout, brings stored settings up
 * to the current version, then waits on two independent gates before opening MainActivity. The
 * consent request sets isMainReady; the ad step sets isAdsReady when a Facebook interstitial
 * loads, an AdMob fallback loads or fails, or a six-second timer expires. Each gate callback calls
 * startPermissionsIfReady, so whichever finishes last moves on to MainActivity.
 */
package kim.uno.s8.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

import kim.uno.s8.MainActivity
import kim.uno.s8.R
import kim.uno.s8.util.config.SettingsDefaults
import kim.uno.s8.util.settings.SettingsStore
import kim.uno.s8.util.consent.AdConsentHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    /**
     * Kept so onDestroy can release it; a non-null value also stops loadFacebookInterstitial from
     * creating a second ad.
     */
    var interstitialAd: InterstitialAd? = null
    var isActivityDestroyed = false
    /**
     * isStarted and isPaused together decide whether a loaded ad is shown: only after onResume has
     * run and before the next onPause.
     */
    var isStarted = false
    var isPaused = false
    var isLoading = false
    /**
     * Set only by the consent callback; one of the two flags startPermissionsIfReady requires.
     */
    var isMainReady = false
    /**
     * Set by the first ad outcome or timeout; later assignments of true change nothing.
     */
    var isAdsReady = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Posted so the check runs after the view is attached, since rootWindowInsets is null
            // before then.
            window.decorView.post {
                window.decorView.rootWindowInsets?.displayCutout?.let { displayCutout ->
                    if (displayCutout.safeInsetLeft + displayCutout.safeInsetRight + displayCutout.safeInsetTop + displayCutout.safeInsetBottom > 0)
                        // Any nonzero safe inset marks a cutout; this code only ever sets the flag
                        // to true.
                        SettingsStore.setCutout(this, true)
                }
            }
        }
        migrateSettings()
        AdConsentHelper.requestConsent(this) {
            isMainReady = true
            startPermissionsIfReady()
        }
        // Ad loading starts alongside the consent request rather than after it.
        loadFacebookInterstitial()
    }

    // 129 is the current settings version
    private fun migrateSettings() {
        val version = SettingsStore.getSettingsVersion(this)
        if (version == 129)
            return
        // For version 0, defaults are written only when the profile list is empty, so existing
        // profiles keep their settings.
        if (version == 0) {
            if (SettingsStore.getProfileList(this).list.isEmpty()) {
                val settings = SettingsStore.getSettings(this)
                SettingsDefaults.applyDefaults(settings, true)
                SettingsStore.setSettings(this, settings)
            }
        }
        // Any other older version, for example 128, goes to setScreenout before the version is
        // stamped to 129, so this runs once per upgrade.
        if (version != 0)
            SettingsStore.setScreenout(this, version)
        SettingsStore.setSettingsVersion(this, 129)
    }


    override fun onResume() {
        super.onResume()
        // A loaded interstitial is shown only while the splash is on screen.
        isStarted = true
        isPaused = false
    }

    override fun onPause() {
        isPaused = true
        super.onPause()
    }

    override fun onDestroy() {
        interstitialAd?.destroy()
        interstitialAd = null
        super.onDestroy()
    }


    private fun startPermissionsIfReady() {
        // Both the consent callback and the ad step must finish, in either order, before leaving
        // the splash screen; once it is leaving, a later ad timeout starts nothing more.
        if (isMainReady && isAdsReady && !isFinishing)
            // The isFinishing check keeps a later callback from launching MainActivity a second
            // time.
            startActivity(Intent(this@SplashActivity, MainActivity::class.java)).also { finish() }
    }


    private fun loadAdMobInterstitial() {
        // Skipped when the splash is closing or an ad outcome already arrived, such as the
        // Facebook timeout firing first.
        if (isFinishing || isAdsReady)
            return
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID")
        com.google.android.gms.ads.InterstitialAd(this).apply {
            adUnitId = "YOUR_ADMOB_AD_UNIT_ID"
            adListener = object : AdListener() {
                // A failed load still opens the ad gate, so the splash does not wait on it.
                override fun onAdFailedToLoad(errorCode: Int) {
                    isAdsReady = true
                    startPermissionsIfReady()
                }

                override fun onAdLoaded() {
                    // The ad is shown only while the splash is visible, but the gate opens either
                    // way.
                    if (isStarted && !isPaused)
                        show()
                    isAdsReady = true
                    startPermissionsIfReady()
                }
            }
            loadAd(AdRequest.Builder().build())
            // stop waiting for the ad after a while
            CoroutineScope(Dispatchers.Default).launch {
                // After 6000 ms the gate opens even if no ad answered; runOnUiThread moves the
                // flag change and navigation back to the main thread.
                delay(6000)
                runOnUiThread {
                    isAdsReady = true
                    startPermissionsIfReady()
                }
            }
        }
    }


    private fun loadFacebookInterstitial() {
        if (isFinishing || interstitialAd != null)
            return
        interstitialAd = InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID").apply {
            setAdListener(object : InterstitialAdListener {
                override fun onInterstitialDisplayed(ad: Ad?) {}
                override fun onInterstitialDismissed(ad: Ad?) {}
                override fun onError(ad: Ad?, adError: AdError?) {
                    // A Facebook error falls back to AdMob, which returns early if the gate is
                    // already open.
                    loadAdMobInterstitial()
                }

                override fun onAdLoaded(ad: Ad?) {
                    if (isStarted && !isPaused)
                        show()
                    isAdsReady = true
                    startPermissionsIfReady()
                }

                override fun onAdClicked(ad: Ad?) {}
                override fun onLoggingImpression(ad: Ad?) {}
            })
            loadAd()
            // stop waiting for the ad after a while
            CoroutineScope(Dispatchers.Default).launch {
                // The six-second cap here is counted from the Facebook request.
                delay(6000)
                runOnUiThread {
                    isAdsReady = true
                    startPermissionsIfReady()
                }
            }
        }
    }


}

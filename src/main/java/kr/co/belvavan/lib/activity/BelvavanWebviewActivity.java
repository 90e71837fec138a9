/*
 * Shows a web page passed in the launch intent in a full-screen activity that can appear over the
 * lock screen, sliding its content in from the right over a fading background. onCreate checks
 * that the service is available and attaches two listeners to the webview. One fades an edge
 * indicator in and out as loading starts and stops, with a Ticker timeout. The other pops a
 * progress view in for early progress values, and its high values end the loading state. Store
 * links are handed to a scheme handler, or stored while the keyguard is up, and every page load
 * goes through loadWithGaid. Back presses walk webview history, may reload once for content
 * referrals, and close through hideAndFinish.
 */
package kr.co.belvavan.lib.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebBackForwardList;

import java.net.URL;

import kr.co.belvavan.lib.AdIdProvider;
import kr.co.belvavan.lib.IntentProcessor;
import kr.co.belvavan.lib.Belvavan;
import kr.co.belvavan.lib.BelvavanPrefUtil;
import kr.co.belvavan.lib.R;
import kr.co.belvavan.lib.util.Ticker;
import kr.co.belvavan.lib.util.url.UrlBuilder;
import kr.co.belvavan.lib.widget.BelvavanWebview;

public final class BelvavanWebviewActivity extends Activity
{
    View background;
    View contents;
    View progressView;
    View progressEdge;
    BelvavanWebview webView;
    /**
     * Set only in onBackPressed when the one-time content-referral reload happens. After that, a
     * back press with history at index 1 or lower closes the activity instead of navigating.
     */
    boolean backConfirmed;
    /**
     * Read from the REF_TYPE extra in onCreate and cleared by the first back press with no
     * history, so the reload it triggers happens at most once.
     */
    boolean isContentRef;

    /**
     * Both callback paths meet in loadPage: a successful lookup passes the id and an error passes
     * the literal "UNKNOWN". Either way, the page always loads with a gaid parameter.
     */
    private void loadWithGaid(final String url)
    {
        AdIdProvider.provideAdId(this, new AdIdProvider.Callback()
        {
            @Override
            public void onError(Exception e)
            {
                loadPage("UNKNOWN");
            }

            @Override
            public void onResult(String advertisingId)
            {
                loadPage(advertisingId);
            }

            private void loadPage(String advertisingId)
            {
                // The advertising id callback can arrive after the activity started finishing, so
                // the load is skipped then.
                if (isFinishing())
                    return;

                UrlBuilder builder = new UrlBuilder(BelvavanWebviewActivity.this);
                builder.addParameter("gaid", advertisingId);
                webView.loadUrl(builder.build(url));
            }
        });
    }

    /**
     * Needs a measured width, which is why onCreate posts this call when the width is still 0.
     */
    private void showContents()
    {
        // ViewPropertyAnimator keeps its listener between animations, so null clears the GONE
        // listener a previous hideAndFinish may have left on the background.
        background.animate().alpha(1).setDuration(250).setListener(null);

        // Offsets the content by its own width so it starts just past the right edge, then slides
        // to 0 over 250 ms.
        contents.setTranslationX(contents.getMeasuredWidth());
        contents.animate().translationX(0).alpha(1).setDuration(250).setListener(null);
    }

    /**
     * Runs both exit animations for 250 ms. Only the content animation's end calls finish, so the
     * activity closes after the slide-out completes.
     */
    public void hideAndFinish()
    {
        background.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                background.setVisibility(View.GONE);
            }
        });
        contents.animate().translationX(contents.getMeasuredWidth()).alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                super.onAnimationEnd(animation);

                contents.setVisibility(View.GONE);

                finish();
            }
        });
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish to suppress the system exit transition, because the exit is
        // already animated by the views.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed()
    {
        // With history, a back press navigates back until the referral reload has happened. After
        // that, only indexes above 1 navigate: at index 2 it goes back to 1, while at index 1 or 0
        // it closes.
        if(webView.canGoBack())
        {
            if (webView.isFullscreen() || !backConfirmed) {
                webView.goBack();
            } else {
                WebBackForwardList list = webView.copyBackForwardList();
                if(list != null && list.getCurrentIndex() > 1) {
                    webView.goBack();
                } else hideAndFinish();
            }
        }
        else if (isContentRef) {
            isContentRef = false;
            backConfirmed = true;

            loadWithGaid("");
        } else {
            hideAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 화면 전환 애니메이션 off
        overridePendingTransition(0, 0);

        // for Lock screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Status Bar 색상을 검은색으로 변경
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(Color.BLACK);

        super.onCreate(savedInstanceState);

        // When the service is unavailable, everything is skipped and the finish at the end runs.
        if(Belvavan.isAvailableService())
        {
            setContentView(R.layout.activity_belvavan_webview);

            background = findViewById(R.id.v_background);
            contents = findViewById(R.id.rl_contents);

            progressView = findViewById(R.id.progress_view);
            progressEdge = findViewById(R.id.progress_edge);

            webView = (BelvavanWebview) findViewById(R.id.webview);

            webView.setOnPageChangedListener(new BelvavanWebview.PageChangedListener() {
                // Remembers the last reported state so repeated start or stop calls are ignored.
                boolean loading;

                ObjectAnimator progressAnimator;

                // If no stop arrives in time, the tick cancels schedule id 3001 and posts to a
                // main-looper Handler. That Handler calls onPageChanged(false), so the view work
                // runs on the main thread and the indicator is forced off.
                Ticker.TickListener timeoutTimer = new Ticker.TickListener(15) {
                    Handler tickHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Check activity is working or not
                            if (!isFinishing())
                                onPageChanged(false);
                        }
                    };

                    @Override
                    public void onTick() {
                        super.onTick();

                        Ticker.cancel(3001);

                        // Check activity is working or not
                        if (!isFinishing())
                            tickHandler.sendEmptyMessage(0);
                    }
                };

                @Override
                public void onPageChanged(boolean start) {
                    if (loading == start)
                        return;
                    else loading = start;

                    float targetProgress;
                    // Listeners are removed before cancel because cancel also fires
                    // onAnimationEnd. That would set a fading-out edge to GONE in the middle of a
                    // new fade-in.
                    if (progressAnimator != null) {
                        progressAnimator.removeAllListeners();
                        progressAnimator.cancel();
                        progressAnimator = null;
                    }

                    if (start) {
                        // Scales the duration by the remaining distance. For example, at alpha 0.4
                        // the target is 0.6, so the animation lasts 210 ms, and at alpha 1 nothing
                        // starts.
                        targetProgress = 1 - progressEdge.getAlpha();

                        // Set start
                        progressEdge.setVisibility(View.VISIBLE);
                        progressAnimator = ObjectAnimator.ofFloat(progressEdge, View.ALPHA, progressEdge.getAlpha(), 1);

                        // Id 3001 ties this schedule to the cancels in the tick and in the stop
                        // branch.
                        Ticker.schedule(3001, timeoutTimer.init());
                    } else {
                        // A fade-out lasts in proportion to the current alpha, so at alpha 0.5 it
                        // takes 175 ms.
                        targetProgress = progressEdge.getAlpha();

                        // Set initial
                        progressAnimator = ObjectAnimator.ofFloat(progressEdge, View.ALPHA, progressEdge.getAlpha(), 0);
                        progressAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                progressEdge.setVisibility(View.GONE);
                                progressEdge.setAlpha(0);

                                progressAnimator = null;
                            }
                        });

                        Ticker.cancel(3001);
                    }

                    // A zero distance means the view is already at its target, so the animator is
                    // built but not started.
                    if (targetProgress > 0) {
                        progressAnimator.setDuration((long) (350 * targetProgress));
                        progressAnimator.start();
                    }
                }
            });

            webView.setOnProgressChangedListener(new BelvavanWebview.ProgressChangedListener() {
                // Holds the webview URL captured shortly after the progress view hides. A later
                // show for that same URL is suppressed.
                String url;
                boolean progressShown;
                AnimatorSet fadeAnimator;

                // After a hide, the tick cancels id 3000 and reads the webview URL on the main
                // thread into url.
                Ticker.TickListener urlTimer = new Ticker.TickListener(2) {
                    Handler urlHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Check activity is working or not
                            if (!isFinishing() && webView != null)
                                url = webView.getUrl();
                        }
                    };

                    @Override
                    public void onTick() {
                        super.onTick();

                        Ticker.cancel(3000);

                        // Check activity is working or not
                        if (!isFinishing() && webView != null)
                            urlHandler.sendEmptyMessage(0);
                    }
                };
                // Forces onProgressChanged(100) if the progress view stays shown too long, which
                // hides it and ends the loading state.
                Ticker.TickListener hideTimer = new Ticker.TickListener(15) {
                    Handler progressHandler = new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);

                            // Check activity is working or not
                            if (!isFinishing())
                                onProgressChanged(100);
                        }
                    };

                    @Override
                    public void onTick() {
                        super.onTick();

                        Ticker.cancel(3002);

                        // Check activity is working or not
                        if (!isFinishing())
                            progressHandler.sendEmptyMessage(0);
                    }
                };

                @Override
                public void onProgressChanged(int progress) {
                    // The view is shown only for progress 1 to 40. For example, 25 shows it, while
                    // 0 and 60 hide it.
                    setProgressVisible(progress != 0 && progress <= 40);

                    // Progress 0 or at least 80 counts as finished and stops the edge indicator
                    // through the page listener registered on the webview. Progress 50 does
                    // neither.
                    if ((progress == 0 || progress >= 80) && webView.pageChangedListener != null)
                        webView.pageChangedListener.onPageChanged(false);
                }

                void setProgressVisible(boolean visible) {
                    // progressShown is updated before the URL check. A show suppressed for an
                    // unchanged URL still counts as shown, so the next hide runs normally.
                    if (progressShown == visible)
                        return;
                    else progressShown = visible;

                    if (visible) {
                        // Stop if the URL has not changed
                        if (!TextUtils.isEmpty(url) && url.equals(webView.getUrl()))
                            return;
                    } else Ticker.schedule(3000, urlTimer.init());

                    float targetProgress;
                    // Only one fade set runs at a time. A new call replaces any set still running.
                    if (fadeAnimator != null) {
                        fadeAnimator.cancel();
                        fadeAnimator = null;
                    }

                    fadeAnimator = new AnimatorSet();

                    if (visible) {
                        targetProgress = 1 - progressView.getAlpha();

                        // Set start
                        progressView.setVisibility(View.VISIBLE);
                        // An overshoot makes the view pop slightly past full size as it grows from
                        // its current scale to 1.
                        fadeAnimator.setInterpolator(new OvershootInterpolator());
                        fadeAnimator.playTogether(
                                ObjectAnimator.ofFloat(progressView, View.ALPHA, progressView.getAlpha(), 1),
                                ObjectAnimator.ofFloat(progressView, View.SCALE_X, progressView.getScaleX(), 1),
                                ObjectAnimator.ofFloat(progressView, View.SCALE_Y, progressView.getScaleY(), 1)
                        );

                        // Id 3002 links this fallback hide timer to the cancels in the tick and in
                        // the hide branch.
                        Ticker.schedule(3002, hideTimer.init());
                    } else {
                        targetProgress = progressView.getAlpha();

                        // Set initial
                        fadeAnimator.setInterpolator(new AnticipateOvershootInterpolator());
                        fadeAnimator.playTogether(
                                ObjectAnimator.ofFloat(progressView, View.ALPHA, progressView.getAlpha(), 0),
                                ObjectAnimator.ofFloat(progressView, View.SCALE_X, progressView.getScaleX(), 0),
                                ObjectAnimator.ofFloat(progressView, View.SCALE_Y, progressView.getScaleY(), 0)
                        );
                        fadeAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                progressView.setVisibility(View.GONE);
                            }
                        });

                        Ticker.cancel(3002);
                    }

                    // Uses the same proportional timing as the edge indicator. For example,
                    // showing from alpha 0.2 takes 0.8 × 350 = 280 ms.
                    if (targetProgress > 0) {
                        // Play animations
                        fadeAnimator.setDuration((long) (350 * targetProgress));
                        fadeAnimator.start();
                    }
                }
            });

            // Remove present message URI value on preferences
            BelvavanPrefUtil.removePresentUri(this);

            // Runs after the stored present URI has been cleared, and receives the same intent
            // that the URL checks below read.
            IntentProcessor.process(this, getIntent());

            // Extract the webpage URL from intent
            if(!Belvavan.executeIntent(this, getIntent())
                    && getIntent().getExtras() != null
                    && getIntent().hasExtra("url")
                    && !TextUtils.isEmpty(getIntent().getStringExtra("url")))
            {
                // Reached only when executeIntent returned false and the intent carries a
                // non-empty url extra.
                String url = getIntent().getStringExtra("url");

                // new URL can throw for a malformed http link, and any Exception or Error here
                // falls through to the webview load.
                try
                {
                    // If marketed then don't start a webview.
                    if(url.startsWith("market:") || (url.startsWith("http") && "play.google.com".equals(new URL(url).getHost())))
                    {
                        // Check is screen unlocked
                        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                        // While the keyguard restricts input, the store link is saved as the
                        // present URI and the activity closes without opening it.
                        if (keyguardManager.inKeyguardRestrictedInputMode())
                        {
                            // Store URL while the screen is locked
                            BelvavanPrefUtil.setPresentUri(this, url);
                            finish();
                            return;
                        }

                        // A store link handled by the scheme handler closes the activity. If it is
                        // not handled, control continues to the webview path.
                        if (Belvavan.executeScheme(this, url)) {
                            finish();
                            return;
                        }
                    }
                }
                catch (Exception e)
                {
                    // Fall through to the webview
                }
                catch (Error error)
                {
                    // Fall through to the webview
                }

                // Parse webview parameter
                // It will ignore this parameter if scheme is blocked.
                if(!getIntent().hasExtra("webviewYn") || "Y".equals(getIntent().getStringExtra("webviewYn")) || !Belvavan.executeScheme(this, url))
                {
                    // The webview path runs when webviewYn is absent, equals "Y", or executeScheme
                    // fails, and executeScheme is called only in that last case. When the scheme
                    // is handled, control falls to the finish below.
                    isContentRef = "REF_TYPE_CONTENT".equals(getIntent().getStringExtra("REF_TYPE"));

                    // Slide in the webview contents
                    if(contents.getMeasuredWidth() <= 0)
                    {
                        // Before the first layout the measured width is 0, which would give no
                        // slide offset, so showContents is deferred to a later main-thread
                        // message.
                        contents.post(new Runnable() {
                            @Override
                            public void run() {
                                showContents();
                            }
                        });
                    }
                    else
                    {
                        showContents();
                    }

                    // Load the webpage
                    loadWithGaid(url);
                    // Returns so the shared finish below does not close the activity that was just
                    // shown.
                    return;
                }
            }
        }

        // Reached when the service is unavailable, no usable url extra exists, or a scheme or
        // intent handler took over.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Rather than reusing this instance, a new intent closes it and starts a fresh one, so
        // onCreate's full flow runs again. The overridden finish suppresses the transition.
        finish();
        startActivity(intent);
    }
}

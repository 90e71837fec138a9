package kr.co.belvavan.lib.util;

import android.os.CountDownTimer;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import kr.co.belvavan.lib.widget.BelvavanWebview;

/**
 * Passes page progress to the view's progress listener, and opens pages' new windows
 * (window.open) as a popup view laid over the whole view until the page closes it or back leaves
 * it. While a page loads, the timer passes the progress on twice a second for up to 15 seconds, so
 * the listener hears the end even when the engine skips its last report.
 */
public class BelvavanChromeClient extends WebChromeClient {

    final BelvavanWebview webview;
    public BelvavanWebview popupWebview;
    /**
     * Non-null only while a page loads, and at most one runs at a time.
     */
    public CountDownTimer timer;
    public boolean fullscreen;

    public BelvavanChromeClient(BelvavanWebview webview) {
        this.webview = webview;
    }

    public boolean hasPopup() {
        return popupWebview != null;
    }

    @Override
    public void onProgressChanged(final WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        report(newProgress);

        // At 100 the timer stops. Below 100 one starts only if none runs, so repeated reports
        // don't stack timers.
        if (newProgress >= 100) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } else if (timer == null) {
            // 15000 ms in 500 ms ticks: up to 30 reports.
            timer = new CountDownTimer(15000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    report(view.getProgress());
                }

                @Override
                public void onFinish() {
                    // After 15 seconds the load is reported as done, even if the engine has not
                    // finished.
                    timer = null;
                    report(100);
                }
            }.start();
        }
    }

    void report(int progress) {
        if (webview.progressChangedListener != null) {
            webview.progressChangedListener.onProgressChanged(progress);
        }
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Without a ViewGroup parent there is nowhere to lay the popup, so window.open is refused.
        if (!(webview.getParent() instanceof ViewGroup)) {
            return false;
        }
        // Only one popup at a time; a new window replaces the old one.
        closePopup();

        popupWebview = new BelvavanWebview(webview.getContext());
        ViewGroup parent = (ViewGroup) webview.getParent();
        // Added right after the view with its layout params, so it covers it at the same size.
        parent.addView(popupWebview, parent.indexOfChild(webview) + 1, webview.getLayoutParams());
        fullscreen = true;

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(popupWebview);
        // Hands the popup to the engine; setWebView must come first.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        closePopup();
    }

    public void closePopup() {
        if (popupWebview != null) {
            BelvavanWebview popup = popupWebview;
            // Cleared first, so hasPopup is false at once and a second call does nothing.
            popupWebview = null;
            fullscreen = false;
            if (popup.getParent() instanceof ViewGroup) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            // Destroyed only after it has left the view tree.
            popup.destroy();
        }
    }
}

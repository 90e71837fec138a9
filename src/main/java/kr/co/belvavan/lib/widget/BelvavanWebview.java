/*
 * Extends the platform WebView so that page traffic can be handed to a popup owned by its chrome
 * client. Each constructor runs the same setup, which installs a BelvavanWebViewClient, a
 * BelvavanChromeClient and a script bridge, all bound to this view. While the chrome client
 * reports a popup, getUrl, loadUrl and reload act on the popup view instead. While it reports
 * fullscreen, back navigation walks the popup's history and then closes the popup. A destroyed
 * flag turns later loads and reloads into no-ops.
 */
package kr.co.belvavan.lib.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import kr.co.belvavan.lib.BelvavanJavascript;
import kr.co.belvavan.lib.util.BelvavanChromeClient;
import kr.co.belvavan.lib.util.BelvavanWebViewClient;

public class BelvavanWebview extends WebView {

    /**
     * Public and replaced by the setters below; this class never calls either listener itself.
     */
    public PageChangedListener pageChangedListener;
    public ProgressChangedListener progressChangedListener;

    BelvavanWebViewClient webViewClient;
    BelvavanChromeClient chromeClient;
    /**
     * Set by destroy and never cleared, so a destroyed view stays inert.
     */
    boolean destroyed;

    public BelvavanWebview(Context context) {
        super(context);
        initSettings();
    }

    public BelvavanWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public BelvavanWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * Runs from every constructor, so each instance starts with empty history and cache and the
     * same settings and clients.
     */
    private void initSettings()
    {
        clearHistory();
        clearCache(true);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  // 웹 팝업 허용
        getSettings().setSupportMultipleWindows(true);
        getSettings().setLoadWithOverviewMode(true); // 컨텐츠 사이즈 맞추기
        getSettings().setUseWideViewPort(true); // 컨텐츠 사이즈 맞추기
        getSettings().setDatabaseEnabled(true); //HTML5의 데이터 베이스를 사용하기 위함
        getSettings().setDomStorageEnabled(true); //HTML5의 로컬 스토리지를 사용하기 위함
        getSettings().setTextZoom(100); //강제 100% 유지
        // Applies only on API levels above HONEYCOMB.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) { // +11 API
            getSettings().setDisplayZoomControls(false); //줌 버튼 숨기기

        }
        // Applies only on API levels below JELLY_BEAN_MR2.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) { // -18 API
            getSettings().setSavePassword(false); //비밀번호 기억 폼 감추기
        }

        // Both clients take this view so that they can reach its listeners and state; they are
        // built before being installed.
        webViewClient = new BelvavanWebViewClient(this);
        chromeClient = new BelvavanChromeClient(this);
        setWebViewClient(webViewClient);
        setWebChromeClient(chromeClient);
        // Exposes a BelvavanJavascript bound to this view to page scripts under the name
        // "Belvavan"; every page loaded here can reach it.
        addJavascriptInterface(new BelvavanJavascript(this), "Belvavan");
    }

    /**
     * Cancels the chrome client's timer and blanks any popup, recursing into it, before blanking
     * this view.
     */
    public void clearToBlank() {
        if (chromeClient != null) {
            if (chromeClient.timer != null) {
                chromeClient.timer.cancel();
                chromeClient.timer = null;
            }
            if (chromeClient.hasPopup()) {
                chromeClient.popupWebview.clearToBlank();
            }
        }
        // Calls super directly, so the popup redirect and the destroyed check in loadUrl are
        // skipped and this view itself is blanked.
        super.loadUrl("about:blank");
    }

    public boolean isFullscreen()
    {
        if (chromeClient != null) {
            return chromeClient.fullscreen;
        } else {
            return false;
        }
    }

    /*
        Overrides
     */
    @Override
    public boolean canGoBack() {
        // Reports true while fullscreen even with no history, so that a back press reaches goBack
        // and can close the popup.
        return isFullscreen() || super.canGoBack();
    }

    @Override
    public void destroy() {
        // Set before super.destroy so that any loadUrl or reload arriving afterwards is ignored.
        destroyed = true;
        super.destroy();
    }

    @Override
    public String getUrl() {
        // Callers see the popup's address while one is open, not this view's.
        if (chromeClient != null && chromeClient.hasPopup()) {
            return chromeClient.popupWebview.getUrl();
        }
        return super.getUrl();
    }

    @Override
    public void goBack() {
        // isFullscreen is true only with a chrome client present, so chromeClient is non-null in
        // this branch.
        if (isFullscreen()) {
            if (chromeClient.popupWebview.canGoBack()) {
                chromeClient.popupWebview.goBack();
            } else {
                chromeClient.closePopup();
            }
        } else {
            super.goBack();
        }
    }

    @Override
    public void loadUrl(String url) {
        if (!destroyed) {
            if (chromeClient != null && chromeClient.hasPopup()) {
                chromeClient.popupWebview.loadUrl(url);
            } else {
                // Any Exception or Error from the platform load is caught and dropped, so a failed
                // load leaves no trace for the caller.
                try {
                    super.loadUrl(url);
                } catch (Exception | Error e1) {
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the timer and blanks the page, and any popup, before the view leaves its window.
        clearToBlank();
        super.onDetachedFromWindow();
    }

    @Override
    public void reload() {
        if (!destroyed) {
            if (chromeClient != null && chromeClient.hasPopup()) {
                chromeClient.popupWebview.reload();
            } else {
                super.reload();
            }
        }
    }

    public void setOnPageChangedListener(PageChangedListener listener) {
        pageChangedListener = listener;
    }

    public void setOnProgressChangedListener(ProgressChangedListener listener) {
        progressChangedListener = listener;
    }

    /*
        Interfaces
     */
    public interface PageChangedListener {
        void onPageChanged(boolean started);
    }

    public interface ProgressChangedListener {
        void onProgressChanged(int progress);
    }
}

package kr.co.belvavan.lib.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.belvavan.lib.Belvavan;
import kr.co.belvavan.lib.widget.BelvavanWebview;

/**
 * Tells the view's page listener when a page starts and ends, keeps http(s) links in the view and
 * hands every other scheme (intent:, market:, app links) to the apps that take it.
 */
public class BelvavanWebViewClient extends WebViewClient {

    final BelvavanWebview webview;

    public BelvavanWebViewClient(BelvavanWebview webview) {
        this.webview = webview;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // false lets the view load http(s) itself; a null url is also left to the view.
        if (url == null || url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        // true keeps the view from trying to load the scheme itself.
        Belvavan.executeScheme(view.getContext(), url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webview.pageChangedListener != null) {
            // true on start, false on finish.
            webview.pageChangedListener.onPageChanged(true);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webview.pageChangedListener != null) {
            webview.pageChangedListener.onPageChanged(false);
        }
    }
}

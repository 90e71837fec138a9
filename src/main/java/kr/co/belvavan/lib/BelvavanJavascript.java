/*
 * Exposes methods to JavaScript in a WebView and works against the Context taken from that WebView
 * when the bridge is built. JavaScript interface methods are called on a WebView background
 * thread. For that reason each method that touches the UI first checks that the context is an
 * Activity that is not finishing, then posts its work with runOnUiThread. If the context is not an
 * Activity, those methods do nothing. setEnableNotification ends by closing the page.
 * checkAvailableNotification re-enters itself from listener callbacks until its checks pass, and
 * then asks the page to run savePackages().
 */
package kr.co.belvavan.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Toast;

import kr.co.belvavan.lib.listener.ConsumerAdapter;

public class BelvavanJavascript {
    WebView webView;
    Context context;
    /**
     * Holds the last toast made by showToast so the next call can cancel it. It is only read and
     * written inside runOnUiThread.
     */
    Toast toast;

    /**
     * The context is captured once here. When it is an Activity, close, the dialog and the page
     * callback all act on that Activity.
     */
    public BelvavanJavascript(WebView webView) {
        this.webView = webView;
        this.context = webView.getContext();
    }

    /**
     * Sends a back press to the host Activity on the UI thread. Nothing happens if the Activity is
     * already finishing or if the context is not an Activity.
     */
    @android.webkit.JavascriptInterface
    public void close() {
        if (context instanceof Activity && ((Activity)context).isFinishing() == false) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity)context).onBackPressed();
                }
            });
        }
    }

    @android.webkit.JavascriptInterface
    public boolean isEnableNotification() {
        return Belvavan.isEnableNotification(context);
    }

    @android.webkit.JavascriptInterface
    public boolean isExistsPackageName(String packageName) {
        return Belvavan.isExistsPackageName(context, packageName);
    }

    /**
     * When true, attach runs through Belvavan.attachWithNotifyDataSetChanged. When false, the
     * detach action is broadcast to any receiver registered for it. In both cases the page is then
     * closed.
     */
    @android.webkit.JavascriptInterface
    public void setEnableNotification(boolean enable) {
        if (enable) {
            Belvavan.attachWithNotifyDataSetChanged(context);
        } else {
            Intent intent = new Intent("kr.co.belvavan.ACTION_BELVAVAN_DETACH");
            context.sendBroadcast(intent);
        }
        close();
    }

    /**
     * Runs a chain of checks: the excluded-partner state first, then whether notifications are
     * allowed. Only when both pass is the page's savePackages() called. The listeners call this
     * method again on accept, so after each user step the flow restarts from the top.
     */
    @android.webkit.JavascriptInterface
    public void checkAvailableNotification() {
        if (Belvavan.isExcludedPartner(context)) {
            CampaignController.checkExcludedPartner(context, new ConsumerAdapter() {
                @Override
                public void onAccept() {
                    // The state is checked again before recursing, so a partner that is still
                    // excluded does not loop straight back into checkExcludedPartner.
                    if (!Belvavan.isExcludedPartner(context)) {
                        checkAvailableNotification();
                    }
                }
            });
        } else {
            if (!Belvavan.isAllowNotification(context)) {
                Belvavan.checkAllowNotification(context, new ConsumerAdapter() {
                    @Override
                    public void onAccept() {
                        super.onAccept();
                        checkAvailableNotification();
                    }
                });
                // This dialog is shown in addition to the checkAllowNotification call above. Its
                // positive button opens notification settings, and its negative button only
                // dismisses it.
                if (context instanceof Activity && ((Activity) context).isFinishing() == false) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertDialog.Builder(context)
                                    .setMessage("해당 앱의 알림이 차단되어있습니다. 앱 설정에서 알림을 받도록 설정하시겠습니까?")
                                    .setPositiveButton("설정", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Belvavan.goNotificationSettings(context);
                                        }
                                    })
                                    .setNegativeButton("취소", null)
                                    .create().show();
                        }
                    });
                }
            } else {
                if (context instanceof Activity && ((Activity) context).isFinishing() == false) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A javascript: URL runs savePackages in the loaded page. loadUrl has
                            // to be called on the UI thread.
                            webView.loadUrl("javascript:savePackages();");
                        }
                    });
                }
            }
        }
    }

    @android.webkit.JavascriptInterface
    public void showToast(final String message) {
        if (context instanceof Activity && ((Activity)context).isFinishing() == false) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cancelling the previous toast first means repeated calls replace the message
                    // on screen instead of queuing behind it.
                    if (toast != null) {
                        toast.cancel();
                        toast = null;
                    }
                    toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }
    }
}

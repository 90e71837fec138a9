/*
 * Base callback whose onEnableChanged does nothing, while onEnableSyncError shows a network-error
 * toast. The toast is posted through runOnUiThread so it is created on the UI thread, and it
 * appears only when context is an Activity that is not finishing.
 */
package kr.co.belvavan.lib.listener;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class OnCampaignEnableSyncListener {
    public Context context;

    public void onEnableChanged(boolean enable) {
    }

    public void onEnableSyncError() {
        showErrorToast();
    }

    private final void showErrorToast() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "일시적인 네트워크 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

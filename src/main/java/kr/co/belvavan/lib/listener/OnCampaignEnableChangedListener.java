/*
 * Base callback whose onEnableChanged does nothing by default, while onEnableChangedError shows a
 * network-error toast and needAllowNotification shows a dialog saying notifications are blocked.
 * Both appear only when the public context is an Activity that is not finishing; a null or
 * non-Activity context skips them without any output. The dialog's positive button passes that
 * same context to Belvavan.goNotificationSettings, and the negative button has no listener, so it
 * only closes the dialog.
 */
package kr.co.belvavan.lib.listener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import kr.co.belvavan.lib.Belvavan;

public class OnCampaignEnableChangedListener {
    public Context context;

    public void onEnableChanged(boolean enable) {
    }

    public void onEnableChangedError() {
        showErrorToast();
    }

    public void needAllowNotification(){
        showAllowNotificationDialog();
    }

    private final void showErrorToast(){
        if(context instanceof Activity && !((Activity)context).isFinishing()){
            Toast.makeText(context, "일시적인 네트워크 장애가 발생하였습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    final void showAllowNotificationDialog(){
        if(context instanceof Activity && !((Activity)context).isFinishing()){
            new AlertDialog.Builder(context).setMessage("해당 앱의 알림이 차단되어있습니다. 앱 설정에서 알림을 받도록 설정하시겠습니까?").setPositiveButton("설정",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Belvavan.goNotificationSettings(context);
                        }
                    }).setNegativeButton("취소", null).create().show();
        }
    }
}

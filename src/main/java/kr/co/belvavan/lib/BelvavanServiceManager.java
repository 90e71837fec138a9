/*
 * Receives broadcasts and, when they pass its checks, starts BelvavanService with the attach
 * action. Nothing happens while Belvavan.isAvailableNotification is false. Boot completion always
 * starts the service with no extras. An attach broadcast from this same package, or one without a
 * packageName extra, is forwarded with all its extras. One from another package may first adopt
 * the sender's gaid and refresh campaigns, and it is forwarded only when BelvavanPrefUtil.compare
 * accepts its extras.
 */
package kr.co.belvavan.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import kr.co.belvavan.lib.listener.OnCampaignEnableChangedListener;

public class BelvavanServiceManager extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context broadcastContext, Intent intent) {
        if (Belvavan.isAvailableNotification(broadcastContext) == false) {
            return;
        }

        Intent serviceIntent = null;
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            serviceIntent = new Intent(broadcastContext, BelvavanService.class);
            serviceIntent.setAction("kr.co.belvavan.ACTION_BELVAVAN_ATTACH");
        } else if ("kr.co.belvavan.ACTION_BELVAVAN_ATTACH".equals(intent.getAction())) {
            Bundle data = intent.getExtras();
            // An attach broadcast with no extras is dropped.
            if (data != null && data.size() > 0) {
                if (intent.hasExtra("packageName") && broadcastContext.getApplicationContext().getPackageName().equals(intent.getStringExtra("packageName")) == false) {
                    long installed = intent.getLongExtra("installed", 0);
                    // A sender can hand over its gaid only if it installed earlier than this app,
                    // meaning its installed value is positive and smaller. The gaid must also be
                    // non-empty and differ from the one already stored.
                    if (installed > 0 && BelvavanPrefUtil.getInstalled(broadcastContext) > installed) {
                        String gaid = intent.getStringExtra("gaid");
                        if (TextUtils.isEmpty(gaid) == false && gaid.equals(BelvavanPrefUtil.getGaid(broadcastContext)) == false) {
                            BelvavanPrefUtil.setGaid(broadcastContext, gaid);
                            CampaignController.updateCampaign(broadcastContext, BelvavanPrefUtil.isCampaignEnabled(broadcastContext), new OnCampaignEnableChangedListener() {
                                @Override
                                public void onEnableChanged(boolean enable) {
                                    super.onEnableChanged(enable);
                                    // Attaches one second after the campaign state reports a
                                    // change, using a Handler bound to the looper of the thread
                                    // that runs this callback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Belvavan.attachWithNotifyDataSetChanged(broadcastContext);
                                        }
                                    }, 1000);
                                }
                            });
                        }
                    }
                    // compare can itself send an attach broadcast when this app is on the sender's
                    // excluded list, and it returns false in that case.
                    if (BelvavanPrefUtil.compare(broadcastContext.getApplicationContext(), intent.getExtras())) {
                        serviceIntent = new Intent(broadcastContext, BelvavanService.class);
                        serviceIntent.setAction("kr.co.belvavan.ACTION_BELVAVAN_ATTACH");
                        serviceIntent.putExtras(intent.getExtras());
                    }
                } else {
                    serviceIntent = new Intent(broadcastContext, BelvavanService.class);
                    serviceIntent.setAction("kr.co.belvavan.ACTION_BELVAVAN_ATTACH");
                    serviceIntent.putExtras(intent.getExtras());
                }
            }
        }

        // A null value means the broadcast was ignored.
        if (serviceIntent != null) {
            broadcastContext.startService(serviceIntent);
        }
    }
}

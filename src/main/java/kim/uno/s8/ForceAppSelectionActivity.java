/*
 * Shows a list of per-app settings through AppListAdapter and lets the user wipe them. onCreate
 * inflates the layout, pads the header below the status bar, builds the adapter around the
 * progress overlay and starts its load. onResume then replaces the adapter's items with the stored
 * app settings and refreshes, so changes made elsewhere appear on return. Views are fetched
 * through a per-activity id cache. The reset button asks for confirmation and, on yes, stores an
 * empty app_settings value and closes the screen.
 */
package kim.uno.s8;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kim.uno.s8.adapter.AppListAdapter;
import kim.uno.s8.ui.BaseRecyclerView;
import kim.uno.app.util.EdgeConfig;
import kim.uno.app.util.EdgeToast;
import kim.uno.app.util.PermissionHelper;
import kim.uno.app.util.ScreenInsets;

public final class ForceAppSelectionActivity extends AppCompatActivity
{
    private AppListAdapter adapter;
    /**
     * Maps Integer view ids to views; created lazily on the first lookup and never cleared, so
     * entries live as long as the activity.
     */
    private HashMap viewCache;

    // Looks up a view by id, caching the result for later calls.
    public View findViewCached(int _id)
    {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        Integer key = Integer.valueOf(_id);
        View res = (View) this.viewCache.get(key);
        // A cached null reads the same as a miss, so an id with no matching view is looked up
        // again on every call.
        if (res == null) {
            res = this.findViewById(_id);
            this.viewCache.put(key, res);
        }

        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_force_app_selection);
        // Top padding equals the status bar height, truncated to int, so the header content sits
        // below the bar.
        this.findViewCached(R.id.rl_header).
                setPadding(
                    0, (int) ScreenInsets.getStatusBarHeight(this), 0, 0
                );
        RelativeLayout progressLayout = (RelativeLayout) this.findViewCached(R.id.rl_progress);
        Intrinsics.checkExpressionValueIsNotNull(progressLayout, "rl_progress");
        this.adapter = new AppListAdapter(this, progressLayout);
        ((BaseRecyclerView) this.findViewCached(R.id.recycler_view)).setAdapter(this.adapter);

        this.adapter.load();
        this.findViewCached(R.id.tv_init)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    (new AlertDialog.Builder(ForceAppSelectionActivity.this))
                        .setMessage(R.string.custom_notification_force_app_selection_clear_alert)
                        .setPositiveButton(R.string.custom_notification_force_app_selection_clear_alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Saving an empty string and finishing right away keeps this
                                // screen from showing rows that no longer match the stored
                                // settings.
                                EdgeConfig.getInstance(ForceAppSelectionActivity.this).put("app_settings", "");
                                ForceAppSelectionActivity.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.custom_notification_force_app_selection_clear_alert_no, NoOpClickListener.INSTANCE)
                        .create()
                        .show();
                }
            });
    }

    @Override
    public void onDestroy()
    {
        EdgeToast.cancel(this);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Skips the reload while no adapter has been assigned.
        if (this.adapter != null) {
            this.adapter.setItems(PermissionHelper.INSTANCE.getAppSettings(this));

            this.adapter.refresh();
        }
    }
}

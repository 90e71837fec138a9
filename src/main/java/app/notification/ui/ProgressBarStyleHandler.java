/*
 * Takes a new integer from a slider dialog, shows it in the owner's label and progress bar, writes
 * the bar's value into one settings section, saves the settings and announces the style change
 * using the dialog's context. The branch fixed at construction picks the owner type and the key.
 * Branch 0 writes notchHeight for the second dynamic island style. Any other branch writes
 * roundedCorners for the first dynamic island section. The put comes before saveSettings so the
 * saved settings carry the new value, and the notifier gets that same settings object.
 */
package app.notification.ui;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.android.gms.internal.play_billing.e5_2;

import base.BaseHolder;
import collection.BaseValueMap;
import core.Unit;
import dialog.ConfirmDialog;
import function.Function1;
import kim.uno.s8.item.SpecificSettings;
import app.overlay.StyleChangeNotifier;
import settings.AppleDynamicIsland2Defaults;
import settings.SettingsDefaults;

public final class ProgressBarStyleHandler implements Function1 {
    /**
     * Picks the switch case in invoke. The owner must be the type that case casts to, or invoke
     * throws ClassCastException.
     */
    public final int branch;
    public final BaseHolder owner;
    public final ConfirmDialog dialog;

    public ProgressBarStyleHandler(BaseHolder baseHolder, ConfirmDialog confirmDialog, int branch) {
        this.branch = branch;
        this.owner = baseHolder;
        this.dialog = confirmDialog;
    }

    @Override
    public final Object invoke(Object value) {
        int branch = this.branch;
        ConfirmDialog dialog = this.dialog;
        BaseHolder owner = this.owner;
        switch (branch) {
            case 0:
                {
                    AppleDynamicIsland2StyleFragment fragment = (AppleDynamicIsland2StyleFragment) owner;
                    int intValue = (Integer) value;
                    fragment.notchHeightValue.setText(String.valueOf(intValue));
                    ProgressBar bar = fragment.notchHeightBar;
                    // setProgress clamps the value into the bar's range, so the stored value is
                    // read back from getProgress instead of taken from the raw input. For example,
                    // progress 24 is stored as "24.0".
                    bar.setProgress(intValue);
                    SpecificSettings settings = fragment.getSettings();
                    // The notch height is stored as a float value.
                    String notchHeight = String.valueOf((float) bar.getProgress());
                    // Defaults are applied only when the section is absent, so existing keys are
                    // kept. The null check that follows still guards against the defaults call
                    // leaving the section unset.
                    if (settings.getAppleDynamicIsland2() == null) {
                        AppleDynamicIsland2Defaults.ensureAppleDynamicIsland2(settings);
                    }
                    BaseValueMap appleDynamicIsland2 = settings.getAppleDynamicIsland2();
                    if (appleDynamicIsland2 != null) {
                        appleDynamicIsland2.put("notchHeight", notchHeight);
                    }
                    fragment.saveSettings(settings);
                    Context context = dialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            e5_2.c(context, "getContext(...)", dialog, kim.uno.s8.R.string.msg_style_changed));
                    return Unit.INSTANCE;
                }
            default:
                {
                    DynamicIslandMessageTuneHolder holder = (DynamicIslandMessageTuneHolder) owner;
                    int intValue = (Integer) value;
                    holder.tvRoundedSize.setText(String.valueOf(intValue));
                    ProgressBar bar = holder.seekRoundedSize;
                    bar.setProgress(intValue);
                    SpecificSettings settings = holder.getSettings();
                    // Stored as an integer string, so progress 8 becomes "8", not the float form
                    // used for notch height.
                    String rounded = String.valueOf(bar.getProgress());
                    if (settings.getAppleDynamicIsland() == null) {
                        SettingsDefaults.ensureAppleDynamicIsland(settings);
                    }
                    BaseValueMap appleDynamicIsland = settings.getAppleDynamicIsland();
                    if (appleDynamicIsland != null) {
                        appleDynamicIsland.put("roundedCorners", rounded);
                    }
                    holder.saveSettings(settings);
                    Context context = dialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            e5_2.c(context, "getContext(...)", dialog, kim.uno.s8.R.string.msg_style_changed));
                    return Unit.INSTANCE;
                }
        }
    }
}

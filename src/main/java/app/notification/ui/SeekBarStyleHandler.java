/*
 * Turns a slider dialog's integer into a stored style setting: it updates the owner's label and
 * seek bar, derives the stored text from the bar, puts it into a settings section, saves and
 * announces the change. Branch 0 writes messageSize for the big icon style. Branch 1 writes
 * marginVertical for the card style, with the input treated as an offset from the bar's midpoint.
 * Any other branch writes messageSize for the second dynamic island style. Big icon and card
 * sections are created as empty maps when missing, while the dynamic island section comes from
 * AppleDynamicIsland2Defaults.
 */
package app.notification.ui;

import android.content.Context;
import android.widget.SeekBar;

import com.google.android.gms.internal.ads.gx1;
import com.google.android.gms.internal.play_billing.e5_2;

import base.BaseHolder;
import collection.BaseValueMap;
import collection.ValueMap;
import core.Unit;
import dialog.ConfirmDialog;
import function.Function1;
import kim.uno.s8.item.SpecificSettings;
import app.overlay.StyleChangeNotifier;
import settings.AppleDynamicIsland2Defaults;
import app.hello.DurationFormatter;

public final class SeekBarStyleHandler implements Function1 {
    /**
     * 0 selects big icon, 1 selects card margin, and any other number selects the second dynamic
     * island. The owner is cast to the matching fragment type.
     */
    public final int branch;
    public final BaseHolder owner;
    public final ConfirmDialog dialog;

    public SeekBarStyleHandler(BaseHolder baseHolder, ConfirmDialog confirmDialog, int branch) {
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
                    BigIconStyleFragment fragment = (BigIconStyleFragment) owner;
                    int intValue = (Integer) value;
                    fragment.sizeValue.setText(String.valueOf(intValue));
                    SeekBar bar = fragment.sizeSeekBar;
                    // The progress is clamped to the bar's range before being read back for
                    // storage.
                    bar.setProgress(intValue);
                    SpecificSettings settings = fragment.getSettings();
                    // Formatted with the same DurationFormatter.format call the card duration
                    // uses, with argument 1.
                    String size = DurationFormatter.format(bar, 1);
                    if (settings.getBigIcon() == null) {
                        settings.setBigIcon(new ValueMap<>());
                    }
                    BaseValueMap bigIcon = settings.getBigIcon();
                    if (bigIcon != null) {
                        bigIcon.put("messageSize", size);
                    }
                    fragment.saveSettings(settings);
                    Context context = dialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            e5_2.c(context, "getContext(...)", dialog, kim.uno.s8.R.string.msg_style_changed));
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    CardStyleFragment fragment = (CardStyleFragment) owner;
                    int intValue = (Integer) value;
                    fragment.marginValue.setText(String.valueOf(intValue));
                    SeekBar bar = fragment.marginSeekBar;
                    // The margin is a signed offset around the middle of the bar.
                    bar.setProgress(bar.getMax() / 2 + intValue);
                    SpecificSettings settings = fragment.getSettings();
                    // The stored text is built by gx1.c from the bar, 2 and the centered, clamped
                    // progress, not from the raw offset.
                    String margin = gx1.c(bar, 2, bar.getProgress());
                    if (settings.getCard() == null) {
                        settings.setCard(new ValueMap<>());
                    }
                    BaseValueMap card = settings.getCard();
                    if (card != null) {
                        card.put("marginVertical", margin);
                    }
                    fragment.saveSettings(settings);
                    Context context = dialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            e5_2.c(context, "getContext(...)", dialog, kim.uno.s8.R.string.msg_style_changed));
                    return Unit.INSTANCE;
                }
            default:
                {
                    AppleDynamicIsland2StyleFragment fragment = (AppleDynamicIsland2StyleFragment) owner;
                    int intValue = (Integer) value;
                    fragment.sizeValue.setText(String.valueOf(intValue));
                    SeekBar bar = fragment.sizeSeekBar;
                    bar.setProgress(intValue);
                    SpecificSettings settings = fragment.getSettings();
                    String size = DurationFormatter.format(bar, 1);
                    // This section is filled by AppleDynamicIsland2Defaults instead of a new empty
                    // map. The null check after it still covers the case where the section stays
                    // unset.
                    if (settings.getAppleDynamicIsland2() == null) {
                        AppleDynamicIsland2Defaults.ensureAppleDynamicIsland2(settings);
                    }
                    BaseValueMap appleDynamicIsland2 = settings.getAppleDynamicIsland2();
                    if (appleDynamicIsland2 != null) {
                        appleDynamicIsland2.put("messageSize", size);
                    }
                    fragment.saveSettings(settings);
                    Context context = dialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            e5_2.c(context, "getContext(...)", dialog, kim.uno.s8.R.string.msg_style_changed));
                    return Unit.INSTANCE;
                }
        }
    }
}

/*
 * Applies a value picked in a slider dialog to one style setting: it updates the owner's label and
 * bar, writes the bar-derived text into a settings section, saves, then announces the change with
 * the dialog's context. Branch 0 writes roundedCorners into the big icon section. Any other branch
 * writes duration into the card section. When a section is missing it is created as an empty
 * ValueMap, so at first it holds only the key written here.
 */
package app.notification.ui;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.google.android.gms.internal.play_billing.e5_2;

import base.BaseHolder;
import collection.BaseValueMap;
import collection.ValueMap;
import core.Unit;
import dialog.ConfirmDialog;
import function.Function1;
import kim.uno.s8.item.SpecificSettings;
import app.overlay.StyleChangeNotifier;
import app.hello.DurationFormatter;

public final class ProgressStyleHandler implements Function1 {
    /**
     * 0 selects the big icon case and any other number selects the card case. The owner's runtime
     * type must match, or the cast throws.
     */
    public final int branch;
    public final BaseHolder owner;
    public final ConfirmDialog dialog;

    public ProgressStyleHandler(BaseHolder baseHolder, ConfirmDialog confirmDialog, int branch) {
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
                    fragment.roundedValue.setText(String.valueOf(intValue));
                    ProgressBar bar = fragment.roundedProgressBar;
                    // The bar clamps the value to its range, so the saved text comes from
                    // getProgress rather than from value.
                    bar.setProgress(intValue);
                    SpecificSettings settings = fragment.getSettings();
                    String rounded = String.valueOf(bar.getProgress());
                    // A missing section is replaced by an empty ValueMap instead of a defaults
                    // helper, so no other keys are filled in.
                    if (settings.getBigIcon() == null) {
                        settings.setBigIcon(new ValueMap<>());
                    }
                    BaseValueMap bigIcon = settings.getBigIcon();
                    if (bigIcon != null) {
                        bigIcon.put("roundedCorners", rounded);
                    }
                    fragment.saveSettings(settings);
                    Context context = dialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            e5_2.c(context, "getContext(...)", dialog, kim.uno.s8.R.string.msg_style_changed));
                    return Unit.INSTANCE;
                }
            default:
                {
                    CardStyleFragment fragment = (CardStyleFragment) owner;
                    int intValue = (Integer) value;
                    fragment.durationValue.setText(String.valueOf(intValue));
                    SeekBar bar = fragment.durationSeekBar;
                    bar.setProgress(intValue);
                    SpecificSettings settings = fragment.getSettings();
                    // Unlike roundedCorners, the stored text is produced by
                    // DurationFormatter.format from the bar and 1, not by String.valueOf on the
                    // progress.
                    String duration = DurationFormatter.format(bar, 1);
                    if (settings.getCard() == null) {
                        settings.setCard(new ValueMap<>());
                    }
                    BaseValueMap card = settings.getCard();
                    if (card != null) {
                        card.put("duration", duration);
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

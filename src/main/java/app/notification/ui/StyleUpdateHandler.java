/*
 * Handles values returned by style dialogs, with the branch choosing both the owner type and the
 * dialog type. Branches 0 and 1 take a color from an OverlayDialog and write messageColor or
 * strokeColor through the style's PrefsReader. After saving and notifying, they read the color
 * back to fill the owner's hex and alpha labels. Branch 2 stores a slider value as messageSize in
 * the first dynamic island section. Any other branch stores a centered slider offset as
 * marginVertical in the Samsung section. Both slider branches get their context from a
 * ConfirmDialog.
 */
package app.notification.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.SeekBar;

import com.google.android.gms.internal.ads.gx1;
import com.google.android.gms.internal.play_billing.e5_2;

import java.util.Arrays;

import base.BaseHolder;
import collection.BaseValueMap;
import core.Unit;
import dialog.ConfirmDialog;
import app.effect.style.AppleDynamicIsland2Style;
import app.effect.style.BigIconStyle;
import function.Function1;
import kim.uno.s8.item.SpecificSettings;
import overlay.OverlayDialog;
import app.overlay.StyleChangeNotifier;
import settings.PrefsReader;
import settings.SamsungDefaults;
import settings.SettingsDefaults;
import app.hello.DurationFormatter;

public final class StyleUpdateHandler implements Function1 {
    public final int branch;
    public final BaseHolder owner;
    /**
     * Typed as Dialog because branches 0 and 1 cast it to OverlayDialog and the others cast it to
     * ConfirmDialog. A wrong pairing of branch and dialog throws ClassCastException.
     */
    public final Dialog dialog;

    public StyleUpdateHandler(BaseHolder baseHolder, Dialog dialog, int branch) {
        this.branch = branch;
        this.owner = baseHolder;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke(Object value) {
        int branch = this.branch;
        Dialog dialog = this.dialog;
        BaseHolder owner = this.owner;
        switch (branch) {
            case 0:
                {
                    BigIconStyleFragment fragment = (BigIconStyleFragment) owner;
                    OverlayDialog overlayDialog = (OverlayDialog) dialog;
                    int intValue = (Integer) value;
                    SpecificSettings settings = fragment.getSettings();
                    PrefsReader prefs = BigIconStyle.prefs;
                    // The color goes through the big icon style's PrefsReader under messageColor
                    // rather than through a section map, and the settings are saved before the
                    // change is announced.
                    prefs.putInt(settings, "messageColor", intValue);
                    fragment.saveSettings(settings);
                    Context context = overlayDialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            androidx.concurrent.futures.a_2.b(context, "getContext(...)", overlayDialog,
                            kim.uno.s8.R.string.msg_style_changed));
                    // Read back after saving so the labels reflect the stored value. #1a1a1a is
                    // passed as the default.
                    int color = prefs.getInt(settings, "messageColor", Color.parseColor("#1a1a1a"));
                    // Masking with 0xffffff drops alpha so the hex always has six digits. For
                    // example, 0x801A1A1A becomes "1A1A1A", and a color of 0 becomes "000000".
                    String hex = String.format("%06X", Arrays.copyOf(new Object[]{Integer.valueOf(color & 0xffffff)}, 1));
                    // Shows the alpha channel as a percentage next to the RGB hex value.
                    androidx.concurrent.futures.b_2.c(hex, " ", (int) (Color.alpha(color) / 255.0F * 100.0F), "%", fragment.alphaValue);
                    com.google.android.gms.common.internal.i_2.d("#", hex, fragment.hexValue);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    AppleDynamicIsland2StyleFragment fragment = (AppleDynamicIsland2StyleFragment) owner;
                    OverlayDialog overlayDialog = (OverlayDialog) dialog;
                    int intValue = (Integer) value;
                    SpecificSettings settings = fragment.getSettings();
                    PrefsReader prefs = AppleDynamicIsland2Style.prefs;
                    // Same flow as branch 0, but it writes strokeColor through the second dynamic
                    // island style's PrefsReader.
                    prefs.putInt(settings, "strokeColor", intValue);
                    fragment.saveSettings(settings);
                    Context context = overlayDialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            androidx.concurrent.futures.a_2.b(context, "getContext(...)", overlayDialog,
                            kim.uno.s8.R.string.msg_style_changed));
                    // The stroke color read-back passes #ffffff as its default. The hex and alpha
                    // labels are filled the same way as in branch 0.
                    int color = prefs.getInt(settings, "strokeColor", Color.parseColor("#ffffff"));
                    String hex = String.format("%06X", Arrays.copyOf(new Object[]{Integer.valueOf(color & 0xffffff)}, 1));
                    androidx.concurrent.futures.b_2.c(hex, " ", (int) (Color.alpha(color) / 255.0F * 100.0F), "%", fragment.alphaValue);
                    com.google.android.gms.common.internal.i_2.d("#", hex, fragment.hexValue);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    DynamicIslandMessageTuneHolder holder = (DynamicIslandMessageTuneHolder) owner;
                    ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
                    int intValue = (Integer) value;
                    holder.tvSize.setText(String.valueOf(intValue));
                    SeekBar bar = holder.seekSize;
                    // The bar clamps the value to its range, and the stored text is formatted from
                    // the bar, not from value.
                    bar.setProgress(intValue);
                    SpecificSettings settings = holder.getSettings();
                    String size = DurationFormatter.format(bar, 1);
                    if (settings.getAppleDynamicIsland() == null) {
                        // The first dynamic island section is filled from SettingsDefaults only
                        // when missing, so keys already set are kept.
                        SettingsDefaults.ensureAppleDynamicIsland(settings);
                    }
                    BaseValueMap appleDynamicIsland = settings.getAppleDynamicIsland();
                    if (appleDynamicIsland != null) {
                        appleDynamicIsland.put("messageSize", size);
                    }
                    holder.saveSettings(settings);
                    Context context = confirmDialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            e5_2.c(context, "getContext(...)", confirmDialog, kim.uno.s8.R.string.msg_style_changed));
                    return Unit.INSTANCE;
                }
            default:
                {
                    SamsungStyleFragment fragment = (SamsungStyleFragment) owner;
                    ConfirmDialog confirmDialog = (ConfirmDialog) dialog;
                    int intValue = (Integer) value;
                    fragment.marginValue.setText(String.valueOf(intValue));
                    SeekBar bar = fragment.marginSeekBar;
                    // The margin is a signed offset around the middle of the bar.
                    bar.setProgress(bar.getMax() / 2 + intValue);
                    SpecificSettings settings = fragment.getSettings();
                    String margin = gx1.c(bar, 2, bar.getProgress());
                    if (settings.getSamsung() == null) {
                        // A missing Samsung section is filled by SamsungDefaults. The null check
                        // after it still guards the put if the section stays unset.
                        SamsungDefaults.ensureSamsung(settings);
                    }
                    BaseValueMap samsung = settings.getSamsung();
                    if (samsung != null) {
                        samsung.put("marginVertical", margin);
                    }
                    fragment.saveSettings(settings);
                    Context context = confirmDialog.getContext();
                    StyleChangeNotifier.notifyStyleChanged(context, settings,
                            e5_2.c(context, "getContext(...)", confirmDialog, kim.uno.s8.R.string.msg_style_changed));
                    return Unit.INSTANCE;
                }
        }
    }
}

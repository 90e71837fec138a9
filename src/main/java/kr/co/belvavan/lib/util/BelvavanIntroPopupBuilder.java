/*
 * Collects a title, image, subtitle, message, button text, colours and two click listeners through
 * chained setters; show() then inflates a custom layout, fills it and wraps it in a new
 * AlertDialog. The image, subtitle, message and button-text setters also set a matching empty
 * flag, and show() hides views by those flags rather than by the raw values, so a later
 * setXxxEmpty call overrides what the content setter decided. Tapping the positive area calls
 * Belvavan.setCampaignEnable before the caller's listener runs, and once dialog.show() returns
 * without throwing, Belvavan.setIntroPopupShown is called with true.
 */
package kr.co.belvavan.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.belvavan.lib.Belvavan;
import kr.co.belvavan.lib.R;

public class BelvavanIntroPopupBuilder {
    /**
     * Assigned on each show() and read by both click handlers at click time, so it holds only the
     * most recently built dialog.
     */
    AlertDialog dialog;
    AlertDialog.Builder builder;
    Context context;
    String title;
    String subTitle;
    String message;
    String positiveButton;
    /**
     * 0 means no image; setImageResource keeps imageEmpty in step with this value.
     */
    int imageResource;
    /**
     * For both colours 0 means keep the layout's own colour, so the ARGB value 0 itself can never
     * be applied.
     */
    int positiveButtonColor;
    int positiveButtonTextColor;
    /**
     * All flags start false, so a part whose setter is never called stays visible and shows the
     * layout's default content.
     */
    boolean imageEmpty;
    boolean messageEmpty;
    boolean subTitleEmpty;
    boolean positiveButtonEmpty;
    DialogInterface.OnClickListener positiveButtonListener;
    DialogInterface.OnClickListener negativeButtonListener;


    public BelvavanIntroPopupBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public BelvavanIntroPopupBuilder setImageEmpty() {
        return setImageEmpty(true);
    }

    public BelvavanIntroPopupBuilder setImageEmpty(boolean imageEmpty) {
        this.imageEmpty = imageEmpty;
        return this;
    }

    public BelvavanIntroPopupBuilder setImageResource(int imageResource) {
        this.imageResource = imageResource;
        // Example: setImageResource(0) marks the image empty and show() hides it; any non-zero id
        // unhides it again, even after an earlier setImageEmpty().
        setImageEmpty(imageResource == 0);
        return this;
    }

    public BelvavanIntroPopupBuilder setMessage(String message) {
        this.message = message;
        // TextUtils.isEmpty is true for null or zero-length text, so either one hides the message
        // view.
        setMessageEmpty(TextUtils.isEmpty(message));
        return this;
    }

    public BelvavanIntroPopupBuilder setMessageEmpty() {
        return setMessageEmpty(true);
    }

    public BelvavanIntroPopupBuilder setMessageEmpty(boolean messageEmpty) {
        this.messageEmpty = messageEmpty;
        return this;
    }

    public BelvavanIntroPopupBuilder setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
        // As with the message, null or zero-length button text hides the button label.
        setPositiveButtonEmpty(TextUtils.isEmpty(positiveButton));
        return this;
    }

    public BelvavanIntroPopupBuilder setPositiveButtonColor(int positiveButtonColor) {
        this.positiveButtonColor = positiveButtonColor;
        return this;
    }

    public BelvavanIntroPopupBuilder setPositiveButtonTextColor(int positiveButtonTextColor) {
        this.positiveButtonTextColor = positiveButtonTextColor;
        return this;
    }

    public BelvavanIntroPopupBuilder setPositiveButtonEmpty() {
        return setPositiveButtonEmpty(true);
    }

    public BelvavanIntroPopupBuilder setPositiveButtonEmpty(boolean positiveButtonEmpty) {
        this.positiveButtonEmpty = positiveButtonEmpty;
        return this;
    }

    public BelvavanIntroPopupBuilder setPositiveButtonListener(DialogInterface.OnClickListener positiveButtonListener) {
        this.positiveButtonListener = positiveButtonListener;
        return this;
    }

    public BelvavanIntroPopupBuilder setNegativeButtonListener(DialogInterface.OnClickListener negativeButtonListener) {
        this.negativeButtonListener = negativeButtonListener;
        return this;
    }

    public BelvavanIntroPopupBuilder setSubTitle(String subTitle) {
        this.subTitle = subTitle;
        setSubTitleEmpty(TextUtils.isEmpty(subTitle));
        return this;
    }

    public BelvavanIntroPopupBuilder setSubTitleEmpty() {
        return setSubTitleEmpty(true);
    }

    public BelvavanIntroPopupBuilder setSubTitleEmpty(boolean subTitleEmpty) {
        this.subTitleEmpty = subTitleEmpty;
        return this;
    }

    /**
     * Unlike the other text setters this one has no empty flag; null or empty text leaves the
     * layout's own title in place.
     */
    public BelvavanIntroPopupBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public Dialog show() {
        // Returns null without building anything when the context is not an Activity or the
        // Activity is finishing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            // Inflated with a null parent, so the root's XML layout params are not applied; the
            // dialog then takes the view as its content.
            View view = LayoutInflater.from(context).inflate(R.layout.view_belvavan_notification_intro, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_belvavan_intro_title);
            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_belvavan_intro_image);
            TextView tvSubTitle = (TextView) view.findViewById(R.id.tv_belvavan_intro_sub_title);
            TextView tvMessage = (TextView) view.findViewById(R.id.tv_belvavan_intro_message);
            RelativeLayout rlPositiveButton = (RelativeLayout) view.findViewById(R.id.rl_belvavan_intro_positive_button);
            TextView tvPositiveButton = (TextView) view.findViewById(R.id.tv_belvavan_intro_positive_button);

            if (!TextUtils.isEmpty(title)) {
                tvTitle.setText(title);
            }

            // Visibility follows the flag, but the drawable is set whenever the id is non-zero, so
            // an image hidden by setImageEmpty() still receives it.
            ivImage.setVisibility(imageEmpty ? View.GONE : View.VISIBLE);
            if (imageResource != 0) {
                ivImage.setImageResource(imageResource);
            }

            // With neither subtitle nor message the whole text block is removed; the content area
            // then disappears too if there is no image, and otherwise keeps the image but loses
            // its bottom padding.
            if (subTitleEmpty && messageEmpty) {
                view.findViewById(R.id.ll_belvavan_intro_content_text).setVisibility(View.GONE);
                LinearLayout llContent = (LinearLayout) view.findViewById(R.id.ll_belvavan_intro_content);

                if (imageEmpty) {
                    llContent.setVisibility(View.GONE);
                } else {
                    llContent.setPadding(llContent.getPaddingLeft(), llContent.getPaddingTop(), llContent.getPaddingRight(), 0);
                }

            } else {

                tvSubTitle.setVisibility(subTitleEmpty ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(subTitle)) {
                    tvSubTitle.setText(subTitle);
                }

                tvMessage.setVisibility(messageEmpty ? View.GONE : View.VISIBLE);
                if (!TextUtils.isEmpty(message)) {
                    tvMessage.setText(message);

                    // With no subtitle above it, the message's top margin is cleared so it sits at
                    // the top of the text block.
                    if (subTitleEmpty) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvMessage.getLayoutParams();
                        layoutParams.topMargin = 0;
                    }
                }
            }

            // Only the label is hidden here; the surrounding clickable area stays visible and
            // still enables the campaign when tapped.
            tvPositiveButton.setVisibility(positiveButtonEmpty ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(positiveButton)) {
                tvPositiveButton.setText(positiveButton);
            }
            if (positiveButtonColor != 0) {
                rlPositiveButton.setBackgroundColor(positiveButtonColor);
            }
            if (positiveButtonTextColor != 0) {
                tvPositiveButton.setTextColor(positiveButtonTextColor);
            }

            // A new Builder is created here, and the handlers below dismiss whatever the dialog
            // field holds when they are clicked.
            dialog = new AlertDialog.Builder(context).setView(view).create();
            view.findViewById(R.id.rl_belvavan_intro_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close area reports to the negative listener with which = 0 and then
                    // dismisses, whether or not a listener is set.
                    if (negativeButtonListener != null) {
                        negativeButtonListener.onClick(dialog, 0);
                    }

                    dialog.dismiss();
                }
            });
            view.findViewById(R.id.rl_belvavan_intro_positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Campaign enabling comes first and runs even with no listener; the listener
                    // then receives which = 0 before the dismiss.
                    Belvavan.setCampaignEnable(context, true);

                    if (positiveButtonListener != null) {
                        positiveButtonListener.onClick(dialog, 0);
                    }

                    dialog.dismiss();
                }
            });
            // If showing throws, the exception is swallowed, the intro is not marked as shown, and
            // the unshown dialog is still returned.
            try {
                dialog.show();
                Belvavan.setIntroPopupShown(context, true);

            } catch (Exception e) {
            }

            return dialog;
        }

        return null;
    }

}

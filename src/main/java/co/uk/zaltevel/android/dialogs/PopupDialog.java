/*
 * Builds a themed popup dialog whose content is assembled at runtime from a PopupDialogBuilder.
 * Callers fill the builder's public fields or setters, then call create or show; each constructs a
 * PopupDialog and calls configure, while subclasses call configure from their own constructors.
 * configure stacks a title, dividers, a message or custom view and an action row into the inflated
 * root. Each button is wrapped in ButtonClickListener, which calls the caller's listener and then
 * dismisses. Button references are kept so their text colors can be changed after configure.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.uk.zaltevel.android.R;

/**
 * Dialog allowing for full customisation via {@link #configure(PopupDialogBuilder)}
 */
public class PopupDialog extends Dialog {
    /**
     * Set only by configure and only for buttons given text; they stay null otherwise, which the
     * color setters check.
     */
    private TextView negativeButton;
    private TextView neutralButton;
    private TextView positiveButton;

    protected PopupDialog(Context context) {
        super(context, R.style.AppTheme_PopupDialog);
    }

    public void configure(PopupDialogBuilder builder) {
        // Must run before setContentView at the end of configure, because the framework rejects
        // window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnDismissListener(builder.dismissListener);
        setOnCancelListener(builder.cancelListener);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        setCancelable(builder.cancelable);

        Context ctx = builder.context;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View contentView = inflater.inflate(R.layout.dialog_layout, null, false);

        LinearLayout dialogRoot = contentView.findViewById(R.id.dialog_root);
        // Touch-outside dismissal works this way: the outer content view dismisses on click, and
        // making dialogRoot clickable lets it consume taps inside the card so they don't reach the
        // outer view.
        if (builder.canceledOnTouchOutside) {
            contentView.setOnClickListener(new DismissClickListener(this));
            dialogRoot.setClickable(true);
        }

        if (builder.wrapWidth) {
            // The cast assumes dialogRoot's parent in dialog_layout is a LinearLayout. Zero weight
            // stops the parent from stretching it, so the width follows the content.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dialogRoot.getLayoutParams();
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = 0f;
            dialogRoot.setLayoutParams(params);
        }

        if (builder.title != null) {
            TextView title = (TextView) inflater.inflate(R.layout.item_dialog_title, dialogRoot, false);
            title.setText(builder.title);
            title.setTextColor(ContextCompat.getColor(ctx, R.color.secondary));
            dialogRoot.addView(title);

            // The divider under the title appears only when a title exists; the divider above the
            // actions is decided separately below.
            if (builder.showDivider) {
                View dividerView = inflater.inflate(R.layout.item_divider, dialogRoot, false);
                dialogRoot.addView(dividerView);
            }
        }

        // A message takes precedence: the custom view is added only when no message is set, so
        // setting both drops the custom view. The message layout variant depends on whether a
        // title was added above it.
        if (builder.message != null) {
            TextView message = (TextView) inflater
                    .inflate(builder.title == null ? R.layout.item_dialog_message_without_title : R.layout.item_dialog_message, dialogRoot, false);
            message.setText(builder.message);

            if (builder.messageColor != null) {
                message.setTextColor(builder.messageColor);
            } else {
                message.setTextColor(ContextCompat.getColor(ctx, R.color.primary_content));
            }
            // LinkMovementMethod makes ClickableSpans in the message respond to taps; without it,
            // links render but do nothing.
            if (builder.linkifyMessage) {
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
            dialogRoot.addView(message);
        } else if (builder.customView != null) {
            dialogRoot.addView(builder.customView);
        }

        // Example: with showDivider true and only a negative button, this divider is added. With
        // no button texts it is skipped, though the empty actions row is still added.
        if (builder.showDivider && (builder.positiveText != null || builder.negativeText != null || builder.neutralText != null)) {
            View dividerView = inflater.inflate(R.layout.item_divider, dialogRoot, false);
            dialogRoot.addView(dividerView);
        }

        View actionsLayout = inflater.inflate(builder.verticalActions ? R.layout.item_dialog_vertical_actions : R.layout.item_dialog_horizontal_actions,
                dialogRoot, false);

        if (builder.positiveText != null) {
            positiveButton = actionsLayout.findViewById(R.id.positive_button);
            positiveButton.setText(builder.positiveText);
            positiveButton.setVisibility(View.VISIBLE);
            ButtonClickListener buttonListener = new ButtonClickListener(this, builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
            buttonListener.setDismissOnClick(builder.dismissOnButtonClick);
            positiveButton.setOnClickListener(buttonListener);
        }

        if (builder.negativeText != null) {
            negativeButton = actionsLayout.findViewById(R.id.negative_button);
            negativeButton.setText(builder.negativeText);
            negativeButton.setVisibility(View.VISIBLE);
            ButtonClickListener buttonListener = new ButtonClickListener(this, builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
            buttonListener.setDismissOnClick(builder.dismissOnButtonClick);
            negativeButton.setOnClickListener(buttonListener);
            // The divider beside the negative button shows only when a positive button is also
            // shown, and the neutral divider needs a negative button. Example: positive and
            // neutral without negative leaves both dividers hidden.
            if (builder.positiveText != null) {
                actionsLayout.findViewById(R.id.negative_button_divider).setVisibility(View.VISIBLE);
            }
        }

        if (builder.neutralText != null) {
            neutralButton = actionsLayout.findViewById(R.id.neutral_button);
            neutralButton.setText(builder.neutralText);
            neutralButton.setVisibility(View.VISIBLE);
            ButtonClickListener buttonListener = new ButtonClickListener(this, builder.neutralListener, DialogInterface.BUTTON_NEUTRAL);
            buttonListener.setDismissOnClick(builder.dismissOnButtonClick);
            neutralButton.setOnClickListener(buttonListener);
            if (builder.negativeText != null) {
                actionsLayout.findViewById(R.id.neutral_button_divider).setVisibility(View.VISIBLE);
            }
        }

        dialogRoot.addView(actionsLayout);

        setContentView(contentView);
    }

    /**
     * No-op unless configure was given neutral text; the positive setter below works the same way.
     */
    public void setNeutralTextColor(int textColor) {
        if (neutralButton != null) {
            neutralButton.setTextColor(textColor);
        }
    }

    public void setPositiveTextColor(int textColor) {
        if (positiveButton != null) {
            positiveButton.setTextColor(textColor);
        }
    }

    /**
     * Lets subclasses pick a theme other than the default popup style; configure still has to be
     * called.
     */
    protected PopupDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Adapts a caller's DialogInterface listener to a TextView button, passing the dialog and the
     * DialogInterface button constant as which.
     */
    static class ButtonClickListener implements View.OnClickListener {
        private final Dialog dialog;
        private final DialogInterface.OnClickListener listener;
        private final int which;
        private boolean dismissOnClick;

        ButtonClickListener(Dialog dialog, DialogInterface.OnClickListener listener, int which) {
            this.dialog = dialog;
            this.listener = listener;
            this.dismissOnClick = true;
            this.which = which;
        }

        public ButtonClickListener setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored once the dialog is no longer showing, so a quick second tap can't
            // call the listener again after dismissal. The listener runs before dismiss, so it
            // sees the dialog still open.
            if (dialog != null && dialog.isShowing()) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Mutable holder of every option configure reads. Fields may be set directly or through the
     * resource-id setters, and one builder can produce several dialogs, since create and show each
     * construct a new one.
     */
    public static class PopupDialogBuilder {
        private Context context;

        public OnDismissListener dismissListener;
        public OnCancelListener cancelListener;
        public CharSequence title;
        public CharSequence message;
        public Integer messageColor;
        public CharSequence positiveText;
        public OnClickListener positiveListener;
        public CharSequence negativeText;
        public OnClickListener negativeListener;
        public CharSequence neutralText;
        public OnClickListener neutralListener;
        public View customView;
        public boolean linkifyMessage;
        public boolean dismissOnButtonClick;
        public boolean canceledOnTouchOutside;
        public boolean verticalActions;
        public boolean wrapWidth;
        /**
         * cancelable and dismissOnButtonClick start true. All other flags start false and all text
         * fields start null, which means no title, message or buttons.
         */
        public boolean cancelable = true;
        public boolean showDivider;

        public PopupDialogBuilder(Context context) {
            this.context = context;
            this.dismissOnButtonClick = true;
        }

        public PopupDialog create() {
            PopupDialog dialog = new PopupDialog(context);
            dialog.configure(this);
            return dialog;
        }

        /**
         * The int setters resolve string resources with getText, which keeps any styling markup in
         * the resource, unlike getString.
         */
        public PopupDialogBuilder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public PopupDialogBuilder setNegativeButton(int text, OnClickListener listener) {
            this.negativeText = context.getText(text);
            this.negativeListener = listener;
            return this;
        }

        public PopupDialogBuilder setNeutralButton(int text, OnClickListener listener) {
            this.neutralText = context.getText(text);
            this.neutralListener = listener;
            return this;
        }

        public PopupDialogBuilder setPositiveButton(int text, OnClickListener listener) {
            this.positiveText = context.getText(text);
            this.positiveListener = listener;
            return this;
        }

        public PopupDialogBuilder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        public PopupDialogBuilder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public PopupDialog show() {
            PopupDialog dialog = new PopupDialog(context);
            dialog.configure(this);
            dialog.show();
            return dialog;
        }
    }
}

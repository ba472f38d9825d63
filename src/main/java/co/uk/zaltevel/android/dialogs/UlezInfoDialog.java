/*
 * Popup explaining the Ulez location notice, with a message in which the domain text links to a
 * web page. The message is the given heading, a blank line and an info string. Each occurrence of
 * the domain gets a clickable span, and the result is fed into a PopupDialogBuilder that this
 * dialog uses to configure itself.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.ui.ColoredLinkSpan;
import co.uk.zaltevel.android.utils.ChromeCustomTabLauncher;

public class UlezInfoDialog extends PopupDialog {

    public UlezInfoDialog(Activity activity) {
        // Builds the message heading by formatting ulez_location_within with the app name.
        this(activity, activity.getString(R.string.ulez_location_within, activity.getString(R.string.app_name)));
    }

    public UlezInfoDialog(final Activity activity, String title) {
        super(activity);

        Context context = activity.getBaseContext();
        String text = title + "\n\n" + context.getString(R.string.ulez_dialog_tfl_info);
        SpannableString message;

        ColoredLinkSpan ulezLinkSpan = new ColoredLinkSpan(context) {
            @Override
            public void onClick(View view) {
                // The link opens only while the activity is alive, and the target URL is read from
                // remote config at click time rather than at construction.
                if(!activity.isFinishing()) {
                    ChromeCustomTabLauncher chromeCustomTabLauncher = new ChromeCustomTabLauncher();
                    String ulezInfoUrl = RemoteConfig.getInstance().getString("ulez_info_url");
                    chromeCustomTabLauncher.openUrl(activity, ulezInfoUrl);
                }
            }
        };

        message = new SpannableString(text);
        // attach the link span to every occurrence of the domain in the message
        ClickableSpan[] spans = new ClickableSpan[]{ulezLinkSpan};
        String messageText = message.toString();
        // Ten is the length of the searched domain text, so each span covers exactly that text and
        // the next search starts just after it. Example: a match at index 40 spans 40 to 50, and
        // searching resumes at 50.
        for (int index = messageText.indexOf("tfl.gov.uk"); index >= 0; index = messageText.indexOf("tfl.gov.uk", index + 10)) {
            final ClickableSpan span = spans[0];
            if (span != null) {
                // Each occurrence gets its own span object that forwards to the shared link span.
                message.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        span.onClick(view);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        span.updateDrawState(ds);
                    }
                }, index, index + 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        PopupDialogBuilder builder = new PopupDialogBuilder(activity);
        builder.setTitle(R.string.ulez_dialog_title);
        // The heading passed in becomes part of the message; the dialog title always comes from
        // ulez_dialog_title.
        builder.message = message;
        builder.negativeText = context.getString(R.string.dismiss);
        // With no listener, the dismiss button only closes the dialog. linkifyMessage is needed
        // for the spans to react to taps.
        builder.negativeListener = null;
        builder.cancelable = true;
        builder.canceledOnTouchOutside = true;
        builder.linkifyMessage = true;

        configure(builder);
    }
}

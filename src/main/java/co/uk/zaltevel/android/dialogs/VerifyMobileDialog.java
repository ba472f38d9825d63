/*
 * Dialog that collects a mobile verification code and submits it, exposing resend, cancel and
 * verified events as subjects. onVerifyClicked validates the trimmed input, disables the verify
 * button and sends the request off the main thread. The pending request is held in subscription,
 * so dismissing the dialog unsubscribes it. A highlighted tail of the resend text acts as a link
 * that fires the resend subject.
 */
package co.uk.zaltevel.android.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.ui.ColoredLinkSpan;

import app.account.request.VerifyCodeRequest;
import app.api.SubmitVerifyCodeRequest;

import rx.subjects.PublishSubject;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;

public class VerifyMobileDialog extends AlertDialog {

    EditText codeInput;
    TextView verifyButton;

    PublishSubject<Void> verifiedSignal = PublishSubject.create();
    private PublishSubject<Void> resendSignal = PublishSubject.create();
    private PublishSubject<Void> cancelSignal = PublishSubject.create();
    private Subscription subscription;

    public VerifyMobileDialog(Context context) {
        super(context);
        View contentView = getLayoutInflater().inflate(R.layout.dialog_verify_mobile, null);
        setView(contentView);
        codeInput = (EditText) contentView.findViewById(R.id.dialog_verify_mobile_code);
        verifyButton = (TextView) contentView.findViewById(R.id.dialog_verify_mobile_verify);

        // Unsubscribing on dismiss drops a pending verify response, so its handlers never touch
        // the closed dialog.
        setOnDismissListener(dialog -> {
            if (subscription != null) {
                subscription.unsubscribe();
            }
        });

        contentView.findViewById(R.id.dialog_verify_mobile_cancel).setOnClickListener(v -> {
            // Cancel dismisses first, which also runs the unsubscribe above, and then emits the
            // cancel event.
            dismiss();
            cancelSignal.onNext(null);
        });

        verifyButton.setOnClickListener(v -> onVerifyClicked(v));
        contentView.findViewById(R.id.dialog_verify_layout).setOnClickListener(v -> codeInput.setError(null));

        TextView resendText = (TextView) contentView.findViewById(R.id.dialog_verify_mobile_resend);
        // Generate SpannableString for resend button and set listeners on specific parts

        String defaultString = context.getString(R.string.dialog_verify_mobile_number_resend);
        // startIndex marks where the highlight text begins inside the full resend string. All
        // three spans run from there to the end, so the highlight is expected to be the string's
        // tail.
        int startIndex = defaultString.indexOf(context.getString(R.string.dialog_verify_mobile_number_resend_string_to_highlight));

        SpannableString wordtoSpan = new SpannableString(defaultString);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), startIndex, defaultString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ColoredLinkSpan(context.getApplicationContext()) {
            @Override public void onClick(View widget) {
                resendSignal.onNext(null);
            }
        }, startIndex, defaultString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_link)), startIndex, defaultString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod lets the clickable span receive taps, and the transparent highlight
        // hides the box drawn while the link is pressed.
        resendText.setHighlightColor(Color.TRANSPARENT);
        resendText.setMovementMethod(LinkMovementMethod.getInstance());
        resendText.setText(wordtoSpan);
    }

    public PublishSubject<Void> getResendSignal() {
        return resendSignal;
    }

    public PublishSubject<Void> getCancelSignal() {
        return cancelSignal;
    }

    public PublishSubject<Void> getVerifiedSignal() {
        return verifiedSignal;
    }

    public void onVerifyClicked(View view) {
        String verifyCodeStr = codeInput.getText().toString().trim();
        codeInput.setError(null);

        // Each failed check sets the field error, and a later check overwrites an earlier one, so
        // the message shown comes from the last failing check.
        boolean isNumeric = true;

        try {
            // This is only a parse check; a value beyond the int range also throws here and counts
            // as invalid.
            Integer.parseInt(verifyCodeStr);
        } catch (NumberFormatException e) {
            codeInput.setError(getContext().getString(R.string.dialog_verify_mobile_invalid_verify_code));
            isNumeric = false;
        }

        // codes shorter than 3 characters are not sent
        if (verifyCodeStr.length() < 3) {
            codeInput.setError(getContext().getString(R.string.dialog_verify_mobile_invalid_verify_code));
            isNumeric = false;
        }

        //empty string is possible we don't send
        if (TextUtils.isEmpty(verifyCodeStr)) {
            // Example: an empty field fails parsing, length and emptiness, so the required-field
            // error wins. "12" parses but fails the length check, and " 1234 " trims to "1234" and
            // is sent.
            codeInput.setError(getContext().getString(R.string.error_field_required));
            isNumeric = false;
        }

        if (isNumeric) {

            // Disabled while the request is in flight so repeated taps can't send duplicates; only
            // the error path in this method enables it again.
            verifyButton.setEnabled(false);

            int code = Integer.valueOf(verifyCodeStr);
            VerifyCodeRequest request = new VerifyCodeRequest();
            request.setVerifyCode(code);
            // The request runs on the IO scheduler and results come back on the main thread, where
            // the error text and button state can be changed.
            subscription = new SubmitVerifyCodeRequest(getContext(), request).execute()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RequestResultHandler(this), throwable -> {
                        codeInput.setError(getContext().getString(R.string.generic_sorry_error));
                        verifyButton.setEnabled(true);
                    });
        }
    }
}

/*
 * Rx error action for sending feedback. Whatever the Throwable, it shows the generic apology in
 * the feedback screen's info dialog, with false as showInfoDialog's second argument.
 */
package co.uk.zaltevel.android;

import kotlin.jvm.internal.Intrinsics;

import rx.functions.Action1;

public final class SendFeedbackErrorAction implements Action1<Throwable> {

    public final SendFeedbackActivity sendFeedbackActivity;

    public SendFeedbackErrorAction(SendFeedbackActivity sendFeedbackActivity) {
        this.sendFeedbackActivity = sendFeedbackActivity;
    }

    @Override
    public final void call(Throwable obj) {
        // The error is neither inspected nor logged here, and only the fixed message reaches the
        // user.
        SendFeedbackActivity sendFeedbackActivity = this.sendFeedbackActivity;
        SendFeedbackActivity.Companion companion = SendFeedbackActivity.Companion;
        Intrinsics.checkNotNullParameter(sendFeedbackActivity, "this$0");
        String string = sendFeedbackActivity.getString(R.string.generic_sorry_error);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.generic_sorry_error)");
        sendFeedbackActivity.showInfoDialog(string, false);
    }
}

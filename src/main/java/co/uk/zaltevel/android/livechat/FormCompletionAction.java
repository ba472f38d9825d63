/*
 * Rx error callback that discards the Throwable and reports completion with a null argument. The
 * FormListener passed in must also implement Completion, or the cast throws.
 */
package co.uk.zaltevel.android.livechat;

import com.welrolix.convesationui.bold.ui.FormListener;
import com.welrolix.sdkcore.utils.Completion;

import rx.functions.Action1;

public final class FormCompletionAction implements Action1<Throwable> {
    public final FormListener formListener;

    public FormCompletionAction(FormListener formListener) {
        this.formListener = formListener;
    }

    @Override
    public final void call(Throwable error) {
        ((Completion) this.formListener).onComplete(null);
    }
}

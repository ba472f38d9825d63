/*
 * A dialog button handler that closes the dialog and then pushes false into a shared
 * PublishSubject. The which argument is ignored, so any button wired to it gives the same result.
 */
package co.uk.zaltevel.android.connectedAccounts;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import rx.subjects.PublishSubject;

/**
 * Dismisses the dialog and emits false to the callback.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final PublishSubject<Boolean> callback;

    public DialogCancelListener(PublishSubject<Boolean> callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PublishSubject<Boolean> callback = this.callback;
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // The dialog is dismissed before false is emitted. A PublishSubject delivers only to
        // current subscribers, so one that subscribes after the click never sees this value.
        dialog.dismiss();
        callback.onNext(false);
    }
}

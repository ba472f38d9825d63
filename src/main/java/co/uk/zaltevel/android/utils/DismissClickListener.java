/*
 * Dialog button listener that emits a null item on the given RxJava subject, so subscribers can
 * react to the click; nothing is emitted when the subject is null.
 */
package co.uk.zaltevel.android.utils;

import android.content.DialogInterface;

import rx.subjects.PublishSubject;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    public final PublishSubject dismissCallback;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dismissCallback != null) {
            this.dismissCallback.onNext(null);
        }
    }

    public DismissClickListener(PublishSubject subject) {
        super();
        this.dismissCallback = subject;
    }
}

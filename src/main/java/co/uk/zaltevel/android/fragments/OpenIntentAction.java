/*
 * Starts whatever intent the emitted account option supplies, from the about fragment.
 */
package co.uk.zaltevel.android.fragments;

import co.uk.zaltevel.android.payment.AccountOption;
import rx.functions.Action1;

public final class OpenIntentAction implements Action1 {

    public final AboutFragment fragment;

    public OpenIntentAction(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        AccountOption option = (AccountOption) obj;
        // No resolution check is made first; startActivity throws ActivityNotFoundException if no
        // app handles the intent.
        this.fragment.startActivity(option.getIntent());
    }
}

package co.uk.zaltevel.android.fragments;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.payment.AccountOption;
import rx.functions.Action1;

public final class OpenIntentAction implements Action1 {

    public final AboutFragment fragment;

    public OpenIntentAction(AboutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void call(Object obj) {
        Fragment fragment = this.fragment;
        AccountOption option = (AccountOption) obj;
        fragment.startActivity(option.getIntent());
    }
}

/*
 * Rx action that opens the card list from the unpaid sessions screen whenever its trigger fires,
 * expecting a result under request code 1.
 */
package co.uk.zaltevel.android;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import java.util.Objects;

import rx.functions.Action1;

public final class OpenCardListAction implements Action1 {

    public final UnpaidSessionsActivity unpaidSessionsActivity;

    public OpenCardListAction(UnpaidSessionsActivity unpaidSessionsActivity) {
        this.unpaidSessionsActivity = unpaidSessionsActivity;
    }

    @Override
    public final void call(Object obj) {
        ComponentActivity componentActivity = this.unpaidSessionsActivity;
        Void ignored = (Void) obj;
        // Throws NullPointerException if the captured activity is null, before any Intent is
        // built.
        Objects.requireNonNull(componentActivity);
        componentActivity.startActivityForResult(new Intent(componentActivity, CardListActivity.class), 1);
    }
}

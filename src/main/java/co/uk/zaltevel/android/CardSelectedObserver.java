/*
 * Observes card selections from the card list and opens the details screen for the chosen card,
 * using CardDetailsActivity's intent factory. It expects a result back under request code 42.
 */
package co.uk.zaltevel.android;

import android.content.Intent;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;

import app.account.model.PaymentCard;

public final class CardSelectedObserver implements Observer {
    public final CardListActivity cardListActivity;

    public CardSelectedObserver(CardListActivity cardListActivity) {
        this.cardListActivity = cardListActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        CardListActivity cardListActivity = this.cardListActivity;
        PaymentCard paymentCard = (PaymentCard) obj;
        Intrinsics.checkNotNullParameter(cardListActivity, "this$0");
        // A null card throws here, before any screen is started.
        Intrinsics.checkNotNullParameter(paymentCard, "card");
        Intent createIntent = CardDetailsActivity.Companion.createIntent(cardListActivity, paymentCard);
        cardListActivity.startActivityForResult(createIntent, 42);
    }
}

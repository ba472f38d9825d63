/*
 * When the dialog button is pressed, opens the autopay management screen for the card's first
 * autopay contract and waits for its result under request code 3.
 */
package co.uk.zaltevel.android;

import android.content.DialogInterface;
import android.content.Intent;

import co.uk.zaltevel.android.autopay.AutoPayActivity;

import kotlin.jvm.internal.Intrinsics;

import app.account.model.AutoPayRegistration;
import app.account.model.PaymentCard;

public final class AutoPayManageClickListener implements DialogInterface.OnClickListener {

    public final CardDetailsActivity cardDetailsActivity;
    public final PaymentCard paymentCard;

    public AutoPayManageClickListener(CardDetailsActivity cardDetailsActivity, PaymentCard paymentCard) {
        this.cardDetailsActivity = cardDetailsActivity;
        this.paymentCard = paymentCard;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Requires the card to hold at least one autopay contract, and only the first one is
        // managed even if there are several.
        AutoPayRegistration autoPayRegistration = (AutoPayRegistration) this.paymentCard.getAutopayContracts().get(0);
        CardDetailsActivity.Companion companion = CardDetailsActivity.Companion;
        Intrinsics.checkNotNullExpressionValue(autoPayRegistration, "paymentCard.autopayContracts.get(0)");
        Intent intent = AutoPayActivity.getIntentForManagement(this.cardDetailsActivity, autoPayRegistration);
        // The extra is added after getIntentForManagement builds the intent, on top of whatever
        // extras that factory already put in.
        intent.putExtra("came_from_payment_card", true);
        this.cardDetailsActivity.startActivityForResult(intent, 3);
    }
}

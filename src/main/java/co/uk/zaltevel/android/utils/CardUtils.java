package co.uk.zaltevel.android.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import co.uk.zaltevel.android.R;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.CardType;

import app.account.model.PaymentCard;

import java.util.List;

import kotlin.text.Regex;

/**
 * Card selection, label formatting and scheme detection.
 */
public class CardUtils {

    /**
     * Find the best card to use as the default suggestion if you have more than one
     * stored card.
     * @param storedCards the stored cards to choose from
     * @param paymentMethodId - the selected payment method id we could find a matching id in the stored cards array
     * @return best card to use if one has been detected
     */
    public PaymentCard selectCard(List<PaymentCard> storedCards, String paymentMethodId) {
        // Stored expiries use '-' as separator. storedCards must be non-null. An active card with
        // valid expiry whose payment method id matches is returned at once. Otherwise the first
        // active valid card is returned, or null if there is none.
        PaymentCard suggestedCard = null;
        if (!storedCards.isEmpty()) {
            for (PaymentCard card : storedCards) {
                CardExpiryValidator cardExpiryValidator = new CardExpiryValidator(card.getCardExpiry(), '-');
                if (cardExpiryValidator.isValid()) {
                    if (card.getCardId() != null && card.getCardId().equals(paymentMethodId) && card.isCanUse()) {
                        return card;
                    }
                    if (suggestedCard == null && card.isCanUse()) {
                        suggestedCard = card;
                    }
                }
            }

        }
        return suggestedCard;
    }

    public SpannableString formatCardLabel(Context context, PaymentCard card) {
        String expiryDate = card.getCardExpiry();
        if (expiryDate == null) {
            expiryDate = "";
        }
        // Labels always show '/', and the validator below is given '/' to match.
        expiryDate = expiryDate.replace('-', '/');

        String displayExpiryDate = expiryDate;
        // Example: "08-2025" becomes "08/2025" (7 chars) and is shown as "08/25". Other lengths
        // are shown unchanged.
        if (!TextUtils.isEmpty(expiryDate) && expiryDate.length() == 7) {
            // Shorten MM/YYYY to MM/YY for display
            displayExpiryDate = expiryDate.substring(0, 2) + "/" + expiryDate.substring(5);
        }
        String cardLabel = context.getString(R.string.select_card_dialog_row, card.getCardType(), card.getCardEnd(),
                displayExpiryDate);
        SpannableString rowLabel = new SpannableString(cardLabel);

        CardExpiryValidator cardExpiryValidator = new CardExpiryValidator(expiryDate, '/');
        if (cardExpiryValidator.getErrorResId() == R.string.card_expiry_in_the_past) {
            // Only an expired card gets the red span. It runs from the first occurrence of the
            // shown expiry to the end of the label.
            int expiryStart = cardLabel.indexOf(displayExpiryDate);
            if (expiryStart >= 0) {
                ForegroundColorSpan colourSpan = new ForegroundColorSpan(
                        ContextCompat.getColor(context, R.color.error_text_red));
                rowLabel.setSpan(colourSpan, expiryStart, cardLabel.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return rowLabel;
    }

    /**
     * Given a card number, detect the card Scheme: Visa, Maestro, Mastercard etc
     * @param number which is the card number
     * @return the matching CardType, or CardType.UNKNOWN
     */
    public CardType detectCardScheme(String number) {
        // Whitespace is removed so spaced input such as "4111 1111 ..." matches the prefix
        // patterns.
        number = number.replaceAll("\\s+","");

        Regex electron = new Regex("^(4026|417500|4508|4844)");
        Regex visa = new Regex("^4");
        Regex mc = new Regex("^5[1-5][0-9]{2,14}");
        Regex amex = new Regex("^3[47][0-9]{2,13}");
        Regex discover = new Regex("^6(?:011|5[0-9]{2})");
        Regex maestro = new Regex("^(5018|5020|5038|6304|6759|6761|6763)");

        // Order matters: the Electron prefixes also start with 4, so they must be tested before
        // the plain Visa "^4" pattern.
        if (electron.containsMatchIn(number)) {
            return CardType.ELECTRON;
        } else if (visa.containsMatchIn(number)) {
            return CardType.VISA;
        } else if (mc.containsMatchIn(number)){
            return CardType.MASTERCARD;
        } else if (amex.containsMatchIn(number)){
            return CardType.AMEX;
        } else if (discover.containsMatchIn(number)){
            return CardType.DISCOVER;
        } else if (maestro.containsMatchIn(number)){
            return CardType.MAESTRO;
        }
        return CardType.UNKNOWN;
    }
}

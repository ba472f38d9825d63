/*
 * Collects the payment options a reply lists: cards, corporate JobType entries, third-party
 * methods, Account wallets and accepted card type names, plus a card count and a PSPaccount
 * string. Each list stays null when its key is absent, and every getter returns the stored list
 * itself.
 */
package api.model.response;

import app.account.model.Account;
import app.account.model.JobType;
import app.account.model.PaymentCard;
import app.account.model.PaymentMethod;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class PaymentMethodsResponse extends BaseResponse {

    @SerializedName("PaymentCards")
    private ArrayList<PaymentCard> paymentCards;
    @SerializedName("Corporate")
    private ArrayList<JobType> corporate;
    @SerializedName("ThirdPartyPaymentMethods")
    private ArrayList<PaymentMethod> thirdPartyPaymentMethods;
    @SerializedName("Wallets")
    private ArrayList<Account> wallets;
    @SerializedName("AcceptedPaymentCardTypes")
    private ArrayList<String> acceptedPaymentCardTypes;
    /**
     * A primitive int, so it reads 0 when missing; it comes from its own key rather than from
     * paymentCards, so the two can differ.
     */
    @SerializedName("PaymentCardTotalCount")
    private int paymentCardTotalCount;
    @SerializedName("PSPaccount")
    private String psPaccount;

    public ArrayList<String> getAcceptedPaymentCardTypes() {
        return acceptedPaymentCardTypes;
    }

    public ArrayList<PaymentCard> getPaymentCards() {
        return paymentCards;
    }

    public ArrayList<JobType> getCorporate() {
        return corporate;
    }

    public String getPsPaccount() {
        return psPaccount;
    }

    public ArrayList<PaymentMethod> getThirdPartyPaymentMethods() {
        return thirdPartyPaymentMethods;
    }

    public ArrayList<Account> getWallets() {
        return wallets;
    }
}

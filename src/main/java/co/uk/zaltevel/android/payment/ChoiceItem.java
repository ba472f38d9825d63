/*
 * Immutable pairing of a display name with a UserAccount, which is kept in a field called tariff
 * and returned by getTariff.
 */
package co.uk.zaltevel.android.payment;

import app.account.model.UserAccount;

public class ChoiceItem {
    private String name;
    private UserAccount tariff;

    public ChoiceItem(String name, UserAccount userAccount) {
        this.name = name;
        this.tariff = userAccount;
    }

    public String getName() {
        return this.name;
    }

    public UserAccount getTariff() {
        return this.tariff;
    }
}

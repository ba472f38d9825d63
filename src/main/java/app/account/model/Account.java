/*
 * Holds one account as Gson reads it from JSON, mapping the keys Id, Name, Type and CurrentBalance
 * onto private fields that are exposed only through getters.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

public class Account extends IdHolder {
    @SerializedName("Id")
    private String accountId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Type")
    private int type;
    @SerializedName("CurrentBalance")
    private int currentBalance;

    public Account() {
        // Every instance hands IdHolder the constant 2, where JobType passes 3.
        super(2);
    }

    public int getCurrentBalance() {
        return currentBalance;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }


}

/*
 * Stand-in for the Google Pay request helper library (app.googlepay.helper, shrunk in the app to
 * j.h.a.*), which Maven Central does not serve. Members: those the app calls.
 */
package app.googlepay.helper;

import android.content.Context;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;

public class PaymentsUtils {
    public PaymentsClient createPaymentsClient(Context context, int environment) {
        return Wallet.getPaymentsClient(context, new Wallet.WalletOptions.Builder().setEnvironment(environment).build());
    }
}

/*
 * Stand-in for WalletConstants of play-services-wallet, which Maven Central does not serve.
 * Members: those the app calls.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;

    private WalletConstants() {
    }
}

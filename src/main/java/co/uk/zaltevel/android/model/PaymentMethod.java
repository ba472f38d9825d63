/*
 * Gives each payment option a boxed Integer code from 1 to 5 in declaration order. getValue
 * returns that code, and it is never null.
 */
package co.uk.zaltevel.android.model;

/**
 * Payment method types and their values.
 */

public enum PaymentMethod {
    PAYMENT_CARD(1), WALLET(2), CORPORATE(3), APPLE_PAY(4), GOOGLE_PAY(5);

    private Integer paymentMethodType;

    PaymentMethod(Integer paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public Integer getValue() {
        return paymentMethodType;
    }
}

package app.account.model

/**
 * A payment option in the list of IdHolders: the third-party payment method (Google Pay).
 */
typealias PaymentOption = PaymentMethod

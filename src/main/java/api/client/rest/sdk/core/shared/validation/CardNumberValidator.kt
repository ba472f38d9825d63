package api.client.rest.sdk.core.shared.validation

/**
 * Card number check of the add-card sheet. The sheet runs the Luhn check itself, so this holds no
 * rule of its own.
 */
class CardNumberValidator

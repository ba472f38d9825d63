package app.account.model

/**
 * The SMS charges of a session's costs ("SMSEnd", "SMSConfirm", "SMSStop").
 */
typealias SmsCharges = SmsSettings

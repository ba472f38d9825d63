package ctt.uk.co.api.zaltevel.rest.models.data.enums

/**
 * The session's "Interface" value (a session's interface is the PaymentMethod enum).
 */
typealias SessionInterface = PaymentMethod

/*
 * Makes the account model's Permit usable from this package under the same name.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

typealias Permit = app.account.model.Permit

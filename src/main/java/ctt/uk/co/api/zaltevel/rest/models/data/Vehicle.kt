/*
 * Makes the account model's Vehicle usable from this package under the same name.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

typealias Vehicle = app.account.model.Vehicle

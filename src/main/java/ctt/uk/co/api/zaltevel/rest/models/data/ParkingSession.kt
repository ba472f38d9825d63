/*
 * Names the account model's ParkingSession2 as ParkingSession within this package.
 */
package ctt.uk.co.api.zaltevel.rest.models.data

typealias ParkingSession = app.account.model.ParkingSession2

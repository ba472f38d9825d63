package co.uk.zaltevel.android.autopay

import app.account.model.Vehicle

/**
 * One of the account's vehicles in the AutoPay vehicle list, ticked when it is (to be) covered by
 * the registration.
 */
class VehicleItem(val vehicle: Vehicle, var isSelected: Boolean)

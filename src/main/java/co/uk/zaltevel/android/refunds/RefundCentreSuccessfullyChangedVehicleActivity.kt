/*
 * Shows the confirmation screen after a parking session's vehicle has been changed. createIntent
 * packs the session and the new vehicle parcel into the intent, and onCreate reads them back under
 * the same keys. It then makes the new vehicle the session's only vehicle and binds the session to
 * the card and the registration text. The exit button's behaviour lives in
 * ChangedVehicleHomeClickListener.
 */
package co.uk.zaltevel.android.refunds

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.annotation.Keep
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.base.BaseActivity
import co.uk.zaltevel.android.parcels.VehicleParcel
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.widgets.RefundSessionCardView

class RefundCentreSuccessfullyChangedVehicleActivity : BaseActivity() {

    private lateinit var session: ParkingSession2
    private lateinit var vehicleParcel: VehicleParcel

    @Keep
    companion object {
        /**
         * The extra keys "session" and "NEW_VEHICLE" must match the ones onCreate reads.
         * FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of this screen
         * in the task.
         */
        fun createIntent(context: Context, session: ParkingSession2, vehicleParcel: VehicleParcel): Intent {
            val intent = Intent(context, RefundCentreSuccessfullyChangedVehicleActivity::class.java)
            intent.putExtra("session", session)
            intent.putExtra("NEW_VEHICLE", vehicleParcel)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.refund_centre_successfully_changed_vehicle_activity)
        UiUtils.setupToolbar(this, findViewById(R.id.toolbar))

        // Finishing here returns before either lateinit field is assigned, so nothing below reads
        // them uninitialised.
        if (intent == null || !intent.hasExtra("session")) {
            finish()
            return
        }

        session = intent.getParcelableExtra("session")!!
        vehicleParcel = intent.getParcelableExtra("NEW_VEHICLE")!!
        val vehicle = vehicleParcel.toVehicle()
        // The session's vehicle list is replaced by a one-element list holding the new vehicle
        // before bindSession runs, so the card shows the new vehicle and not the old ones.
        session.vehicles = arrayListOf(vehicle)

        val vehicleText = findViewById<TextView>(R.id.vehicle)
        val sessionCard = findViewById<RefundSessionCardView>(R.id.session_card)
        val exitButton = findViewById<Button>(R.id.exit_refund_centre_button)

        vehicleText.text = "${getString(R.string.refund_centre_change_vehicle_success_vehicle)} ${vehicleParcel.registrationNumber}"
        sessionCard.bindSession(session)
        exitButton.setOnClickListener(ChangedVehicleHomeClickListener(this))
    }
}

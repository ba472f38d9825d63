/*
 * Inflates a refund-centre session card layout into itself and, when bindSession is called, fills
 * its views from one ParkingSession2. Each binding builds fresh zone, money and date helpers, then
 * sets the zone icon and location text, purchase date, first vehicle, remaining duration, status
 * badge and cost in turn. Views whose source data is null or missing keep whatever content they
 * already had, so the card only fills in the session fields that are present.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.utils.ParkingDates
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import java.text.SimpleDateFormat
import java.util.Locale

class RefundSessionCardView
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {

    init {
        // Attaching to this (true) makes the layout's views children of the card, so the
        // findViewById calls in bindSession find them.
        LayoutInflater.from(context).inflate(R.layout.item_refund_centre_session_card, this, true)
    }

    fun bindSession(session: ParkingSession2) {
        val context = context

        val zoneUtils = ZoneUtils()
        val moneyFormatter = MoneyFormatter()
        val parkingSessionDates = ParkingDates()
        // The date pattern comes from a string resource and is applied with the device's default
        // locale.
        val simpleDateFormat = SimpleDateFormat(context.getString(R.string.simple_date_format_date), Locale.getDefault())

        with(findViewById<CardView>(R.id.session_card_view)) {
            // Gives a flat card: elevation is removed and a grey outline drawable is used as the
            // background instead.
            cardElevation = 0F
            background = ContextCompat.getDrawable(context, R.drawable.shape_rounded_square_grey_outline)
        }

        // A null zoneType, or one that isTypeTwo rejects, falls through to the on-street icon.
        if (session.zoneType?.let { zoneUtils.isTypeTwo(it.toInt()) } == true) {
            with(findViewById<ImageView>(R.id.zone_location_icon)) {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_parking_offstreet))
            }
        } else {
            with(findViewById<ImageView>(R.id.zone_location_icon)) {
                setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_parking_onstreet))
            }
        }

        with(findViewById<TextView>(R.id.zone_location_text_view)) {
            text = zoneUtils.formatLocation(context, session.zoneNumber, session.zoneName, session.zoneLocation)
        }

        zoneUtils.run {
            // The purchase date shown is the session's parsed end date; when parsing yields null,
            // the text view is left unchanged.
            parkingSessionDates.parseEndDate(session)?.let { date ->
                findViewById<TextView>(R.id.purchase_date_text_view).text = simpleDateFormat.format(date)
            }
        }

        // Only the first vehicle is displayed, with its registration and an icon chosen by vehicle
        // type.
        session.vehicles?.let { vehicles ->
            if (vehicles.isNotEmpty() && vehicles[0] != null) {
                with(findViewById<TextView>(R.id.vrm_text_view)) {
                    text = vehicles[0].vrm
                    setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(context, UiUtils.getVehicleIcon(vehicles[0].vehicleType)),
                        null, null, null)
                }
            }
        }

        findViewById<TextView>(R.id.duration_text_view).text = parkingSessionDates.formatRemaining(resources, session)

        with(findViewById<TextView>(R.id.session_status_text_view)) {
            // Expired is tested before future-dated, so a session that matches both shows as
            // expired; anything else counts as active.
            when {
                parkingSessionDates.isExpired(session) -> {
                    text = context.getString(R.string.sessions_expired)
                    background = ContextCompat.getDrawable(context, R.drawable.session_status_expired)
                }
                parkingSessionDates.isFutureDated(session) -> {
                    text = context.getString(R.string.sessions_scheduled)
                    background = ContextCompat.getDrawable(context, R.drawable.session_status_scheduled)
                }
                else -> {
                    text = context.getString(R.string.sessions_active)
                    background = ContextCompat.getDrawable(context, R.drawable.session_status_active)
                }
            }
        }

        // The cost view becomes visible only when both costs and its total are non-null.
        session.costs?.let { costs ->
            costs.total?.let {
                with(findViewById<TextView>(R.id.cost_text_view)) {
                    text = moneyFormatter.format(costs.total)
                    visibility = View.VISIBLE
                }
            }
        }
    }
}

/*
 * Builds refund-centre parking session cards showing location, end date, the first vehicle's VRM
 * and icon, a zone icon, a status badge, the remaining duration and the total cost.
 * getItemViewType chooses the card layout in onCreateViewHolder and decides whether
 * onBindViewHolder attaches a click listener. Outside PCN lists, a session with a refund already
 * requested gets the refund-requested layout and takes no taps. Taps on other cards push the
 * session into a PublishSubject returned by getCardClickedListener. The helper objects and the
 * date format are created once per adapter and reused for every bind.
 */
package co.uk.zaltevel.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.utils.ParkingDates
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import java.text.SimpleDateFormat
import java.util.Locale
import rx.subjects.PublishSubject

class RefundCentreSessionsAdapter(private val sessions: ArrayList<ParkingSession2>, private val context: Context, private val isPcn: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val zoneUtils = ZoneUtils()
    private val priceFormatter = MoneyFormatter()
    private val sessionHelper = ParkingDates()
    private val dateUtils = DateTimeHelper()
    /**
     * The pattern comes from a string resource and the device's default locale, both read once
     * when the adapter is built.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(context.getString(R.string.simple_date_format_date), Locale.getDefault())
    private val cardClickedListener: PublishSubject<ParkingSession2> = PublishSubject.create()

    fun getCardClickedListener(): PublishSubject<ParkingSession2> {
        return cardClickedListener
    }

    override fun getItemCount(): Int {
        return sessions.size
    }

    // 3 for PCN lists, 2 once a refund has been requested, otherwise 1
    override fun getItemViewType(position: Int): Int {
        // PCN lists return 3 without looking at the session, so a refund request never changes the
        // layout or clickability there.
        if (isPcn) return 3

        val session = sessions[position]
        // refundRequested is compared with true, so null counts as not requested: null or false
        // gives 1, and true gives 2.
        return if (session.refundRequested == true) 2 else 1
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as SessionViewHolder
        val session = sessions[position]
        // Set on every bind so the holder carries the session it currently shows.
        holder.session = session

        holder.locationText.text = zoneUtils.formatLocation(context, session.zoneNumber, session.zoneName, session.zoneLocation)

        // The session's end date is shown as the purchase date; when parsing returns null, the
        // text view is not updated.
        val purchaseDate = sessionHelper.parseEndDate(session)
        if (purchaseDate != null) {
            holder.purchaseDateText.text = dateFormat.format(purchaseDate)
        }

        val vehicles = session.vehicles
        // Only the first vehicle is shown; a null or empty list leaves the VRM text and its icon
        // unchanged.
        if (vehicles != null && !vehicles.isEmpty()) {
            val vehicle = vehicles[0]
            holder.vrmText.text = vehicle.vrm
            val drawableStart = ContextCompat.getDrawable(context, UiUtils.getVehicleIcon(vehicle.vehicleType))
            holder.vrmText.setCompoundDrawablesWithIntrinsicBounds(drawableStart, null, null, null)
        }

        if (session.zoneType != null) {
            // Checked in order: isTypeTwo gives the off-street icon, 1 gives on-street, and any
            // other value gives the green icon; a null zoneType leaves the icon unchanged.
            if (zoneUtils.isTypeTwo(session.zoneType!!.toInt())) {
                holder.locationIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_parking_offstreet))
            } else if (session.zoneType!!.toInt() == 1) {
                holder.locationIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_parking_onstreet))
            } else {
                holder.locationIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_park_filled_green))
            }
        }


        when {
            // Expired is tested first, so a session that is both expired and future-dated shows as
            // expired, and one that is neither shows as active.
            sessionHelper.isExpired(session) -> {
                holder.statusText.text = context.getString(R.string.sessions_expired)
                holder.statusText.background = ContextCompat.getDrawable(context, R.drawable.session_status_expired)
            }
            sessionHelper.isFutureDated(session) -> {
                holder.statusText.text = context.getString(R.string.sessions_scheduled)
                holder.statusText.background = ContextCompat.getDrawable(context, R.drawable.session_status_scheduled)
            }
            else -> {
                holder.statusText.text = context.getString(R.string.sessions_active)
                holder.statusText.background = ContextCompat.getDrawable(context, R.drawable.session_status_active)
            }
        }

        // Cost appears only when both costs and total are non-null. Otherwise the cost view is
        // hidden.
        holder.costText.visibility = View.GONE
        session.costs?.total?.let {
            holder.costText.text = priceFormatter.format(it)
            holder.costText.visibility = View.VISIBLE
        }

        holder.durationText.text = sessionHelper.formatRemaining(context.getResources(), session)

        // A type-2 row clears its listener because the holder may carry one from an earlier bind.
        // E.g. isPcn false with refundRequested true gives 2 and the card ignores taps, while the
        // same session in a PCN list gets 3 and stays clickable.
        if (getItemViewType(position) == 2) {
            holder.itemView.setOnClickListener(null)
        } else {
            holder.itemView.setOnClickListener { onSessionClick(session, it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, pos: Int): RecyclerView.ViewHolder {
        // pos receives the value from getItemViewType: 2 inflates the refund-requested card, and 1
        // and 3 share the standard card.
        return if (pos == 2) {
            SessionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_refund_centre_session_card_refund_requested, parent, false))
        } else {
            SessionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_refund_centre_session_card, parent, false))
        }
    }

    private fun onSessionClick(session: ParkingSession2, view: View) {
        cardClickedListener.onNext(session)
    }

    @Keep
    companion object

    open class SessionViewHolder(root: View) : RecyclerView.ViewHolder(root) {

        val locationIcon: ImageView = root.findViewById(R.id.zone_location_icon)
        val sessionCardView: CardView = root.findViewById(R.id.session_card_view)
        val locationText: TextView = root.findViewById(R.id.zone_location_text_view)
        val purchaseDateText: TextView = root.findViewById(R.id.purchase_date_text_view)
        val vrmText: TextView = root.findViewById(R.id.vrm_text_view)
        val durationText: TextView = root.findViewById(R.id.duration_text_view)
        val statusText: TextView = root.findViewById(R.id.session_status_text_view)
        val costText: TextView = root.findViewById(R.id.cost_text_view)

        /**
         * Null until the holder is first bound in onBindViewHolder.
         */
        var session: ParkingSession2? = null
    }
}

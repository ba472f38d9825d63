/*
 * Lists finished parking sessions as cards and reports user actions through four subjects: card
 * taps, discount barcode taps, and the "park again" and receipt menu choices. getItemViewType
 * marks a row as a month header when it is the first row, or when its start month or year differs
 * from the row just before it. onBindViewHolder uses that to reveal the month label, and both row
 * kinds share one layout. Binding reads dates, zone type, menu rules and the active barcode
 * through helper objects. Several views are reset before they are filled because holders are
 * reused across sessions.
 */
package co.uk.zaltevel.android.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.account.model.Barcode
import app.account.model.ParkingSession2
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.utils.MoneyFormatter
import co.uk.zaltevel.android.utils.SessionFinder
import co.uk.zaltevel.android.utils.ParkingDates
import co.uk.zaltevel.android.utils.UiUtils
import co.uk.zaltevel.android.utils.ZoneUtils
import rx.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ExpiredSessionAdapter(private val sessions: List<ParkingSession2>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Every other row type is 0. onCreateViewHolder ignores the type, so it only changes
         * whether the month label is shown.
         */
        private val HEADER_VIEW_TYPE = 1
    }

    val sessionClicks: PublishSubject<ParkingSession2> = PublishSubject.create<ParkingSession2>()
    val discountClicks: PublishSubject<Pair<ParkingSession2, Barcode>> = PublishSubject.create<Pair<ParkingSession2, Barcode>>()
    val parkAgainClicks: PublishSubject<ParkingSession2> = PublishSubject.create<ParkingSession2>()
    val receiptClicks: PublishSubject<ParkingSession2> = PublishSubject.create<ParkingSession2>()
    private val discountFinder = SessionFinder()
    private val priceFormatter = MoneyFormatter()
    private val sessionHelper = ParkingDates()
    private val zoneUtils = ZoneUtils()

    override fun getItemCount(): Int {
        return sessions.size
    }

    override fun getItemViewType(position: Int): Int {
        var previous: ParkingSession2? = null
        if (position >= 1) {
            previous = sessions[position - 1]
        }
        // Position 0 has no previous row and is always a header.
        if (previous == null) {
            return HEADER_VIEW_TYPE
        } else {
            val date = sessionHelper.parseStartDate(sessions[position])
            val previousDate = sessionHelper.parseStartDate(previous)
            // If either start date is null, the row falls through to 0 and gets no header.
            if (date != null && previousDate != null) {
                val calendar = Calendar.getInstance()
                val previousCalendar = Calendar.getInstance()
                calendar.time = date
                previousCalendar.time = previousDate
                // The year is compared as well as the month: a row in month 5 of one year
                // following a row in month 5 of the year before differs only by year, and still
                // gets the header type.
                if (calendar.get(Calendar.MONTH) != previousCalendar.get(Calendar.MONTH)
                        || calendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR)) {
                    return HEADER_VIEW_TYPE
                }
            }
        }
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ExpiredSessionViewHolder
        val context = viewHolder.itemView.context
        val session = sessions[position]
        viewHolder.session = session
        val vehicles = session.vehicles
        val date = sessionHelper.parseStartDate(session)

        // The header check is repeated from the position. A row whose start date does not parse
        // gets no month label, even at position 0.
        if (date != null && getItemViewType(position) == HEADER_VIEW_TYPE) {
            viewHolder.monthView.visibility = View.VISIBLE
            viewHolder.monthView.text = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(date)
        }

        // Zone types for which isTypeTwo is true get the off-street icon. All other types, and a
        // null type, get the on-street icon.
        if (session.zoneType != null) {
            if (zoneUtils.isTypeTwo(session.zoneType!!.toInt())) {
                viewHolder.zoneCodeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_parking_offstreet), null, null, null)
            } else {
                viewHolder.zoneCodeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_parking_onstreet), null, null, null)
            }
        } else {
            viewHolder.zoneCodeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.ic_parking_onstreet), null, null, null)

        }

        viewHolder.zoneCodeView.text = session.zoneNumber
        viewHolder.zoneNameView.text = session.zoneName

        // If there is no cost total, the price text is left empty.
        viewHolder.priceView.text = null
        session.costs?.total?.let { total ->
            viewHolder.priceView.text = priceFormatter.format(total.toInt())
        }

        // Only the first vehicle is shown. A null or empty list leaves the registration text
        // empty with no icon.
        viewHolder.vrmView.text = null
        viewHolder.vrmView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        if (vehicles != null && !vehicles.isEmpty()) {
            val vehicle = vehicles[0]
            viewHolder.vrmView.text = vehicle.vrm
            if (context != null) {
                // The icon for the vehicle type is tinted with the secondary color and placed at
                // the start of the registration text.
                var vehicleIcon = UiUtils.getVehicleIcon(vehicle.vehicleType)
                val vehicleIconDrawable = ContextCompat.getDrawable(context, vehicleIcon)
                vehicleIconDrawable?.setTint(ContextCompat.getColor(context, R.color.secondary))

                viewHolder.vrmView.setCompoundDrawablesWithIntrinsicBounds(vehicleIconDrawable, null, null, null)
            }
        }

        // Cleared first so a reused holder does not keep the previous session's date when this one
        // has none. Otherwise it shows the short month and day.
        viewHolder.dateView.text = null
        if (date != null) {
            viewHolder.dateView.text = SimpleDateFormat("MMM d", Locale.getDefault()).format(date)
        }

        viewHolder.itemView.setOnClickListener {
            sessionClicks.onNext(session)
        }

        val menuButton = viewHolder.menuButton

        // The menu button shows only for UK or stop-start sessions that also have a non-empty VAT
        // invoice id. Every other session hides it.
        var showOverflowMenu = false
        if (sessionHelper.isUkSession(session) || sessionHelper.isStopStartActive(session)) {
            showOverflowMenu = !TextUtils.isEmpty(session.vatInvoiceId)
        }

        menuButton.visibility = if (showOverflowMenu) View.VISIBLE else View.GONE

        menuButton.setOnClickListener {
            // the session currently bound to the holder at click time
            val clickedSession = viewHolder.session
            val popup = PopupMenu(menuButton.context, menuButton)
            val inflater = popup.menuInflater
            val ukSession = sessionHelper.isUkSession(clickedSession)
            val stopStartActive = sessionHelper.isStopStartActive(clickedSession)
            // Picks the menu from the two flags. UK alone gives the park-again menu, stop-start
            // alone gives the receipt menu, and both or neither give the full menu.
            val menuResourceId = if (ukSession && !stopStartActive) R.menu.menu_park_again
            else if (!ukSession && stopStartActive) R.menu.menu_show_receipt
            else R.menu.menu_session_expired_full
            inflater.inflate(menuResourceId, popup.menu)
            // The two handled actions emit the clicked session and return false; any other item
            // returns true.
            popup.setOnMenuItemClickListener({ item ->
                when (item.itemId) {
                    R.id.action_park_again -> {
                        parkAgainClicks.onNext(clickedSession)
                        return@setOnMenuItemClickListener false
                    }
                    R.id.action_show_receipts -> {
                        receiptClicks.onNext(clickedSession)
                        return@setOnMenuItemClickListener false
                    }
                    else -> return@setOnMenuItemClickListener true
                }
            })

            UiUtils.forceShowMenuIcons(popup)
            popup.show()
        }

        // Hidden and unhooked first so a recycled holder never keeps a discount button from an
        // earlier session.
        viewHolder.offerCodeButton.visibility = View.GONE
        viewHolder.offerCodeButton.setOnClickListener(null)
        if (session.barcodes != null && !session.barcodes!!.isEmpty()) {
            // The button appears only when the session has barcodes and findActiveItem returns
            // one. Its label is put into the short discount string.
            val discountBarcode = discountFinder.findActiveItem(session)

            if (discountBarcode != null) {
                val offerCodeButton = viewHolder.offerCodeButton
                offerCodeButton.text = context.getString(R.string.view_discount_barcode_short, discountBarcode.label)
                offerCodeButton.visibility = View.VISIBLE

                offerCodeButton.setOnClickListener {
                    // Emits the session together with the barcode found at bind time.
                    discountClicks.onNext(Pair(session, discountBarcode))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_session_card_expired, parent, false)
        return ExpiredSessionViewHolder(view)
    }

    class ExpiredSessionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lookups with !! throw at holder creation if the layout lacks the id.
         */
        val monthView = itemView.findViewById<TextView>(R.id.item_session_card_expired_month)!!
        val zoneCodeView = itemView.findViewById<TextView>(R.id.zone_code)!!
        val zoneNameView = itemView.findViewById<TextView>(R.id.zone_name)!!
        val priceView = itemView.findViewById<TextView>(R.id.session_price)!!
        val vrmView = itemView.findViewById<TextView>(R.id.session_vrm)!!
        val dateView = itemView.findViewById<TextView>(R.id.session_date)!!
        val offerCodeButton = itemView.findViewById<TextView>(R.id.offer_code_button)!!
        val menuButton: ImageView = itemView.findViewById(R.id.menu)
        /**
         * Starts as an empty session so the field is non-null before the first bind.
         * onBindViewHolder overwrites it, and the menu click reads it.
         */
        var session: ParkingSession2 = ParkingSession2()
    }
}

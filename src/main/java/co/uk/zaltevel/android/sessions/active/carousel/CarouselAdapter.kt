/*
 * Binds a list of Session objects to RecyclerView cards and picks one of five card layouts for
 * each session from its charge method, provider, interface type and extendable flag.
 * getItemViewType returns a number, onCreateViewHolder inflates the binding and holder for that
 * number, and onBindViewHolder fills the holder's views. It also wires each clickable view to one
 * of the public click fields, calling i on that field with the card's session. Every card binds
 * the zone number, the vehicle registration and the session view the same way, and four of the
 * five share an actions row whose enabled states come from the session and from remote config. A
 * holder's timer runs only while its view is attached, and updateSessions replaces the whole list.
 */
package co.uk.zaltevel.android.sessions.active.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import bindings.bindVehicleReg
import bindings.bindZoneNumber
import bindings.findBarcode
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.remoteConfig.RemoteConfig
import co.uk.zaltevel.android.utils.DateFormatHelper
import co.uk.zaltevel.android.utils.SessionUtils
import ctt.uk.co.api.zaltevel.rest.models.data.Session
import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider
import databinding.AutopayItemBinding
import databinding.DefaultItemBinding
import databinding.ExtendItemBinding
import databinding.ParkBeeItemBinding
import databinding.StopItemBinding
import enums.ChargeMethod
import jn.b_2
import listeners.StopTimeClickListener
import types.InterfaceType
import viewholder.CarouselViewHolder

class CarouselAdapter(initialSessions: List<Session>?) : RecyclerView.Adapter<CarouselViewHolder>() {

    /**
     * Shared by every bind call rather than created per card; the stop/start card uses both to
     * work out and format its end time.
     */
    private val sessionUtils = SessionUtils()
    private val dateFormatter = DateFormatHelper()

    /**
     * There are ten click fields, one per kind of tap. Bound listeners call i on them with the
     * session of the card that was tapped.
     */
    val detailsClicks: b_2<Session> = b_2.a0()
    val swapClicks: b_2<Session> = b_2.a0()
    val changeClicks: b_2<Session> = b_2.a0()
    val stopClicks: b_2<Session> = b_2.a0()
    val payClicks: b_2<Session> = b_2.a0()
    val barcodeClicks: b_2<Session> = b_2.a0()
    val findCarClicks: b_2<Session> = b_2.a0()
    val endClicks: b_2<Session> = b_2.a0()
    val zoneClicks: b_2<Session> = b_2.a0()
    val extendClicks: b_2<Session> = b_2.a0()

    /**
     * A null constructor list becomes an empty one, so getItemCount returns 0 instead of failing.
     */
    private var sessions: List<Session> = initialSessions ?: emptyList()

    override fun getItemCount(): Int = sessions.size

    // View types: 0 default, 1 extendable, 2 stop/start, 3 ParkBee, 4 autopay
    override fun getItemViewType(position: Int): Int {
        val session = sessions[position]
        // STOPSTART is tested before isExtendable, so an extendable stop/start session still gets
        // 2, 3 or 4. Within STOPSTART, ParkBee is checked first: a ParkBee session with an AUTOPAY
        // interface type gets 3, not 4.
        return when {
            session.chargeMethod == ChargeMethod.STOPSTART.value -> {
                if (session.provider == Provider.ParkBee) {
                    3
                } else if (InterfaceType.AUTOPAY == session.interfaceType) {
                    4
                } else {
                    2
                }
            }
            session.isExtendable -> 1
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
        // The holder type comes from getItemViewType for this same position, so each branch below
        // matches the layout inflated for this session.
        val session = sessions[position]
        val valid = sessionUtils.isValid(session)
        // This is false when the session is not valid, or when vatInvoiceId is null or empty; it
        // only gates the actions row's end button.
        val hasVatInvoice = valid && !session.vatInvoiceId.isNullOrEmpty()

        when (holder) {
            is CarouselViewHolder.DefaultHolder -> with(holder.binding) {
                zoneNumber.bindZoneNumber(session)
                vehicleReg.bindVehicleReg(session)
                sessionView.setSession(session)

                // findBarcode is called twice. The text is still formatted with a null label when
                // there is no barcode, but the view is then GONE.
                barcode.apply {
                    text = context.getString(R.string.view_discount_barcode_short, session.findBarcode()?.label)
                    visibility = if (session.findBarcode() != null) View.VISIBLE else View.GONE
                    setOnClickListener { endClicks.i(session) }
                }
                actions.run {
                    swap.run {
                        // Swap needs both the remote config flag "show_swap_vrm" and at least one
                        // vehicle on the session; an empty or null vehicle list disables it even
                        // when the flag is on.
                        isEnabled = RemoteConfig.instance.isEnabled("show_swap_vrm") && !session.vehicles.isNullOrEmpty()
                        setOnClickListener { swapClicks.i(session) }
                    }
                    end.run {
                        isEnabled = hasVatInvoice
                        setOnClickListener { extendClicks.i(session) }
                    }
                    findCar.run {
                        // A null preAuthFlag counts as false. In that case the text is left
                        // untouched rather than set to another string.
                        if (session.preAuthFlag == true) {
                            text = context.getString(R.string.find_my_car_find_vehicle)
                        }
                        isEnabled = !session.vehicles.isNullOrEmpty()
                        setOnClickListener { barcodeClicks.i(session) }
                    }
                }
                // A tap on any part of the card outside its own clickable views reports to
                // detailsClicks.
                root.setOnClickListener { detailsClicks.i(session) }
            }
            is CarouselViewHolder.ExtendHolder -> with(holder.binding) {
                zoneNumber.bindZoneNumber(session)
                vehicleReg.bindVehicleReg(session)
                sessionView.setSession(session)

                // The stop button, wired to stopClicks, is what this card has beyond the default
                // card; the rest of the binding repeats the default branch.
                stop.setOnClickListener { stopClicks.i(session) }
                barcode.apply {
                    text = context.getString(R.string.view_discount_barcode_short, session.findBarcode()?.label)
                    visibility = if (session.findBarcode() != null) View.VISIBLE else View.GONE
                    setOnClickListener { endClicks.i(session) }
                }
                actions.run {
                    swap.run {
                        isEnabled = RemoteConfig.instance.isEnabled("show_swap_vrm") && !session.vehicles.isNullOrEmpty()
                        setOnClickListener {
                            swapClicks.i(session)
                        }
                    }
                    end.run {
                        isEnabled = hasVatInvoice
                        setOnClickListener {
                            extendClicks.i(session)
                        }
                    }
                    findCar.run {
                        if (session.preAuthFlag == true) {
                            text = context.getString(R.string.find_my_car_find_vehicle)
                        }
                        isEnabled = !session.vehicles.isNullOrEmpty()
                        setOnClickListener { barcodeClicks.i(session) }
                    }
                }
                root.setOnClickListener {
                    detailsClicks.i(session)
                }
            }
            is CarouselViewHolder.StopStartHolder -> with(holder.binding) {
                // These locals only copy the adapter's fields. context is taken from the root view
                // of this card.
                val sessionUtils = sessionUtils
                val dateFormatter = dateFormatter
                val context = root.context
                zoneNumber.bindZoneNumber(session)
                vehicleReg.bindVehicleReg(session)
                sessionView.setSession(session)

                // Inside actions.run below, findCar resolves to the actions row's view. This
                // listener is on the binding's own findCar and feeds findCarClicks.
                findCar.setOnClickListener { findCarClicks.i(session) }

                // If the booking ends after today, only a date is shown; otherwise only a time is
                // shown.
                val endDate = sessionUtils.getEndDate(session)
                // For example, a booking that ends later today makes doesBookingEndAfterToday
                // false and printTime true, so the time formatter is used.
                val printTime = !sessionUtils.doesBookingEndAfterToday(session)
                val time = if (printTime) {
                    dateFormatter.timeFormat(context, false).format(endDate?.time)
                } else {
                    dateFormatter.dateFormat(context).format(endDate?.time)
                }
                barcode.apply {
                    text = context.getString(R.string.view_discount_barcode_short, session.findBarcode()?.label)
                    // As on the other cards, visibility here depends on findBarcode finding a
                    // match.
                    visibility = if (session.findBarcode() != null) View.VISIBLE else View.GONE
                    setOnClickListener { endClicks.i(session) }
                }
                info.apply {
                    // The label and the StopTimeClickListener both receive the same formatted
                    // string, so the tap handler sees exactly what is displayed.
                    text = context.getString(R.string.session_parking_stops_at, time)
                    setOnClickListener(StopTimeClickListener(context, time))
                }
                actions.run {
                    swap.run {
                        isEnabled = RemoteConfig.instance.isEnabled("show_swap_vrm") && !session.vehicles.isNullOrEmpty()
                        setOnClickListener { swapClicks.i(session) }
                    }
                    end.run {
                        isEnabled = hasVatInvoice
                        setOnClickListener { extendClicks.i(session) }
                    }
                    findCar.run {
                        if (session.preAuthFlag == true) {
                            text = context.getString(R.string.find_my_car_find_vehicle)
                        }
                        isEnabled = !session.vehicles.isNullOrEmpty()
                        setOnClickListener { barcodeClicks.i(session) }
                    }
                }
                root.setOnClickListener { detailsClicks.i(session) }
            }
            is CarouselViewHolder.ParkBeeHolder -> with(holder.binding) {
                zoneNumber.bindZoneNumber(session)
                vehicleReg.bindVehicleReg(session)
                sessionView.setSession(session)

                pay.run {
                    setOnClickListener {
                        payClicks.i(session)
                    }
                    // For example, null properties enable pay. Properties whose values are null or
                    // empty disable it, and properties with at least one value enable it.
                    isEnabled = session.properties == null || !session.properties?.values.isNullOrEmpty()
                }

                // The ParkBee card has no barcode view to bind; it has pay and change buttons
                // instead.
                change.setOnClickListener { changeClicks.i(session) }
                actions.run {
                    swap.run {
                        isEnabled = RemoteConfig.instance.isEnabled("show_swap_vrm") && !session.vehicles.isNullOrEmpty()
                        setOnClickListener {
                            swapClicks.i(session)
                        }
                    }
                    end.run {
                        isEnabled = hasVatInvoice
                        setOnClickListener {
                            extendClicks.i(session)
                        }
                    }
                    findCar.run {
                        if (session.preAuthFlag == true) {
                            text = context.getString(R.string.find_my_car_find_vehicle)
                        }
                        isEnabled = !session.vehicles.isNullOrEmpty()
                        setOnClickListener { barcodeClicks.i(session) }
                    }
                }
                root.setOnClickListener {
                    detailsClicks.i(session)
                }
            }
            is CarouselViewHolder.AutopayHolder -> with(holder.binding) {
                zoneNumber.bindZoneNumber(session)
                vehicleReg.bindVehicleReg(session)
                sessionView.setSession(session)
                zone.run {
                    setOnClickListener {
                        zoneClicks.i(session)
                    }
                    // The zone button shows only when the session has at least one access barcode.
                    visibility = if (session.accessBarcodes.isNullOrEmpty()) View.GONE else View.VISIBLE
                }

                actions.run {
                    // On autopay cards swap is always disabled, and no swap listener is attached
                    // in this branch.
                    swap.isEnabled = false
                    end.run {
                        isEnabled = hasVatInvoice
                        setOnClickListener {
                            extendClicks.i(session)
                        }
                    }
                    findCar.run {
                        if (session.preAuthFlag == true) {
                            text = context.getString(R.string.find_my_car_find_vehicle)
                        }
                        isEnabled = !session.vehicles.isNullOrEmpty()
                        setOnClickListener { barcodeClicks.i(session) }
                    }
                }
                root.setOnClickListener {
                    detailsClicks.i(session)
                }
            }
        }
    }

    /**
     * The numbers match the ones getItemViewType returns. 0 and any unknown number fall to the
     * default layout. attachToParent is false because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        return when (viewType) {
            1 -> {
                val binding = ExtendItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CarouselViewHolder.ExtendHolder(binding)
            }
            2 -> {
                val binding = StopItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CarouselViewHolder.StopStartHolder(binding)
            }
            3 -> {
                val binding = ParkBeeItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CarouselViewHolder.ParkBeeHolder(binding)
            }
            4 -> {
                val binding = AutopayItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CarouselViewHolder.AutopayHolder(binding)
            }
            else -> {
                val binding = DefaultItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CarouselViewHolder.DefaultHolder(binding)
            }
        }
    }

    override fun onViewAttachedToWindow(holder: CarouselViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Attach and detach can happen many times for one holder as cards scroll in and out, so
        // the timer is started here rather than in bind.
        holder.timer.start()
    }

    override fun onViewDetachedFromWindow(holder: CarouselViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.timer.stop()
    }

    override fun onViewRecycled(holder: CarouselViewHolder) {
        super.onViewRecycled(holder)
        // The timer is also stopped on recycle, so a holder reused for another session does not
        // keep running from its previous one.
        holder.timer.stop()
    }

    fun updateSessions(newSessions: List<Session>) {
        // The adapter keeps the given list reference. notifyDataSetChanged makes RecyclerView ask
        // again for view types and rebind every visible card, so a session whose type changed gets
        // a new layout.
        sessions = newSessions
        notifyDataSetChanged()
    }

    @Keep
    companion object
}

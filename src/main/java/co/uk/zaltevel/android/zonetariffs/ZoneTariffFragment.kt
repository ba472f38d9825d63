/*
 * Shows a parking zone's tariff summary, built from a zone and a "tag_session" flag read from the
 * fragment's arguments. The summary is fetched once per activity with TariffSummaryRequest on an
 * IO thread. The response goes to the activity-scoped ZoneTariffViewModel, which publishes the
 * summary in tariffDetails and a Result in a status LiveData made for that request. The fragment
 * observes both against its view lifecycle: updateTariffDetails fills fixed views and builds the
 * price, restriction and fee rows in code, and handleStatus ends the spinner and reports failures.
 * onCreateView must bind the lateinit views before onActivityCreated and updateTariffDetails use
 * them.
 */
package co.uk.zaltevel.android.zonetariffs

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import app.account.model.ParkingZone
import app.account.model.TariffPrice
import app.account.model.TariffSummary
import app.api.TariffSummaryRequest
import co.uk.zaltevel.android.R
import co.uk.zaltevel.android.dialogs.PopupDialog
import co.uk.zaltevel.android.model.Result
import co.uk.zaltevel.android.model.ZoneType
import co.uk.zaltevel.android.utils.DateTimeHelper
import co.uk.zaltevel.android.utils.ZoneUtils
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ZoneTariffFragment : Fragment() {
    private lateinit var progressBarView: View
    private lateinit var mainContentView: View

    private lateinit var zoneDetailsView: TextView
    private lateinit var operatorDetailsView: TextView

    private lateinit var notesLayout: LinearLayout
    private lateinit var aboutLayout: LinearLayout
    private lateinit var restrictionsLayout: LinearLayout

    private var zone: ParkingZone? = null

    /**
     * Set from the "tag_session" argument; when true, the about, operator, notes and restrictions
     * sections are hidden, and updateTariffDetails checks it before making notes or restrictions
     * visible again.
     */
    private var isSessionTag = false

    /**
     * Shared with the activity, so a summary fetched earlier is still held when the fragment is
     * recreated, and onActivityCreated then skips the request.
     */
    private val viewModel: ZoneTariffViewModel by activityViewModels()

    private var zoneUtils = ZoneUtils()
    private val dateFormats = DateTimeHelper()

    /**
     * Builds a TitleFour heading whose top margin is dividerHeight in dp; zero or less gives no
     * margin. Callers pass 24 for a period heading, 12 for the first group label and 20 for later
     * labels.
     */
    private fun createTextView(context: Context, text: String, dividerHeight: Int): View {
        val view = TextView(ContextThemeWrapper(context, R.style.TitleFour))
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

        if (dividerHeight > 0) {
            lp.setMargins(0, dpToPx(dividerHeight), 0, 0)
        }

        view.layoutParams = lp

        view.text = text

        return view
    }

    /**
     * Scales dp by the screen density and truncates to whole pixels; for example, 8dp at density
     * 2.75 is 22.0, giving 22, and 24dp at density 1.5 gives 36.
     */
    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(), resources.displayMetrics).toInt()
    }

    /**
     * NONE is the value set before the request, so the spinner stays until a real result arrives;
     * any other status shows the content. EMPTY covers both an API error and a failed request: the
     * dialog shows the status label if there is one, otherwise the generic sorry text, and closing
     * it pops the parent fragment manager's back stack.
     */
    private fun handleStatus(status: Result) {
        if (Result.NONE != status) {
            showProgress(false)
        }

        if (Result.EMPTY == status) {
            // If the fragment has no context, the builder is null and every later call on it is
            // skipped, so no dialog appears.
            val popupDialog = context?.let {
                PopupDialog.PopupDialogBuilder(it)
            }
            val title = getString(R.string.info)
            val message = status.getLabel() ?: getString(R.string.generic_sorry_error)
            popupDialog?.title = title
            popupDialog?.message = message
            popupDialog?.setPositiveButton(R.string.close, { _, _ ->
                parentFragmentManager.popBackStack()
            })

            popupDialog?.show()
        }
    }

    /**
     * Does nothing without a zone. Otherwise it fills the header, notes and about rows, then
     * appends period headings and price tables, the restrictions table and fee rows to their
     * containers, in that order.
     */
    private fun updateTariffDetails(tariffSummary: TariffSummary) {
        val zone = this.zone ?: return
        val context = requireContext()
        val view = requireView()

        zoneDetailsView.text = zoneUtils.formatLocation(context, zone.zoneNumber, zone.zoneName, "")
        operatorDetailsView.text = context.getString(R.string.tariff_summary_operator, zone.operatorName)

        // Notes are parsed as HTML and given LinkMovementMethod so their links can be tapped; the
        // text is set even when the session flag keeps the notes section hidden.
        if (!tariffSummary.notes.isNullOrBlank()) {
            if (!isSessionTag) notesLayout.visibility = View.VISIBLE
            val notesView = view.findViewById<TextView>(R.id.notes_text)
            notesView.text = HtmlCompat.fromHtml(tariffSummary.notes, HtmlCompat.FROM_HTML_MODE_LEGACY)
            notesView.movementMethod = LinkMovementMethod.getInstance()
        }

        val vehicleRestrictionsView = view.findViewById<TextView>(R.id.about_vehicles_permitted_text)
        val vehicleRestrictions = zone.vehicleRestrictions
        // A null or empty list shows the "any vehicles" text; otherwise the entries are joined
        // with the default ", " separator.
        if (vehicleRestrictions.isNullOrEmpty()) {
            vehicleRestrictionsView.text = context.getString(R.string.tariff_summary_about_permitted_vehicles_any)
        } else {
            vehicleRestrictionsView.text = zone.vehicleRestrictions.joinToString()
        }

        val allowAdvParkingView = view.findViewById<TextView>(R.id.about_advance_parking_text)
        allowAdvParkingView.text = if (zone.isAllowAdvanceParking) {
            context.getString(R.string.yes)
        } else {
            context.getString(R.string.no)
        }

        val parkingType = view.findViewById<TextView>(R.id.about_location_type_text)
        // The zone type is compared as text with ZoneType.ON_STREET.value, and any other value is
        // shown as off street.
        parkingType.text = if (zone.zoneType.toString() == ZoneType.ON_STREET.value) {
            context.getString(R.string.tariff_summary_on_street)
        } else {
            context.getString(R.string.tariff_summary_off_street)
        }

        // The postcode row is made visible here and only when the zone has a postcode.
        if (!zone.postcode.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.about_postcode_text).text = zone.postcode
            view.findViewById<View>(R.id.about_postcode_row).visibility = View.VISIBLE
        }

        // The timestamp is parsed with the UTC ISO format and shown in the date format from
        // DateTimeHelper for this context; any exception while parsing or formatting leaves the
        // updated-date view as it was.
        if (!tariffSummary.lastUpdated.isNullOrEmpty()) {
            try {
                val date = dateFormats.utcIsoFormat.parse(tariffSummary.lastUpdated)
                val updatedDate = view.findViewById<TextView>(R.id.tariff_updated_date)
                val dateFormat = dateFormats.getDateFormat(context)
                updatedDate.text = context.getString(R.string.tariff_summary_updated, dateFormat.format(date!!))
            } catch (e: Exception) {
            }
        }

        val tariffs = tariffSummary.tariffs
        val tariffDataContainer = view.findViewById<LinearLayout>(R.id.tariff_data)
        // With no tariffs the whole tariff block is hidden; a tariff whose periods are null adds
        // nothing.
        if (tariffs.isNullOrEmpty()) {
            tariffDataContainer.visibility = View.GONE
        } else {
            tariffDataContainer.visibility = View.VISIBLE

            // Each period gets a heading from the tariff's validity, then ", ", then the period's
            // description. For example, "Mon-Fri" and "08:00-18:00" give "Mon-Fri, 08:00-18:00".
            // If both are blank, an empty heading is still added with its 24dp margin.
            for (tariff in tariffs) {
                val periods = tariff.periods
                for (period in periods.orEmpty()) {
                    val validity = StringBuilder()

                    if (!tariff.validity.isNullOrBlank()) {
                        validity.append(tariff.validity)
                    }

                    if (!period.description.isNullOrBlank()) {
                        if (validity.isNotEmpty()) {
                            validity.append(", ")
                        }

                        validity.append(period.description)
                    }

                    tariffDataContainer.addView(createTextView(context, validity.toString(), 24))

                    // Prices grouped by their vehicle and fuel type restrictions, in order of first appearance
                    val groupedPricing: MutableMap<String, MutableList<TariffPrice>> = mutableMapOf()

                    // The group key is the vehicle restrictions joined by ", ", then ": " and the
                    // fuel types; for example, ["Car", "Van"] with ["Electric"] gives "Car, Van:
                    // Electric", and a price with neither gets the key "". Prices with equal keys
                    // share one table.
                    for (price in period.prices.orEmpty()) {
                        var key = StringBuilder()

                        if (!price.vehicleRestrictions.isNullOrEmpty()) {
                            key.append(price.vehicleRestrictions.joinToString(", "))
                        }

                        if (!price.fuelTypeRestrictions.isNullOrEmpty()) {
                            if (key.isNotEmpty()) {
                                key.append(": ")
                            }

                            key.append(price.fuelTypeRestrictions.joinToString(", "))
                        }
                        val keyString = key.toString()
                        groupedPricing.getOrPut(keyString, { mutableListOf() })
                                .add(price)
                    }

                    // Only labelled groups clear this flag, so a leading unlabelled group does not
                    // stop the first label from getting the smaller 12dp margin.
                    var firstGroup = true
                    for (group in groupedPricing) {
                        if (group.key.isNotBlank()) {
                            tariffDataContainer.addView(createTextView(context, group.key, if (firstGroup) 12 else 20))

                            firstGroup = false
                        }

                        val tariffPrices = group.value

                        // All columns stretch to fill the width, and column 0 may shrink, so a
                        // long description wraps instead of pushing the price off screen.
                        val table = TableLayout(ContextThemeWrapper(context, R.style.PrimaryContent))
                        table.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)
                        table.isStretchAllColumns = true
                        table.setColumnShrinkable(0, true)

                        for (p in tariffPrices) {
                            val row = TableRow(context)
                            row.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                            row.setPadding(0, dpToPx(8), 0, 0)

                            val description = TextView(ContextThemeWrapper(context, R.style.PrimaryContent))
                            description.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                            description.text = p.description

                            val price = TextView(ContextThemeWrapper(context, R.style.BoldFont))
                            price.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT)
                            price.gravity = Gravity.END

                            // A price equal to the localized free-session text is shown as it is;
                            // any other price goes through the tariff_summary_price format with
                            // "£" and the raw price.
                            price.text = if (p.price == context.getString(R.string.session_details_free_session)) {
                                p.price
                            } else {
                                context.getString(R.string.tariff_summary_price, "£", p.price)
                            }

                            row.addView(description)
                            row.addView(price)

                            table.addView(row)
                        }

                        tariffDataContainer.addView(table)
                    }
                }
            }
        }

        // Each restriction becomes a name and value row, with the value aligned to the end. The
        // table is appended to restrictions_layout, which is made visible only when the session
        // flag is off.
        val restrictions = tariffSummary.restrictions
        if (!restrictions.isNullOrEmpty()) {
            val table = TableLayout(context)
            table.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            table.isStretchAllColumns = true

            for (r in restrictions) {
                val row = TableRow(context)
                row.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                row.setPadding(0, dpToPx(8), 0, 0)

                val name = TextView(ContextThemeWrapper(context, R.style.PrimaryContent))
                name.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                name.text = r.name

                val value = TextView(ContextThemeWrapper(context, R.style.PrimaryContent))
                value.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                value.gravity = Gravity.END
                value.text = r.value

                row.addView(name)
                row.addView(value)

                table.addView(row)
            }

            view.findViewById<LinearLayout>(R.id.restrictions_layout).addView(table)
            if (!isSessionTag) view.findViewById<LinearLayout>(R.id.restrictions_layout).visibility = View.VISIBLE
        }

        // Each fee is a horizontal row whose value has weight 1, so the value takes the remaining
        // width and sits at the end.
        val fees = tariffSummary.fees
        if (!fees.isNullOrEmpty()) {
            val feesLayout = view.findViewById<LinearLayout>(R.id.fees_layout)

            // New views are built on the fees layout's own context, so they take its theme.
            val contextThemeWrapper = feesLayout.context

            for (f in fees) {
                val feeContainer = LinearLayout(contextThemeWrapper)
                val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                lp.setMargins(0, dpToPx(8), 0, 0)
                feeContainer.layoutParams = lp

                val name = TextView(ContextThemeWrapper(contextThemeWrapper, R.style.PrimaryContent))
                name.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                name.gravity = Gravity.CENTER_VERTICAL
                name.text = f.name

                val value = TextView(ContextThemeWrapper(contextThemeWrapper, R.style.BoldFont))
                value.layoutParams = TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                value.gravity = Gravity.END

                value.text = f.value

                feeContainer.addView(name)
                feeContainer.addView(value)

                feesLayout.addView(feeContainer)

                // Only a fee whose name exactly equals the localized convenience-fee string gets
                // an info icon and a hidden explanation added just below its row. Tapping the name
                // toggles that text between shown and gone.
                if (f.name == contextThemeWrapper.getString(R.string.tariff_summary_fees_convenience)) {
                    name.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(contextThemeWrapper, R.drawable.ic_info_filled), null)
                    name.compoundDrawablePadding = dpToPx(8)

                    val comesFrom = TextView(ContextThemeWrapper(contextThemeWrapper, R.style.SmallContent))
                    comesFrom.text = contextThemeWrapper.getString(R.string.convenience_fee_info, contextThemeWrapper.getString(R.string.app_name))
                    comesFrom.setTextColor(ContextCompat.getColor(contextThemeWrapper, R.color.dark_grey_text))
                    comesFrom.visibility = View.GONE

                    feesLayout.addView(comesFrom)

                    name.setOnClickListener {
                        if (comesFrom.visibility == View.GONE) {
                            comesFrom.visibility = View.VISIBLE
                        } else {
                            comesFrom.visibility = View.GONE
                        }
                    }
                }
            }

            feesLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The spinner and the main content are never visible together.
     */
    private fun showProgress(show: Boolean) {
        progressBarView.visibility = if (show) View.VISIBLE else View.GONE
        mainContentView.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * The view already exists here, so the lateinit views can be used. Session hiding is applied
     * before any data arrives, so the later visibility checks in updateTariffDetails keep those
     * sections hidden.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val args = arguments

        if (args != null) {
            zone = args.getParcelable("zone")
            isSessionTag = args.getBoolean("tag_session", false)
        }

        if (isSessionTag) {
            aboutLayout.visibility = View.GONE
            operatorDetailsView.visibility = View.GONE

            notesLayout.visibility = View.GONE
            restrictionsLayout.visibility = View.GONE
        }

        // The view model and its LiveData live as long as the activity, but the observer goes with
        // this view, so a fragment that is gone draws nothing and each new view draws the rows once.
        viewModel.tariffDetails.observe(viewLifecycleOwner, { tariffSummary ->
            updateTariffDetails(tariffSummary)
        })

        val zone = this.zone

        // A request is sent only when a zone is known and the shared view model holds no summary
        // yet; otherwise the observer above receives the held value. Without a zone the spinner is
        // never shown and nothing loads.
        if (zone != null && viewModel.tariffDetails.value == null) {
            showProgress(true)

            // A fresh status per request, starting at NONE so handleStatus keeps the spinner up
            // until a result comes.
            val status = MutableLiveData<Result>()
            status.value = Result.NONE

            // The work runs on the IO scheduler and results come back on the main thread, because
            // handleResponse sets LiveData values with setValue. A failed request sets EMPTY with
            // no label, so the dialog shows the generic message.
            TariffSummaryRequest(viewModel.getApplication<Application>(), zone.zoneNumber, zone.getCountryCode())
                    .getObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ response -> viewModel.handleResponse(status, response) }, { status.value = Result.EMPTY })

            // LiveData gives an observer its latest value when it becomes active, so a result set
            // before this line is still handled.
            status.observe(viewLifecycleOwner, { status -> handleStatus(status) })
        }
    }

    /**
     * Inflates the layout and binds every lateinit view field that showProgress, handleStatus and
     * updateTariffDetails rely on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)

        val view = inflater.inflate(R.layout.activity_zone_tariff_fragment, container, false)
        // The loading message view is looked up as nullable; if the layout lacks it, no text is
        // set.
        view.findViewById<TextView?>(R.id.progress_status_message)?.setText(R.string.tariff_summary_loading)

        progressBarView = view.findViewById(R.id.progress_status)
        mainContentView = view.findViewById(R.id.main_content)

        zoneDetailsView = view.findViewById(R.id.zone_details)
        operatorDetailsView = view.findViewById(R.id.operator_details)

        notesLayout = view.findViewById(R.id.notes_layout)
        aboutLayout = view.findViewById(R.id.about_layout)
        restrictionsLayout = view.findViewById(R.id.restrictions_layout)

        return view
    }
}

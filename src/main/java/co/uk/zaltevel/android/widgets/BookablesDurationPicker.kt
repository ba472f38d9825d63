/*
 * Lets a user pick a duration on up to five wheel pickers (months, weeks, days, hours, minutes)
 * and reports it as a total in minutes. bindData turns a ChargeSchedule's available units into
 * each picker's range and sets the upper limit to the minutes between the schedule's charge start
 * and latest end. It also stores an optional lower limit and then subscribes to the pickers. Each
 * later wheel change writes its unit into selectedDuration and runs refreshErrorState. That either
 * marks every picker red and emits true on errorVisibleSubject, or emits the new total on
 * durationSubject. setData or bindData must run before wheel changes reach any handler, because
 * the picker listeners are only installed on subscription.
 */
package co.uk.zaltevel.android.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.account.model.ChargeSchedule
import co.uk.zaltevel.android.R
import com.shawnlin.numberpicker.NumberPicker
import androidx.core.content.ContextCompat
import rx.Observable
import rx.subjects.PublishSubject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * The only constructor takes an AttributeSet, so the view is built from XML. init inflates the
 * layout into this view and looks up every child, which sets each lateinit view and observable
 * before any method runs.
 */
class BookablesDurationPicker(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Both are PublishSubjects, so a subscriber sees only emissions made after it subscribes.
     * errorVisibleSubject gets true on every out-of-range change, but false only when a shown
     * error clears.
     */
    val errorVisibleSubject: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Carries the selected total in minutes, and only while that total is within the limits.
     */
    val durationSubject: PublishSubject<Int> = PublishSubject.create()

    private val errorColor = ContextCompat.getColor(context, R.color.error_text_red)
    private val dividerColor = ContextCompat.getColor(context, R.color.divider_grey)
    private val activeColor = ContextCompat.getColor(context, R.color.consumer_green)

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Upper limit in minutes. It stays 0 until bindData computes it, and also when the dates are
     * missing or unparsable, so any positive total then counts as exceeded.
     */
    private var maxDuration = 0
    /**
     * Lower limit in minutes; null means no lower check is made.
     */
    private var minDuration: Int? = null

    /**
     * Holds each unit's current count. setData may replace it with the caller's own instance,
     * which the pickers then write into.
     */
    var selectedDuration = RelativeTimeOffset()

    lateinit var monthsView: LinearLayout
    lateinit var weeksView: LinearLayout
    lateinit var daysView: LinearLayout
    lateinit var hoursView: LinearLayout
    lateinit var minutesView: LinearLayout
    lateinit var monthsPicker: NumberPicker
    lateinit var weeksPicker: NumberPicker
    lateinit var daysPicker: NumberPicker
    lateinit var hoursPicker: NumberPicker
    lateinit var minutesPicker: NumberPicker
    lateinit var errorMessageView: TextView

    /**
     * These are cold observables built in init. A picker's change listener is set only when
     * bindData subscribes, so wheel changes before the first bind reach no handler.
     */
    private lateinit var monthObservable: Observable<Int>
    private lateinit var weekObservable: Observable<Int>
    private lateinit var dayObservable: Observable<Int>
    private lateinit var hourObservable: Observable<Int>
    private lateinit var minObservable: Observable<Int>

    init {
        val root = LayoutInflater.from(context).inflate(R.layout.bookables_duration_picker, this, true)

        monthsView = root.findViewById(R.id.bookables_duration_months)
        weeksView = root.findViewById(R.id.bookables_duration_weeks)
        daysView = root.findViewById(R.id.bookables_duration_days)
        hoursView = root.findViewById(R.id.bookables_duration_hours)
        minutesView = root.findViewById(R.id.bookables_duration_minutes)
        monthsPicker = root.findViewById(R.id.bookables_duration_picker_months)
        weeksPicker = root.findViewById(R.id.bookables_duration_picker_weeks)
        daysPicker = root.findViewById(R.id.bookables_duration_picker_days)
        hoursPicker = root.findViewById(R.id.bookables_duration_picker_hours)
        minutesPicker = root.findViewById(R.id.bookables_duration_picker_minutes)
        errorMessageView = root.findViewById(R.id.bookables_duration_exceeded_msg)

        // Each observable emits the new value of its picker whenever it changes
        monthObservable = Observable.create<Int> { subscriber ->
            monthsPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.onNext(newVal)
            }
        }
        weekObservable = Observable.create<Int> { subscriber ->
            weeksPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.onNext(newVal)
            }
        }
        dayObservable = Observable.create<Int> { subscriber ->
            daysPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.onNext(newVal)
            }
        }
        hourObservable = Observable.create<Int> { subscriber ->
            hoursPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.onNext(newVal)
            }
        }
        minObservable = Observable.create<Int> { subscriber ->
            minutesPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.onNext(newVal)
            }
        }
    }

    /**
     * Option lists per unit. They stay null when the schedule has no available units, and then
     * bindData configures and shows no picker.
     */
    inner class UnitOptions {
        var months: List<String>? = null
        var weeks: List<String>? = null
        var days: List<String>? = null
        var hours: List<String>? = null
        var minutes: List<String>? = null
    }

    /**
     * Each onXSelected handler stores the picker value and rechecks the limits. For a list built
     * from one unit entry the value equals the chosen count, because the options start at 0 and
     * rise by 1.
     */
    private fun onMonthSelected(int: Int) {
        selectedDuration.months = int
        refreshErrorState()
    }

    private fun onWeekSelected(int: Int) {
        selectedDuration.weeks = int
        refreshErrorState()
    }

    private fun onDaySelected(int: Int) {
        selectedDuration.days = int
        refreshErrorState()
    }

    private fun onHourSelected(int: Int) {
        selectedDuration.hours = int
        refreshErrorState()
    }

    private fun onMinuteSelected(int: Int) {
        selectedDuration.minutes = int
        refreshErrorState()
    }

    /**
     * Compares the total in minutes from all units with both limits. On a breach it colours every
     * picker and shows the message. Otherwise it passes the total on, first restoring the colours
     * when a shown error clears.
     */
    private fun refreshErrorState() {
        val totalMinutes = selectedDuration.totalMinutes
        // The upper limit is checked first, so if maxDuration is below minDuration the exceeded
        // message wins. Elvis binds tighter than <, so the second test compares against
        // minDuration itself; e.g. a total of 20 with minDuration 30 picks the minimum message.
        val messageString = when {
            totalMinutes > maxDuration -> context.getString(R.string.duration_exceeded)
            minDuration != null && totalMinutes < minDuration ?: 0 -> context.getString(R.string.duration_below_minimum)
            else -> null
        }
        // In the error branch no total goes to durationSubject, so listeners keep the last
        // in-range value.
        if (messageString != null) {
            // app is in error state
            monthsPicker.setDividerColor(errorColor)
            monthsPicker.setSelectedTextColor(errorColor)
            weeksPicker.setDividerColor(errorColor)
            weeksPicker.setSelectedTextColor(errorColor)
            daysPicker.setDividerColor(errorColor)
            daysPicker.setSelectedTextColor(errorColor)
            hoursPicker.setDividerColor(errorColor)
            hoursPicker.setSelectedTextColor(errorColor)
            minutesPicker.setDividerColor(errorColor)
            minutesPicker.setSelectedTextColor(errorColor)
            monthsPicker.requestFocus()
            weeksPicker.requestFocus()
            daysPicker.requestFocus()
            hoursPicker.requestFocus()
            minutesPicker.requestFocus()
            errorMessageView.setText(messageString)
            errorMessageView.visibility = View.VISIBLE
            errorVisibleSubject.onNext(true)
        } else if (errorMessageView.visibility == View.VISIBLE) {
            monthsPicker.setDividerColor(dividerColor)
            weeksPicker.setDividerColor(dividerColor)
            daysPicker.setDividerColor(dividerColor)
            hoursPicker.setDividerColor(dividerColor)
            minutesPicker.setDividerColor(dividerColor)
            monthsPicker.setSelectedTextColor(activeColor)
            weeksPicker.setSelectedTextColor(activeColor)
            daysPicker.setSelectedTextColor(activeColor)
            hoursPicker.setSelectedTextColor(activeColor)
            minutesPicker.setSelectedTextColor(activeColor)
            monthsPicker.requestFocus()
            weeksPicker.requestFocus()
            daysPicker.requestFocus()
            hoursPicker.requestFocus()
            minutesPicker.requestFocus()
            // INVISIBLE rather than GONE keeps the message's space, so the layout does not shift
            // when it toggles.
            errorMessageView.visibility = View.INVISIBLE
            errorVisibleSubject.onNext(false)
            durationSubject.onNext(totalMinutes)
        } else {
            durationSubject.onNext(totalMinutes)
        }
    }

    /**
     * A null selectedDuration keeps the current one, so a rebind reuses earlier choices. A
     * non-null one is kept by reference and later written into.
     */
    fun setData(selectedDuration: RelativeTimeOffset?, bookables: ChargeSchedule?, minDuration: Int?) {
        if (selectedDuration != null) {
            this.selectedDuration = selectedDuration
        }
        bindData(bookables, minDuration)
    }

    /**
     * Rebuilds the pickers from the schedule and the limits, then subscribes the change handlers.
     * Pickers start at positive counts already in selectedDuration, and zero counts are replaced
     * by the picker's start value.
     */
    fun bindData(bookables: ChargeSchedule?, minDuration: Int?) {
        val result = UnitOptions()

        val mos = ArrayList<String>()
        val wos = ArrayList<String>()
        val dos = ArrayList<String>()
        val hos = ArrayList<String>()
        val mimos = ArrayList<String>()

        // Units are matched case-insensitively. Only the month unit also accepts a plural, and
        // other names are ignored. An entry with maxValue n adds the strings 0 to n, so maxValue 3
        // gives four options and a negative maxValue gives none. A repeated unit appends a second
        // run to the same list.
        if (!bookables?.availableUnits.isNullOrEmpty()) {
            bookables?.availableUnits?.forEach { lim ->
                when {
                    lim.unit.equals("months", true) || lim.unit.equals("month", true) ->
                        mos.addAll((0..lim.maxValue).map { it.toString() }.toList())
                    lim.unit.equals("week", true) ->
                        wos.addAll((0..lim.maxValue).map { it.toString() }.toList())
                    lim.unit.equals("day", true) ->
                        dos.addAll((0..lim.maxValue).map { it.toString() }.toList())
                    lim.unit.equals("hour", true) ->
                        hos.addAll((0..lim.maxValue).map { it.toString() }.toList())
                    lim.unit.equals("minute", true) ->
                        mimos.addAll((0..lim.maxValue).map { it.toString() }.toList())
                }
            }
            // With an hour picker present, minutes only run up to 59
            if (hos.size > 0 && mimos.size == 61) {
                mimos.removeAt(mimos.lastIndex)
            }
            result.months = mos
            result.weeks = wos
            result.days = dos
            result.hours = hos
            result.minutes = mimos
        }

        // Longest bookable duration in minutes, from the charge start to the latest end
        val originalMaxMs: String? = bookables?.maxEndDateTime
        val originalMinMs: String? = bookables?.chargeStartDateTime
        // Both strings are parsed in UTC with the pattern above, and partial minutes are dropped.
        // E.g. an end 90.5 minutes after the start is 5,430,000 ms and gives a limit of 90. An end
        // before the start gives a negative limit.
        maxDuration = if (!originalMaxMs.isNullOrEmpty() && !originalMinMs.isNullOrEmpty()) {
            try {
                val start = dateFormat.parse(originalMinMs)
                val end = dateFormat.parse(originalMaxMs)
                val diff = end.time - start.time
                TimeUnit.MILLISECONDS.toMinutes(diff).toInt()
            } catch (e: ParseException) {
                0
            }
        } else {
            0
        }
        this.minDuration = minDuration

        if (!result.months.isNullOrEmpty()) {
            monthsPicker.visibility = View.VISIBLE
            monthsView.visibility = View.VISIBLE
            val items: List<String> = result.months!!

            // The picker value is the option index. It is set to 0 first, then moved to a positive
            // stored count; otherwise the stored zero is overwritten with the picker's 0.
            monthsPicker.setMinValue(0)
            monthsPicker.setMaxValue(items.size - 1)
            monthsPicker.setDisplayedValues(items.toTypedArray())
            monthsPicker.setValue(0)
            if (selectedDuration.months > 0) {
                monthsPicker.setValue(selectedDuration.months)
            } else {
                selectedDuration.months = monthsPicker.getValue()
            }
        }

        if (!result.weeks.isNullOrEmpty()) {
            weeksPicker.visibility = View.VISIBLE
            weeksView.visibility = View.VISIBLE
            val items: List<String> = result.weeks!!

            weeksPicker.setMinValue(0)
            weeksPicker.setMaxValue(items.size - 1)
            weeksPicker.setDisplayedValues(items.toTypedArray())
            weeksPicker.setValue(0)
            if (selectedDuration.weeks > 0) {
                weeksPicker.setValue(selectedDuration.weeks)
            } else {
                selectedDuration.weeks = weeksPicker.getValue()
            }
        }

        if (!result.days.isNullOrEmpty()) {
            daysPicker.visibility = View.VISIBLE
            daysView.visibility = View.VISIBLE
            val items: List<String> = result.days!!

            daysPicker.setMinValue(0)
            daysPicker.setMaxValue(items.size - 1)
            daysPicker.setDisplayedValues(items.toTypedArray())
            daysPicker.setValue(0)
            if (selectedDuration.days > 0) {
                daysPicker.setValue(selectedDuration.days)
            } else {
                selectedDuration.days = daysPicker.getValue()
            }
        }

        // Unlike the three pickers above, hours and minutes only make their container visible, not
        // the picker itself.
        if (!result.hours.isNullOrEmpty()) {
            val items: List<String> = result.hours!!

            hoursPicker.setMinValue(0)
            hoursPicker.setMaxValue(items.size - 1)
            hoursPicker.setDisplayedValues(items.toTypedArray())
            hoursPicker.setValue(0)
            if (selectedDuration.hours > 0) {
                hoursPicker.setValue(selectedDuration.hours)
            } else {
                selectedDuration.hours = hoursPicker.getValue()
            }

            hoursView.visibility = View.VISIBLE
        }

        if (!result.minutes.isNullOrEmpty()) {
            val items: List<String> = result.minutes!!

            minutesPicker.setMinValue(0)
            minutesPicker.setMaxValue(items.size - 1)
            minutesPicker.setDisplayedValues(items.toTypedArray())
            // The minutes wheel starts at the index equal to minDuration instead of 0. That start
            // is written back to selectedDuration.minutes when no positive minutes were stored.
            minutesPicker.setValue(minDuration ?: 0)
            if (selectedDuration.minutes > 0) {
                minutesPicker.setValue(selectedDuration.minutes)
            } else {
                selectedDuration.minutes = minutesPicker.getValue()
            }

            minutesView.visibility = View.VISIBLE
        }

        // Subscribing last means that, on the first bind, the setValue calls above run before any
        // listener exists, so they trigger no refreshErrorState.
        monthObservable.subscribe { onMonthSelected(it) }
        weekObservable.subscribe { onWeekSelected(it) }
        dayObservable.subscribe { onDaySelected(it) }
        hourObservable.subscribe { onHourSelected(it) }
        minObservable.subscribe { onMinuteSelected(it) }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}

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
import r.f
import r.u.c
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class BookablesDurationPicker(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    val errorVisibleSubject: c<Boolean> = c.D()
    val durationSubject: c<Int> = c.D()

    private val errorColor = h.h.b.a.c(context, R.color.error_text_red)
    private val dividerColor = h.h.b.a.c(context, R.color.divider_grey)
    private val activeColor = h.h.b.a.c(context, R.color.consumer_green)

    /**
     * The pattern has no zone, so times are read as UTC. Locale.US keeps digit parsing the same
     * whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Both limits are in minutes. maxDuration is 0 until bindData runs, and a null minDuration
     * means no lower bound.
     */
    private var maxDuration = 0
    private var minDuration: Int? = null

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

    private lateinit var monthObservable: f<Int>
    private lateinit var weekObservable: f<Int>
    private lateinit var dayObservable: f<Int>
    private lateinit var hourObservable: f<Int>
    private lateinit var minObservable: f<Int>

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
        monthObservable = f.c<Int> { subscriber ->
            monthsPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.g(newVal)
            }
        }
        weekObservable = f.c<Int> { subscriber ->
            weeksPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.g(newVal)
            }
        }
        dayObservable = f.c<Int> { subscriber ->
            daysPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.g(newVal)
            }
        }
        hourObservable = f.c<Int> { subscriber ->
            hoursPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.g(newVal)
            }
        }
        minObservable = f.c<Int> { subscriber ->
            minutesPicker.setOnValueChangedListener { _, _, newVal ->
                subscriber.g(newVal)
            }
        }
    }

    /**
     * One list of labels per unit, from "0" up to that unit's maxValue. The lists stay null when
     * the schedule gave no units.
     */
    inner class UnitOptions {
        var months: List<String>? = null
        var weeks: List<String>? = null
        var days: List<String>? = null
        var hours: List<String>? = null
        var minutes: List<String>? = null
    }

    /**
     * Each handler records one unit and rechecks the limits against the new total.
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
     * picker and shows the message. When a shown error clears it restores the colours, and
     * otherwise it passes the total on.
     */
    private fun refreshErrorState() {
        val totalMinutes = selectedDuration.getTotalMinutes()
        val messageString = when {
            // maxDuration stays 0 when either schedule time is missing or unparseable, so any
            // positive total then counts as exceeded.
            totalMinutes > maxDuration -> context.getString(R.string.duration_exceeded)
            // The maximum is checked first, so a total that breaks both limits shows only the
            // exceeded message. The elvis binds tighter than <, so this reads totalMinutes <
            // (minDuration ?: 0), and a null minDuration sets no lower bound.
            minDuration != null && totalMinutes < minDuration ?: 0 -> context.getString(R.string.duration_below_minimum)
            else -> null
        }
        if (messageString != null) {
            // app is in error state
            monthsPicker.z(errorColor)
            monthsPicker.D(errorColor)
            weeksPicker.z(errorColor)
            weeksPicker.D(errorColor)
            daysPicker.z(errorColor)
            daysPicker.D(errorColor)
            hoursPicker.z(errorColor)
            hoursPicker.D(errorColor)
            minutesPicker.z(errorColor)
            minutesPicker.D(errorColor)
            monthsPicker.requestFocus()
            weeksPicker.requestFocus()
            daysPicker.requestFocus()
            hoursPicker.requestFocus()
            minutesPicker.requestFocus()
            errorMessageView.setText(messageString)
            errorMessageView.visibility = View.VISIBLE
            errorVisibleSubject.g(true)
        } else if (errorMessageView.visibility == View.VISIBLE) {
            monthsPicker.z(dividerColor)
            weeksPicker.z(dividerColor)
            daysPicker.z(dividerColor)
            hoursPicker.z(dividerColor)
            minutesPicker.z(dividerColor)
            monthsPicker.D(activeColor)
            weeksPicker.D(activeColor)
            daysPicker.D(activeColor)
            hoursPicker.D(activeColor)
            minutesPicker.D(activeColor)
            monthsPicker.requestFocus()
            weeksPicker.requestFocus()
            daysPicker.requestFocus()
            hoursPicker.requestFocus()
            minutesPicker.requestFocus()
            // INVISIBLE keeps the message's layout space, and this visibility is the flag the
            // branch above tests on the next change.
            errorMessageView.visibility = View.INVISIBLE
            errorVisibleSubject.g(false)
        } else {
            durationSubject.g(totalMinutes)
        }
    }

    /**
     * A null selectedDuration keeps the current one. A non-null one is held by reference, so later
     * picker changes write into the caller's object.
     */
    fun setData(selectedDuration: RelativeTimeOffset?, bookables: ChargeSchedule?, minDuration: Int?) {
        if (selectedDuration != null) {
            this.selectedDuration = selectedDuration
        }
        bindData(bookables, minDuration)
    }

    fun bindData(bookables: ChargeSchedule?, minDuration: Int?) {
        val result = UnitOptions()

        val mos = ArrayList<String>()
        val wos = ArrayList<String>()
        val dos = ArrayList<String>()
        val hos = ArrayList<String>()
        val mimos = ArrayList<String>()

        // Units match case-insensitively, and only months also accepts its plural. Unknown units
        // are skipped, and a repeated unit appends its range again. A maxValue of 3 gives "0",
        // "1", "2", "3".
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
                // A size of 61 means a maxValue of 60. Any other minute range is kept whole.
                mimos.removeAt(mimos.lastIndex)
            }
            // The lists are set only when units were given. Otherwise they stay null and no picker
            // below is touched, so each keeps whatever an earlier call set.
            result.months = mos
            result.weeks = wos
            result.days = dos
            result.hours = hos
            result.minutes = mimos
        }

        // Longest bookable duration in minutes, from the charge start to the latest end
        val originalMaxMs: String? = bookables?.maxEndDateTime
        val originalMinMs: String? = bookables?.chargeStartDateTime
        // Whole minutes, truncated: times 90 minutes 40 seconds apart give 90. An end before the
        // start gives a negative limit, which every total exceeds.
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
        // Replaces any earlier minimum, including with null.
        this.minDuration = minDuration

        if (!result.months.isNullOrEmpty()) {
            monthsPicker.visibility = View.VISIBLE
            monthsView.visibility = View.VISIBLE
            val items: List<String> = result.months!!

            monthsPicker.B(0)
            monthsPicker.A(items.size - 1)
            monthsPicker.y(items.toTypedArray())
            monthsPicker.E(0)
            // A stored count above zero is passed to the picker. A count of zero is instead taken
            // back from the picker.
            if (selectedDuration.months > 0) {
                monthsPicker.E(selectedDuration.months)
            } else {
                selectedDuration.months = monthsPicker.l()
            }
        }

        if (!result.weeks.isNullOrEmpty()) {
            weeksPicker.visibility = View.VISIBLE
            weeksView.visibility = View.VISIBLE
            val items: List<String> = result.weeks!!

            weeksPicker.B(0)
            weeksPicker.A(items.size - 1)
            weeksPicker.y(items.toTypedArray())
            weeksPicker.E(0)
            if (selectedDuration.weeks > 0) {
                weeksPicker.E(selectedDuration.weeks)
            } else {
                selectedDuration.weeks = weeksPicker.l()
            }
        }

        if (!result.days.isNullOrEmpty()) {
            daysPicker.visibility = View.VISIBLE
            daysView.visibility = View.VISIBLE
            val items: List<String> = result.days!!

            daysPicker.B(0)
            daysPicker.A(items.size - 1)
            daysPicker.y(items.toTypedArray())
            daysPicker.E(0)
            if (selectedDuration.days > 0) {
                daysPicker.E(selectedDuration.days)
            } else {
                selectedDuration.days = daysPicker.l()
            }
        }

        if (!result.hours.isNullOrEmpty()) {
            val items: List<String> = result.hours!!

            hoursPicker.B(0)
            hoursPicker.A(items.size - 1)
            hoursPicker.y(items.toTypedArray())
            hoursPicker.E(0)
            if (selectedDuration.hours > 0) {
                hoursPicker.E(selectedDuration.hours)
            } else {
                selectedDuration.hours = hoursPicker.l()
            }

            hoursView.visibility = View.VISIBLE
        }

        if (!result.minutes.isNullOrEmpty()) {
            val items: List<String> = result.minutes!!

            minutesPicker.B(0)
            minutesPicker.A(items.size - 1)
            minutesPicker.y(items.toTypedArray())
            // Unlike the other units this starts from minDuration, not 0. Each list begins at "0",
            // so position i shows the value i.
            minutesPicker.E(minDuration ?: 0)
            if (selectedDuration.minutes > 0) {
                minutesPicker.E(selectedDuration.minutes)
            } else {
                selectedDuration.minutes = minutesPicker.l()
            }

            minutesView.visibility = View.VISIBLE
        }

        monthObservable.v { onMonthSelected(it) }
        weekObservable.v { onWeekSelected(it) }
        dayObservable.v { onDaySelected(it) }
        hourObservable.v { onHourSelected(it) }
        minObservable.v { onMinuteSelected(it) }
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}

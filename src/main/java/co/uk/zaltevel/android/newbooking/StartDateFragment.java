/*
 * Lets the user choose a booking start date and time, driven by the activity-scoped ParkViewModel.
 * onActivityCreated builds locale-dependent formats and observes the zone, purchase-enabled and
 * end-date values. Each non-null zone runs onBookingChanged, which seeds startCalendar with the
 * current time and shows it. If the booking is buyable or stoppable, it also builds a date picker
 * with min and max bounds and a time picker. A picked date goes through BookingStartDateListener
 * into the time picker, and the picked time goes to DateTimeAdjuster. The views must be bound in
 * onCreateView before these observers fire.
 */
package co.uk.zaltevel.android.newbooking;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.account.model.ParkingZone;
import app.events.RxHelper;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.DatePickerHelper;
import co.uk.zaltevel.android.dialogs.TimePickerHelper;
import co.uk.zaltevel.android.viewModels.ParkViewModel;
import co.uk.zaltevel.android.widgets.InformationMessageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;

public class StartDateFragment extends Fragment {
    /**
     * Created once, on the first non-null zone, and kept across later zone changes;
     * BookingStartDateListener overwrites its date part.
     */
    Calendar startCalendar;
    private InformationMessageView startDateDesc;
    /**
     * Read from the device's 12/24 hour setting in onActivityCreated and passed to the time
     * picker.
     */
    boolean is24Hour;
    TextView latePayError;
    TimePickerHelper startTimeSelector;
    ParkViewModel viewModel;
    private LinearLayout startDateSelector;
    private TextView startDateTime;
    private SimpleDateFormat dateFormat;
    private DatePickerHelper dateTimePicker;
    private ImageView dateSelectorIcon;
    /**
     * Replaced on every qualifying zone change; the selector's click listener reads whichever
     * instance is current at tap time.
     */
    private DatePickerHelper.DateConstraintsBuilder pickerBuilder;
    private LinearLayout advanceParkingLayout;
    private SimpleDateFormat timeFormat;

    public StartDateFragment() {
    }

    /**
     * Needs startCalendar and both formats set, so it runs only after onActivityCreated and a
     * non-null zone.
     */
    final void updateStartDateText() {
        String dateText = this.dateFormat.format(this.startCalendar.getTime());
        String startTimeText = this.timeFormat.format(this.startCalendar.getTime());
        this.startDateTime.setText(getString(R.string.start_date_time, dateText, startTimeText));
        this.startDateTime.setVisibility(View.VISIBLE);
        // The primary tint marks the start as filled in; setErrorState(false) sets it back to
        // grey.
        this.dateSelectorIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
    }

    public void onBookingChanged(ParkingZone zone) {
        // A null zone is ignored entirely, so any picker setup from an earlier zone stays in
        // place.
        if (zone != null) {
            // Only the first zone seeds the calendar with now; later zones keep whatever start the
            // user picked.
            if (this.startCalendar == null) {
                this.startCalendar = Calendar.getInstance();
                this.startCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            updateStartDateText();
            // Both flags must already hold values: unboxing a null Boolean throws
            // NullPointerException.
            boolean isStoppable = (Boolean) this.viewModel.getStoppable().getValue();
            boolean isBuyable = (Boolean) this.viewModel.getBuyable().getValue();
            // With neither flag set, the advance-parking block is hidden and no pickers or
            // subscriptions are created.
            if (!isBuyable && !isStoppable) {
                this.advanceParkingLayout.setVisibility(View.GONE);
                return;
            }
            // The lambda reads pickerBuilder and startCalendar when tapped, not now, so it sees
            // the builder created below and the latest picked date.
            this.startDateSelector.setOnClickListener(view -> {
                this.pickerBuilder.setStartDate(this.startCalendar);
                this.dateTimePicker.setup(this.pickerBuilder);
                this.dateTimePicker.show(getChildFragmentManager());
            });
            Calendar todayStart = Calendar.getInstance();
            todayStart.setTimeInMillis(System.currentTimeMillis());
            // This is midnight at the start of today.
            todayStart.set(Calendar.HOUR_OF_DAY, todayStart.getMinimum(Calendar.HOUR_OF_DAY));
            todayStart.set(Calendar.MINUTE, todayStart.getMinimum(Calendar.MINUTE));
            todayStart.set(Calendar.SECOND, todayStart.getMinimum(Calendar.SECOND));
            todayStart.set(Calendar.MILLISECOND, todayStart.getMinimum(Calendar.MILLISECOND));
            this.pickerBuilder = new DatePickerHelper.DateConstraintsBuilder();
            this.dateTimePicker = new DatePickerHelper();
            // Latest selectable start: end of today, or end of the last day open for advance parking
            Calendar todayEnd = (Calendar) todayStart.clone();
            if (isBuyable) {
                // The last selectable day is minDuration - 1 days ahead, at 23:59:59.999 from the
                // calendar maxima. For example, if today is day D, a value of 3 gives day D+2, and
                // a value of 1 keeps today. The value must be non-null to unbox.
                todayEnd.add(Calendar.DAY_OF_MONTH, ((Integer) this.viewModel.getMinDuration().getValue()).intValue() - 1);
                todayEnd.set(Calendar.HOUR_OF_DAY, todayStart.getMaximum(Calendar.HOUR_OF_DAY));
                todayEnd.set(Calendar.MINUTE, todayStart.getMaximum(Calendar.MINUTE));
                todayEnd.set(Calendar.SECOND, todayStart.getMaximum(Calendar.SECOND));
                todayEnd.set(Calendar.MILLISECOND, todayStart.getMaximum(Calendar.MILLISECOND));
            } else {
                // Without buyable, the latest selectable start is the last millisecond of today.
                todayEnd.set(Calendar.HOUR_OF_DAY, todayStart.getMaximum(Calendar.HOUR_OF_DAY));
                todayEnd.set(Calendar.MINUTE, todayStart.getMaximum(Calendar.MINUTE));
                todayEnd.set(Calendar.SECOND, todayStart.getMaximum(Calendar.SECOND));
                todayEnd.set(Calendar.MILLISECOND, todayStart.getMaximum(Calendar.MILLISECOND));
            }
            this.pickerBuilder.setMaxDate(todayEnd);
            // Earliest selectable start: some days back when past starts are allowed, else start of today
            if (isStoppable) {
                Calendar stoppableMin = Calendar.getInstance();
                stoppableMin.setTimeInMillis(System.currentTimeMillis());
                // Goes back maxStay days from the current moment and keeps the current clock time,
                // not midnight. For example, maxStay 2 allows starts from two days ago at this
                // time of day.
                stoppableMin.add(Calendar.DAY_OF_MONTH, -((Integer) this.viewModel.getMaxStay().getValue()).intValue());
                this.pickerBuilder.setMinDate(stoppableMin);
            } else {
                this.pickerBuilder.setMinDate(todayStart);
            }
            this.pickerBuilder.setStartDate(this.startCalendar);
            this.startTimeSelector = new TimePickerHelper(getContext());
            if (isStoppable) {
                this.startDateDesc.setVisibility(View.GONE);
            }
            // Both subjects are observed on the main thread because their handlers touch views,
            // and errors go to the shared Rx error handler.
            this.startTimeSelector.getTimeSelectedSubject()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new DateTimeAdjuster(this, isStoppable, isBuyable),
                            RxHelper.getErrorHandler()
                    );
            this.dateTimePicker.getDateSubject().observeOn(AndroidSchedulers.mainThread()).subscribe(new BookingStartDateListener(this), RxHelper.getErrorHandler());
            this.advanceParkingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setErrorState(Boolean show) {
        // The activity and view checks skip resource lookups once the fragment is detached or its
        // view is gone. The true branch changes only the background, while the false branch also
        // resets the icon tint.
        if (show) {
            if (!(getActivity() == null || getView() == null)) {
                this.startDateSelector.setBackground(getResources().getDrawable(R.drawable.dropdown_selectable_white_error, null));
            }
        } else if (getActivity() != null && getView() != null) {
            this.dateSelectorIcon.setColorFilter(
                    getResources().getColor(R.color.missing_detail_grey));
            this.startDateSelector.setBackground(getResources().getDrawable(R.drawable.dropdown_selectable_white, null));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The device's 12/24 hour setting is read here once, for both is24Hour and the choice of
        // time pattern.
        this.is24Hour = DateFormat.is24HourFormat(getActivity());
        this.dateFormat = new SimpleDateFormat(getActivity().getString(R.string.simple_date_format_date), Locale.getDefault());
        String timeFormat;
        if (DateFormat.is24HourFormat(getActivity())) {
            timeFormat = getActivity().getString(R.string.simple_date_format_24hour);
        } else {
            timeFormat = getActivity().getString(R.string.simple_date_format_12hour);
        }
        this.timeFormat = new SimpleDateFormat(timeFormat, Locale.getDefault());
        // Scoped to the activity, so every fragment that asks the same activity gets this same
        // ParkViewModel.
        this.viewModel = new ViewModelProvider(getActivity()).get(ParkViewModel.class);
        // Observers are bound to the view lifecycle and registered after onCreateView, so the view
        // fields are already set when they run and they stop when the view is destroyed.
        this.viewModel.getZone().observe(getViewLifecycleOwner(), this::onBookingChanged);
        this.viewModel.getPurchaseEnabledValue().observe(getViewLifecycleOwner(), this::setErrorState);
        // A true value hides the advance-parking block; a later false does not show it again,
        // though the next qualifying zone does.
        this.viewModel.getUseEndDate().observe(getViewLifecycleOwner(), thirdParty -> {
            if (thirdParty) {
                advanceParkingLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_start_date, container, false);
        this.startDateSelector = (LinearLayout) root.findViewById(R.id.startDateSelector);
        this.startDateTime = (TextView) root.findViewById(R.id.startDateTime);
        this.dateSelectorIcon = (ImageView) root.findViewById(R.id.dateSelectorIcon);
        this.startDateDesc = (InformationMessageView) root.findViewById(R.id.start_date_desc);
        this.latePayError = (TextView) root.findViewById(R.id.late_pay_error);
        this.advanceParkingLayout = (LinearLayout) root.findViewById(R.id.llAdvanceParking);
        return root;
    }
}

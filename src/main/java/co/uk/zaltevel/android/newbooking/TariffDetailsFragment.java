/*
 * Fragment that shows the duration dropdown for a parking booking, driven by a ParkViewModel
 * shared at activity scope. onCreate prepares analytics and preferences, onCreateView binds the
 * views, and onActivityCreated gets the view model and registers observers; the observers touch
 * those views, so this order is needed. Each new park result resets the dropdown and then either
 * offers a late-pay popup for a third-party session it found, or updates visibility and preselects
 * the favourite tariff. Tapping the selector opens a free duration picker or a tariff list, and
 * either choice goes through showSelectedTariff, which logs analytics, updates the label and
 * stores the choice in the view model.
 */
package co.uk.zaltevel.android.newbooking;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.DurationPickerDialog;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.dialogs.TariffSelectDialog;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.viewModels.ParkViewModel;
import co.uk.zaltevel.android.widgets.RelativeTimeOffset;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.Provider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.account.model.ChargeSchedule;
import app.account.model.Duration;
import app.account.model.TariffPeriod;
import app.account.model.Transaction;
import api.model.response.BookingOptionsResponse;

public class TariffDetailsFragment extends Fragment {

    /**
     * Container for the whole duration picker; it is hidden for ParkBee, for stop-start sessions,
     * for lookup error codes 47 and 12, and when a late-pay booking that has an end time is being
     * paid.
     */
    private ViewGroup durationLayout;

    private TextView tariffText;
    private LinearLayout tariffSelector;
    private ImageView tariffSelectorIcon;
    private TextView errorText;
    private ParkViewModel viewModel;
    private AppPreferences firstTimeParkingManager;

    /**
     * Last value returned by the duration picker; it is passed back to the picker as its initial
     * value, and while it is non-null the analytics label is built from its total minutes instead
     * of from the chosen tariff.
     */
    private RelativeTimeOffset selectedDuration;
    private DateTimeHelper durationFormatter;
    private CompositeEventTracker analytics;

    /**
     * Preselects the tariff whose duration and unit both match the favourite duration, but only
     * when a park result and a favourite exist and the coarse picker is off. The loop does not
     * break, so if several tariffs match, the last one wins; for example, a favourite of 2 Hour
     * against tariffs [1 Hour, 2 Hour] selects the second. If nothing matches, the current
     * selection is left unchanged.
     */
    private void selectCurrentTariff() {

        if (viewModel.getParkResult().getValue() == null || viewModel.getFavouriteDuration().getValue() == null) {
            return;
        }

        // A null flag counts as false, so the tariff list path is the default.
        Boolean coarseDurationPicker = viewModel.getParkResult().getValue().getShowDurationPicker();
        if (coarseDurationPicker != null && coarseDurationPicker) {
            return;
        }

        TariffPeriod newDuration = null;
        Duration currentDuration = viewModel.getFavouriteDuration().getValue();

        for (TariffPeriod duration : viewModel.getParkResult().getValue().getTariffs()) {
            if (duration.getDuration().equals(currentDuration.getValue()) && duration.getUnit().equals(currentDuration.getUnit())) {
                newDuration = duration;
            }
        }

        if (newDuration != null) {
            showSelectedTariff(newDuration);
        }
    }

    /**
     * Needs a live activity for string formatting and resources, so the whole update is skipped
     * once the activity is gone or finishing.
     */
    private void showSelectedTariff(TariffPeriod duration) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The duration-selected event is logged only in buy-time mode; other modes just update the
        // label and the view model.
        if (ActionType.BUYTIME == viewModel.getPurchaseMode().getValue()) {
            final String formatted;
            if (selectedDuration != null) {
                formatted = durationFormatter.formatDuration(activity, selectedDuration.getTotalMinutes(), "Minute");
            } else {
                formatted = durationFormatter.formatDuration(activity, duration.getDuration(), duration.getUnit());
            }

            // A booking with an audit link is reported as an extension of an existing session.
            String sessionType = viewModel.getHasAuditLink() ? "Extension" : "New";
            String zoneNumber = null;
            String operatorId = null;

            // Without a zone, both zone number and operator ID are passed to the event as null.
            if (viewModel.getZone().getValue() != null) {
                zoneNumber = viewModel.getZone().getValue().getZoneNumber();
                operatorId = viewModel.getZone().getValue().getOperatorName();
            }

            CompositeEventTracker eventTracker = CompositeEventTracker.getInstance(activity);
            EventPropertiesBuilder properties = new EventPropertiesBuilder();
            properties.putString("Zone number", zoneNumber);
            properties.putString("Selected duration", formatted);
            properties.putString("Session type", sessionType);
            properties.putString("Operator ID", operatorId);
            properties.putString("Flow type", "Old");
            properties.putString("First time parking", firstTimeParkingManager.hasNeverParked() ? "Yes" : "No");
            eventTracker.track("tariff_duration_selected", properties.getParams());
        }

        // Update the content of the drop down to reflect the selected duration
        if (!TextUtils.isEmpty(duration.getDescription())) {
            tariffText.setText(duration.getDescription());
        } else {
            // With no description, the label falls back to the formatted duration and unit, for
            // example a picker choice of 90 with unit "Minute".
            tariffText.setText(durationFormatter.formatDuration(activity, duration.getDuration(), duration.getUnit()));
        }
        // Clears the error state set by showError by restoring the normal background and the
        // neutral icon tint, and hides the error text.
        if (errorText.getVisibility() == View.VISIBLE) {
            this.tariffSelector.setBackground(getResources().getDrawable(R.drawable.dropdown_selectable_white, null));
            this.tariffSelectorIcon.setColorFilter(getResources().getColor(R.color.quintenary_content));
            errorText.setVisibility(View.GONE);
        }

        // Tint the selector icon green once a tariff is selected
        this.tariffSelectorIcon.setColorFilter(getResources().getColor(R.color.app_green));
        // The selection reaches the view model only after the label has been updated.
        viewModel.setSelectedDuration(duration);
    }

    /**
     * The checks run in order: ParkBee hides the picker first, then stop-start mode. The favourite
     * tariff is preselected only when the picker stays visible.
     */
    private void updateVisibility() {

        // duration picking is hidden
        if (viewModel.getParkBee().getValue() != null && viewModel.getParkBee().getValue()) {
            this.durationLayout.setVisibility(View.GONE);
        }
        // or stop start session
        else if (viewModel.getPurchaseMode().getValue() != null && viewModel.getPurchaseMode().getValue() == ActionType.STOPSTART) {
            this.durationLayout.setVisibility(View.GONE);
        } else {
            this.durationLayout.setVisibility(View.VISIBLE);
            selectCurrentTariff();
        }
    }

    /**
     * Skips the update before the view is created or after it is destroyed; all the views are
     * bound together in onCreateView.
     */
    private void showError(String errorMessage) {
        if (getView() == null || this.tariffText == null) {
            return;
        }

        this.tariffSelector.setBackground(getResources().getDrawable(R.drawable.dropdown_selectable_white_error, null));
        this.errorText.setText(errorMessage);
        this.errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Only Sagoss gets a provider name; any other provider is logged with an empty string.
     */
    private void trackLatePayOption(Provider provider, boolean confirmed) {
        String providerStr = "";
        if (provider == Provider.Sagoss) {
            providerStr = "Sagoss";
        }
        EventPropertiesBuilder properties = new EventPropertiesBuilder();
        properties.putString("Provider", providerStr);
        properties.putString("Selection", confirmed ? "Pay" : "Skip");
        analytics.track("Book Parking: Late pay option", properties.getParams());
    }

    /**
     * Two paths: when the park result asks for the coarse duration picker, a free duration dialog
     * is built from the bookable schedule; otherwise a list of fixed tariffs is shown. Nothing
     * opens until a park result exists.
     */
    public void onTariffSelectorClicked(View view) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || viewModel.getParkResult().getValue() == null) {
            return;
        }
        Boolean coarseDurationPicker = viewModel.getParkResult().getValue().getShowDurationPicker();
        if (coarseDurationPicker != null && coarseDurationPicker) {
            Activity myActivity = getActivity();
            if (myActivity == null || myActivity.isFinishing()) {
                return;
            }
            ChargeSchedule tariffBookings = viewModel.getParkResult().getValue().getBookables();
            // Without a bookable schedule, no picker is shown.
            if (viewModel.getParkResult().getValue() == null || tariffBookings == null) {
                return;
            }
            DurationPickerDialog dialog = new DurationPickerDialog(tariffBookings, viewModel.getParkResult().getValue().getTariffs(), selectedDuration);
            dialog.showNow(getChildFragmentManager(), DurationPickerDialog.class.getSimpleName());
            // The picked offset becomes a synthetic tariff in minutes; for example, an offset of
            // 90 minutes yields duration 90 with unit "Minute", which is then handled like any
            // listed tariff.
            dialog.getSelectionSubject().subscribe(relativeTimeOffset -> {
                selectedDuration = relativeTimeOffset;

                TariffPeriod item = new TariffPeriod();
                item.setDuration(relativeTimeOffset.getTotalMinutes());
                item.setUnit("Minute");

                showSelectedTariff(item);
            });

        } else {
            // The list dialog opens with the view model's current selection preselected.
            final TariffSelectDialog durationDialog = new TariffSelectDialog(viewModel.getParkResult().getValue().getTariffs(), viewModel.getSelectedDuration().getValue());
            if (!durationDialog.isAdded()) {
                durationDialog.showNow(getChildFragmentManager(), TariffSelectDialog.class.getSimpleName());
            }

            // showSelectedTariff is subscribed only while the subject has no observer, so each
            // choice is handled once.
            if (!durationDialog.getTariffSelectedSubject().hasObservers()) {
                durationDialog.getTariffSelectedSubject()
                    .subscribe(this::showSelectedTariff);
            }
        }
    }

    /**
     * A confirmed late pay logs "Pay" and sets useEndDate to true; the useEndDate observer then
     * hides or shows the picker based on the booking's end time.
     */
    public void onLatePayConfirmed(Transaction thirdPartyIntegration, DialogInterface dialog, int which) {
        trackLatePayOption(thirdPartyIntegration.getProvider(), true);
        viewModel.setUseEndDate(true);
    }

    /**
     * A dismissed late pay logs "Skip", turns off end-date use and marks the second run in the
     * view model.
     */
    public void onLatePayDismissed(Transaction thirdPartyIntegration, DialogInterface dialog, int which) {
        trackLatePayOption(thirdPartyIntegration.getProvider(), false);
        viewModel.setUseEndDate(false);
        viewModel.setSecondRun(true);
    }

    /**
     * Each new result first puts the dropdown back to its prompt text and neutral styling, when a
     * view exists.
     */
    public void onTariffStateChanged(BookingOptionsResponse result) {
        if (getView() != null && this.tariffText != null) {
            this.tariffSelector.setBackground(getResources().getDrawable(R.drawable.dropdown_selectable_white, null));
            this.tariffSelectorIcon.setColorFilter(getResources().getColor(R.color.quintenary_content));
            this.tariffText.setText(getString(R.string.how_long_for));
            this.errorText.setVisibility(View.GONE);
        }

        final Transaction thirdPartyIntegration = result.getThirdPartyIntegration();
        // With no third-party session, the normal flow runs: visibility is updated and the
        // favourite tariff is preselected.
        if (thirdPartyIntegration == null) {
            updateVisibility();
            return;
        }

        // Booking info is stored before any popup, so the useEndDate observer can read its end
        // time after the user confirms.
        viewModel.setBookingInfo(thirdPartyIntegration);

        // Timestamps are parsed with the UTC ISO format and shown in the device's date and time
        // formats.
        final SimpleDateFormat sdf = durationFormatter.getUtcIsoFormat();
        SimpleDateFormat dayMonthFormat = durationFormatter.getDateFormat(getActivity());
        SimpleDateFormat timeFormat = durationFormatter.getTimeFormat(getActivity());
        String message = null;
        String btnPay = getString(R.string.complete_this_booking);
        try {
            // With both start and end, the message shows start time, start day, end time and end
            // day, and the pay button reads "pay for this session". With only a start time, a
            // shorter message keeps the default button text. With neither, message stays null.
            if (thirdPartyIntegration.getUtcStart() != null && thirdPartyIntegration.getUtcEnd() != null) {
                Date start = sdf.parse(thirdPartyIntegration.getUtcStart());
                String day = dayMonthFormat.format(start.getTime());
                String startTimeString = timeFormat.format(start.getTime());

                Date end = sdf.parse(thirdPartyIntegration.getUtcEnd());
                String dayMonth = dayMonthFormat.format(end.getTime());
                String endTimeString = timeFormat.format(end.getTime());

                message = getString(R.string.third_party_late_pay_session_found_message_start_and_end_date, startTimeString, day, endTimeString, dayMonth);
                btnPay = getString(R.string.pay_for_this_session);

            } else if (thirdPartyIntegration.getUtcStart() != null) {
                // message is assigned only after every parse succeeds, so a failed parse,
                // including a failed end time, leaves it null.
                Date start = sdf.parse(thirdPartyIntegration.getUtcStart());
                String day = dayMonthFormat.format(start.getTime());
                String startTimeString = timeFormat.format(start.getTime());
                message = getString(R.string.third_party_late_pay_session_found_message_start_date_only, startTimeString, day);
            }
        } catch (ParseException e) {
            // without parsable dates no late pay prompt is shown
        }

        // The popup cannot be cancelled, so one of the two buttons must run and set useEndDate.
        if (message != null) {
            PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(getActivity());
            builder.cancelable = false;
            builder.setTitle(R.string.third_party_late_pay_session_found_title);
            builder.message = message;
            builder.verticalActions = true;

            builder.positiveText = btnPay;
            builder.positiveListener = (dialog, which) -> onLatePayConfirmed(thirdPartyIntegration, dialog, which);
            builder.setNegativeButton(R.string.dismiss, (dialog, which) -> onLatePayDismissed(thirdPartyIntegration, dialog, which));
            builder.create().show();
        } else {
            // When no prompt can be shown, end-date use is turned off and the picker follows the
            // normal visibility rules.
            viewModel.setUseEndDate(false);
            updateVisibility();
        }
    }

    /**
     * Runs after onCreateView, so the views used by the listeners and observers are already bound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity fragmentActivity = getActivity();
        // Transfer viewModel state between fragments
        viewModel = new ViewModelProvider(fragmentActivity)
            .get(ParkViewModel.class);
        durationFormatter = new DateTimeHelper();

        this.tariffSelector.setOnClickListener(view -> {
            onTariffSelectorClicked(view);
        });

        // Every park result, including one from a new lookup, resets and rebuilds the dropdown
        // through onTariffStateChanged.
        viewModel.getParkResult().observe(getViewLifecycleOwner(), (result) -> {
            onTariffStateChanged(result);
        });

        // hide the duration picker for error codes 47 and 12, show the error for code 48
        viewModel.getLookupResult().observe(getViewLifecycleOwner(), errorResponse -> {
            if (errorResponse != null) {
                // Only code 48 shows its message under the selector. Codes 47 and 12 hide the
                // picker until a later park result makes updateVisibility show it again, and any
                // other code changes nothing.
                boolean invalidZone = errorResponse.getErrorCode() == 47;
                boolean inactiveZone = (errorResponse.getErrorCode() == 48);
                boolean remoteError = (errorResponse.getErrorCode() == 12);
                boolean unknownError = !invalidZone && !inactiveZone && !remoteError;

                if (invalidZone || remoteError) {
                    durationLayout.setVisibility(View.GONE);

                } else if (unknownError) {
                    // other error codes are left alone
                } else {
                    // error should be displayed
                    showError(errorResponse.getErrorMessage());
                }
            }
        });

        // Only a true value acts. A false value leaves the layout as updateVisibility set it.
        viewModel.getUseEndDate().observe(getViewLifecycleOwner(), useEndDate -> {
            if (useEndDate) {
                // keep the duration picker only when the booking has no end date
                if (viewModel.getBookingInfo().getValue() == null || viewModel.getBookingInfo().getValue().getUtcEnd() != null) {
                    durationLayout.setVisibility(View.GONE);
                } else {
                    durationLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Info messages use the same error styling under the selector.
        viewModel.getInfoMessage().observe(getViewLifecycleOwner(), this::showError);

        // A change to the favourite duration runs the preselection again against the current park
        // result.
        viewModel.getFavouriteDuration().observe(getViewLifecycleOwner(), favourites -> selectCurrentTariff());
    }

    /**
     * The tracker and preferences are created before any view exists, because showSelectedTariff
     * and trackLatePayOption both depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.analytics = CompositeEventTracker.getInstance(getContext());
        firstTimeParkingManager = new AppPreferences(getContext());

    }

    /**
     * Only binds views here; listeners and observers are attached in onActivityCreated, once the
     * view model exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tariff_details, container, false);

        this.tariffText = view.findViewById(R.id.tariffText);

        this.tariffSelector = view.findViewById(R.id.tariffSelector);
        this.tariffSelectorIcon = view.findViewById(R.id.tariffSelectorIcon);

        this.errorText = view.findViewById(R.id.fragment_tariff_details_error);
        this.durationLayout = view.findViewById(R.id.duration_layout);

        return view;
    }
}

/*
 * Shows the booking's start and end date and time, recomputed from ParkViewModel values whenever
 * the start time, payment result or end-date flag changes. updateDateTimes chooses the start from
 * the API start, the extend end date or the chosen start time, falling back to today with a
 * start-now label. It chooses the end from a stop-start label, the paid session or the API end.
 * onSessionChanged puts the end into a waiting or stop-start state when the selected period is
 * cleared, and onThirdPartyChanged shows a message saying which booking details are known. All
 * formatters are created in onActivityCreated before any observer is registered.
 */
package co.uk.zaltevel.android.newbooking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.account.model.ParkingSession2;
import app.account.model.TariffPeriod;
import app.account.model.Transaction;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.ParkingDates;
import co.uk.zaltevel.android.viewModels.ParkViewModel;
import co.uk.zaltevel.android.widgets.InformationMessageView;

import shared.util.text.format.DateText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartEndDatesFragment extends Fragment {
    private InformationMessageView durationChangedMessage;
    private DateTimeHelper dateFormats;
    private SimpleDateFormat dateFormat;
    private TextView endDate;
    private TextView endTime;
    /**
     * Parses the booking info's UtcStart and UtcEnd strings.
     */
    private SimpleDateFormat apiDateParser;
    private ImageView endTimeAdjustedIcon;
    /**
     * Gives the session-derived end date and the text of the adjusted-end notice for a paid
     * session.
     */
    private ParkingDates dateFormatter;
    /**
     * Parses the extend end date string.
     */
    private SimpleDateFormat localDateParser;
    private TextView startDate;
    private ParkViewModel viewModel;
    private SimpleDateFormat timeFormat;
    private TextView startTime;
    private InformationMessageView thirdPartyMessage;

    public StartEndDatesFragment() {
    }

    private void updateEndLabel() {
        // Only a true getParkBee value selects the exit text; a missing LiveData, a null value or
        // false all give the stop-start text.
        if (this.viewModel.getParkBee() == null || this.viewModel.getParkBee().getValue() == null || !(Boolean) this.viewModel.getParkBee().getValue()) {
            this.endTime.setText(R.string.end_time_on_start_stop);
            return;
        }
        this.endTime.setText(R.string.parking_end_upon_exite);
    }

    private void updateDateTimes(ParkingSession2 session) {
        // Start precedence: if the end-date flag is set and an API start is present, the parsed
        // API start is used. Otherwise the extend end date is used, then the chosen start time. A
        // null start means start now.
        Long startDateTime = null;
        if (this.viewModel.getExtendEndDate().getValue() != null) {
            try {
                // An unparsable extend end date is skipped and leaves the start null, so the start
                // time can still fill it.
                startDateTime = Long.valueOf(this.localDateParser.parse((String) this.viewModel.getExtendEndDate().getValue()).getTime());
            } catch (ParseException parseException) {
            }
        }
        // A null end-date flag counts as false.
        boolean isRequiredForEndTime = this.viewModel.getUseEndDate().getValue() != null && ((Boolean) this.viewModel.getUseEndDate().getValue()).booleanValue();
        Transaction validationResult = (Transaction) this.viewModel.getBookingInfo().getValue();
        if (!isRequiredForEndTime || validationResult == null || validationResult.getUtcStart() == null) {
            if (startDateTime == null && this.viewModel.getStartTime().getValue() != null) {
                startDateTime = (Long) this.viewModel.getStartTime().getValue();
            }
        } else {
            try {
                // If this parse fails, the extend end date parsed above, if any, stays as the
                // start.
                startDateTime = Long.valueOf(this.apiDateParser.parse(validationResult.getUtcStart()).getTime());
            } catch (ParseException parseException) {
            }
        }
        String start;
        if (startDateTime != null) {
            start = this.dateFormat.format(startDateTime);
            String startTimes = this.timeFormat.format(startDateTime);
            this.startDate.setText(start);
            this.startTime.setText(startTimes);
            this.startDate.setVisibility(View.VISIBLE);
            this.startTime.setVisibility(View.VISIBLE);
        } else {
            // With no start, today's date is shown with the start-now text, and startTime keeps
            // whatever visibility it had.
            start = DateText.format(new Date(), this.dateFormat);
            this.startDate.setText(start);
            this.startTime.setText(R.string.parking_start_now);
            this.startDate.setVisibility(View.VISIBLE);
        }
        // End precedence: stop-start mode shows a label instead of a time. Otherwise the API end
        // is used when the end-date flag and a UtcEnd are present, else the session's derived
        // date. With a null session, the end views keep their previous contents.
        if (this.viewModel.getPurchaseMode().getValue() == ActionType.STOPSTART) {
            updateEndLabel();
            this.endTime.setTextColor(getResources().getColor(R.color.primary_content));
        } else if (!isRequiredForEndTime || validationResult == null || validationResult.getUtcEnd() == null) {
            if (session != null) {
                // The date from parseStartDate is what is shown as the end; a null result leaves
                // the end views unchanged.
                Date endDate = this.dateFormatter.parseStartDate(session);
                if (endDate != null) {
                    String ends = DateText.format(endDate, this.dateFormat);
                    String endt = DateText.format(endDate, this.timeFormat);
                    this.endDate.setText(ends);
                    this.endTime.setText(endt);
                    this.endDate.setVisibility(View.VISIBLE);
                    this.endTime.setVisibility(View.VISIBLE);
                    this.endTime.setTextColor(getResources().getColor(R.color.primary_content));
                }
            }
        } else {
            try {
                // A parse failure leaves the end views as they were.
                Date date = this.apiDateParser.parse(validationResult.getUtcEnd());
                String ends = this.dateFormat.format(Long.valueOf(date.getTime()));
                String endt = this.timeFormat.format(Long.valueOf(date.getTime()));
                this.endDate.setText(ends);
                this.endTime.setText(endt);
                this.endDate.setVisibility(View.VISIBLE);
                this.endTime.setVisibility(View.VISIBLE);
                this.endTime.setTextColor(getResources().getColor(R.color.primary_content));
            } catch (ParseException parseException) {
            }
        }
    }

    public void onSessionChanged(TariffPeriod tariffPeriod) {
        // Only a cleared period is handled; a non-null period changes nothing here.
        if (tariffPeriod == null) {
            if (this.viewModel.getPurchaseMode().getValue() == ActionType.STOPSTART) {
                updateEndLabel();
                this.endTime.setTextColor(getResources().getColor(R.color.primary_content));
            } else {
                this.endTime.setText(R.string.parking_finish_waiting);
                this.endTime.setTextColor(getResources().getColor(R.color.quintenary_content));
            }
            // Hiding the end date and the adjusted-end notice keeps an end from an earlier
            // selection off screen.
            this.endDate.setVisibility(View.GONE);
            this.durationChangedMessage.setVisibility(View.GONE);
            this.endTimeAdjustedIcon.setVisibility(View.GONE);
        }
    }

    public void onThirdPartyChanged(Boolean thirdParty) {
        // Refreshes without a session, so a session-derived end already shown stays while the
        // start is recomputed. The unboxing on the next line throws on a null flag.
        updateDateTimes(null);
        if (thirdParty) {
            Transaction validationResult = (Transaction) this.viewModel.getBookingInfo().getValue();
            // Both UTC start and end give the full-details message, and a start alone gives the
            // start-only message. With no start, the message keeps its previous visibility.
            if (validationResult == null || validationResult.getUtcStart() == null || validationResult.getUtcEnd() == null) {
                if (validationResult != null && validationResult.getUtcStart() != null) {
                    this.thirdPartyMessage.setMessageResId(R.string.third_party_info_message_start_only);
                    this.thirdPartyMessage.setVisibility(View.VISIBLE);
                }
            } else {
                this.thirdPartyMessage.setMessageResId(R.string.third_party_info_message_full_details);
                this.thirdPartyMessage.setVisibility(View.VISIBLE);
            }
            // This runs on every flag change, so the check keeps a single click listener.
            if (!this.thirdPartyMessage.hasOnClickListeners()) {
                this.thirdPartyMessage.setOnClickListener(new ThirdPartyInfoClickListener(this));
            }
        } else {
            this.thirdPartyMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.dateFormats = new DateTimeHelper();
        this.dateFormat = this.dateFormats.getDateFormat(getActivity());
        this.timeFormat = this.dateFormats.getTimeFormat(getActivity());
        this.localDateParser = this.dateFormats.getIsoFormatWithZone();
        this.apiDateParser = this.dateFormats.getUtcIsoFormat();
        this.dateFormatter = new ParkingDates();
        this.viewModel = new ViewModelProvider(getActivity()).get(ParkViewModel.class);
        // Only a cleared selection matters, as handled in onSessionChanged.
        this.viewModel.getSelectedDuration().observe(getViewLifecycleOwner(), this::onSessionChanged);
        this.viewModel.getPaymentResult()
                .observe(
                        getViewLifecycleOwner(), result -> {
                            // Failed payments and results without a session are ignored.
                            if (result.isSuccess() && result.getSession() != null) {
                                ParkingSession2 session = result.getSession();
                                // Tell the user when the booked end time was adjusted
                                if (session.getChargeMethod() != null && session.getChargeMethod().intValue() != ActionType.STOPSTART.getValue()
                                        && session.getDuration() != null && session.getDuration().isDurationChanged()) {
                                    Date endDt = this.dateFormatter.parseStartDate(session);
                                    if (endDt != null) {
                                        this.durationChangedMessage.setMessage(this.dateFormatter.formatSessionEnd(this.durationChangedMessage.getContext(), endDt.getTime()));
                                        this.durationChangedMessage.setVisibility(View.VISIBLE);
                                        this.endTimeAdjustedIcon.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    this.durationChangedMessage.setVisibility(View.GONE);
                                    this.endTimeAdjustedIcon.setVisibility(View.GONE);
                                }
                                // Passing the session lets updateDateTimes show the session's end
                                // unless the end-date flag and an API end take precedence.
                                this.updateDateTimes(session);
                            }
                        }
                );
        // The emitted value is unused; updateDateTimes reads the start time back from the view
        // model.
        this.viewModel.getStartTime().observe(getViewLifecycleOwner(), startTime -> {
            this.updateDateTimes(null);
        });
        this.viewModel.getUseEndDate().observe(getViewLifecycleOwner(), this::onThirdPartyChanged);
        // Fills the labels straight away from whatever the view model already holds.
        updateDateTimes(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_start_end_dates, container, false);
        this.startTime = (TextView) root.findViewById(R.id.startTime);
        this.startDate = (TextView) root.findViewById(R.id.startDate);
        this.endTime = (TextView) root.findViewById(R.id.endTime);
        this.endDate = (TextView) root.findViewById(R.id.endDate);
        this.durationChangedMessage = (InformationMessageView) root.findViewById(R.id.durationChangedMessage);
        this.thirdPartyMessage = (InformationMessageView) root.findViewById(R.id.thirdPartyProviderMessage);
        this.endTimeAdjustedIcon = (ImageView) root.findViewById(R.id.endTimeAdjustedIcon);
        return root;
    }
}

/*
 * Shows the user's future parking sessions as a list with loading, empty and error states, and
 * lets a session be cancelled. fetchSessions requests up to 20 FUTURE sessions off the main
 * thread. The view model's items LiveData feeds onSessionsLoaded, while a status LiveData made for
 * each request drives the spinner and the error view. cancelSession sends a request and routes its
 * status to onCancelStatusChanged, which reloads the list, emits on cancelSubject and confirms in
 * a dialog. A Handler schedules a reload for the first session's date. Every method that touches
 * views needs onCreateView to have run first.
 */
package co.uk.zaltevel.android.fragments;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.model.ParkingSession2;
import app.account.request.PaymentRequest;
import api.model.response.SessionsResponse;
import app.api.ChangePasswordRequest;
import app.api.SessionListTask;

import co.uk.zaltevel.android.PaymentDefaults;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.adapters.ScheduledSessionAdapter;
import co.uk.zaltevel.android.callbacks.MessageCallback;
import co.uk.zaltevel.android.dialogs.PopupDialog;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.utils.ParkingDates;
import co.uk.zaltevel.android.viewModels.ResponseStatusAction;
import co.uk.zaltevel.android.viewModels.SortedListViewModel;
import co.uk.zaltevel.android.viewModels.ThrowableStatusAction;
import co.uk.zaltevel.android.viewModels.ThrowableStatusAction2;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

import j.h.a.d;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import rx.subjects.PublishSubject;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import helpers.network.Connectivity;

public class ScheduledSessionsFragment extends Fragment {
    public static final int DEFAULT_VALUE = 0;
    private ScheduledSessionAdapter adapter;
    private PublishSubject<Void> cancelSubject;
    private SimpleDateFormat dateFormat;
    private Handler handler;
    private View noResultsView;
    private TextView noResultsMessage;
    private TextView progressMessage;
    private View progressView;
    private PublishSubject<Object> refreshSubject;
    private Button refreshButton;
    /**
     * Emits on refreshSubject, then reloads without the spinner. onSessionsLoaded posts it, and
     * onPause removes it.
     */
    private final Runnable refreshRunnable;
    private RecyclerView sessionsRecycler;
    /**
     * Used only for the visibility decisions in showLoadingState. It is replaced on each load, and
     * becomes an empty list whenever nothing comes back.
     */
    private List<ParkingSession2> sessions;
    private Button startNewSessionButton;
    private SimpleDateFormat timeFormat;
    private ParkingDates timeUtils;
    /**
     * Used by cancelSession to show progress text. Its showError sets the spinner message and
     * shows the loading state rather than the error layout, and reset hides the spinner.
     */
    private final MessageCallback cancelListener;
    private SortedListViewModel viewModel;


    public ScheduledSessionsFragment() {
        super();
        this.refreshSubject = PublishSubject.create();
        this.cancelSubject = PublishSubject.create();
        this.sessions = new ArrayList<>();
        this.refreshRunnable = () -> {
            this.refreshSubject.onNext(new Object());
            this.fetchSessions(false);
        };
        this.cancelListener = new MessageCallback() {
            @Override
            public void reset() {
                ScheduledSessionsFragment.this.showLoadingState(false);
            }

            @Override
            public void showError(String message) {
                ScheduledSessionsFragment.this.progressMessage.setText(message);
                ScheduledSessionsFragment.this.showLoadingState(true);
            }
        };
    }

    /**
     * showLoading only sets the view state before the request. Once the status LiveData is
     * observed, NONE shows the spinner and any other result hides it.
     */
    private void fetchSessions(boolean showLoading) {
        this.progressMessage.setText(R.string.progress_loading);
        this.showLoadingState(showLoading);
        // When offline, the error text is set and then showLoadingState(false) runs. If sessions
        // are already held, that brings the list back and hides the error view again.
        if(!Connectivity.isConnected(this.getContext())) {
            this.showError(this.getString(R.string.internet_unavailable_error));
            this.showLoadingState(false);
            return;
        }
        SortedListViewModel model = this.viewModel;
        Objects.requireNonNull(model);
        // A new LiveData is made for each request and starts at NONE, so the spinner shows until a
        // response or an error replaces it. Each call adds its own observer, tied to the view
        // lifecycle.
        MutableLiveData<Result> statusData = new MutableLiveData<Result>();
        statusData.setValue(Result.NONE);
        Application context = model.getApplication();
        ValidityStatus status = ValidityStatus.FUTURE;
        d cryptogramType = PaymentDefaults.defaultCryptogramType;
        // Asks for at most 20 sessions per request; the other filter arguments are left null.
        Integer limit = 20;
        // A success goes with statusData to the view model's applyListResponse, and a failure goes
        // to ThrowableStatusAction2 with the same statusData, so both outcomes reach the observer
        // below.
        new SessionListTask(context, status, null, limit, null, null)
                .toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(response -> model.applyListResponse(statusData, (SessionsResponse) response), new ThrowableStatusAction2(statusData));

        statusData.observe(this.getViewLifecycleOwner(), (Observer<Result>) result -> {
            this.showLoadingState(Result.NONE.equals(result));
            // EMPTY is the error path here: its label is shown, or the generic sorry text when the
            // label is null.
            if(Result.EMPTY.equals(result)) {
                String label = result.getLabel();
                if(label == null) {
                    label = this.getString(R.string.generic_sorry_error);
                }
                this.showError(label);
            }
        });
    }

    /**
     * Error layout: message and refresh button visible, start-new-session button and list gone.
     */
    private void showError(String errorMessage) {
        this.noResultsMessage.setText(errorMessage);
        this.refreshButton.setVisibility(View.VISIBLE);
        this.noResultsView.setVisibility(View.VISIBLE);
        this.startNewSessionButton.setVisibility(View.GONE);
        this.sessionsRecycler.setVisibility(View.GONE);
    }

    /**
     * While loading, only the progress view is visible. Otherwise the list shows when sessions is
     * non-empty, and the no-results view shows when it is empty. For example, 0 sessions with
     * isLoading false gives progress GONE, list GONE and no-results VISIBLE.
     */
    private void showLoadingState(boolean isLoading) {
        this.progressView.setVisibility(isLoading?View.VISIBLE:View.GONE);
        int noResultsVisibility = View.GONE;
        this.sessionsRecycler.setVisibility((isLoading || this.sessions.size() <= 0) ? View.GONE : View.VISIBLE);
        if(!isLoading && this.sessions.size() <= 0) {
            noResultsVisibility = View.VISIBLE;
        }

        this.noResultsView.setVisibility(noResultsVisibility);
    }

    public PublishSubject<Object> getRefreshSubject() {
        return this.refreshSubject;
    }

    public PublishSubject<Void> getCancelSubject() {
        return this.cancelSubject;
    }

    /**
     * Uses the same status rules as fetchSessions: NONE shows the spinner, EMPTY shows the label
     * or the generic error, and DEFAULT is treated as success.
     */
    public void onCancelStatusChanged(ParkingSession2 session, Result status) {
        this.showLoadingState(Result.NONE.equals(status));
        if(Result.EMPTY.equals(status)) {
            String value = status.getLabel();
            if(value == null) {
                value = this.getString(R.string.generic_sorry_error);
            }

            this.showError(value);
        }

        if(Result.DEFAULT.equals(status)) {
            // On success the list reloads with the spinner, and cancelSubject emits null to its
            // subscribers.
            this.fetchSessions(true);
            this.cancelSubject.onNext(null);
            // The dialog is skipped when the activity is finishing, but the reload still happens.
            // The message takes time first, then date, both from the session's parsed date in the
            // formats built in onCreateView.
            if(!this.getActivity().isFinishing()) {
                Date sessionStart = this.timeUtils.parseExpiryDate(session);
                String date = this.dateFormat.format(sessionStart);
                String time = this.timeFormat.format(sessionStart);
                String message = this.getActivity().getString(R.string.activity_session_cancel_parking_confirm, time, date);
                PopupDialog.PopupDialogBuilder builder = new PopupDialog.PopupDialogBuilder(this.getActivity());
                String title = this.getActivity().getString(R.string.activity_session_cancel_parking_title);
                builder.title = title;
                builder.message = message;
                builder.setPositiveButton(R.string.activity_session_cancel_parking_confirm_negative_button, DismissDialogListener.INSTANCE);
                builder.show();
            }

        }
    }

    /**
     * Puts up the cancel spinner text through cancelListener before the request is sent. It then
     * observes a fresh status LiveData that starts at NONE, so the spinner stays until the request
     * finishes.
     */
    public void cancelSession(ParkingSession2 session, DialogInterface dialog, int which) {
        this.cancelListener.showError(this.getString(R.string.activity_session_cancel_parking_spinner_title));
        AndroidViewModel model = this.viewModel;
        Objects.requireNonNull(model);
        MutableLiveData<Result> statusData = new MutableLiveData<>();
        statusData.setValue(Result.NONE);
        PaymentRequest request = new PaymentRequest();
        // The request carries only the session's duration and is sent to the session's audit link.
        request.setDuration(session.getDuration());
        new ChangePasswordRequest(model.getApplication(), session.getAuditLink(), request)
                .toObservable().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseStatusAction(statusData), new ThrowableStatusAction(statusData));
        // Each cancel adds its own observer, bound to the view lifecycle, so the observer stops
        // when the view does.
        statusData.observe(this.getViewLifecycleOwner(), (Observer<Result>) status -> onCancelStatusChanged(session, status));
    }

    /**
     * A null or empty list switches to the no-sessions layout, showing the start-new-session
     * button and hiding the refresh button. A non-empty list is shown and may schedule a reload.
     */
    public void onSessionsLoaded(List sessions) {
        if(sessions != null && sessions.size() > 0) {
            this.sessions = sessions;
            this.sessionsRecycler.setVisibility(View.VISIBLE);
            this.noResultsView.setVisibility(View.GONE);
            ScheduledSessionAdapter adapter  = this.adapter;
            // The adapter is created only once, and its click streams are subscribed only then, so
            // later loads do not subscribe the same handlers again.
            if(adapter == null) {
                adapter = new ScheduledSessionAdapter(this.getActivity(), sessions);
                this.adapter = adapter;
                this.sessionsRecycler.setAdapter(adapter);
                this.adapter.getExtendClicks().subscribe(new ExtendSessionAction2(this));
                this.adapter.getDetailsClicks().subscribe(new ScheduledSessionDetailsAction(this));
                this.adapter.getChangeVehicleClicks().subscribe(new ScheduledSwapVehicleAction(this));
                this.adapter.getCancelClicks().subscribe(new CancelParkingAction(this));
                this.adapter.getReceiptClicks().subscribe(new FutureVatReceiptAction(this));
            }
            else {
                adapter.setSessions(sessions);
                // The adapter outlives the view, but onCreateView inflates a new RecyclerView each
                // time. The adapter is therefore attached again whenever the current recycler
                // holds a different adapter or none.
                if(this.sessionsRecycler.getAdapter() != adapter) {
                    this.sessionsRecycler.setAdapter(adapter);
                }
            }

            // Refresh the list once the first scheduled session has started
            ParkingSession2 session = this.adapter.getItem(0);
            if(session != null) {
                ParkingDates utils = new ParkingDates();
                Date startDate = Calendar.getInstance().getTime();
                // The delay runs until the first item's parsed date. For example, a date of 10:30
                // with the time now 10:00 gives 1,800,000 ms; a zero or negative delay schedules
                // nothing.
                long millis = utils.parseExpiryDate(session).getTime() - startDate.getTime();
                // Any pending refresh is removed first, so at most one is waiting at a time.
                this.handler.removeCallbacks(this.refreshRunnable);
                if(millis > 0) {
                    this.handler.postDelayed(this.refreshRunnable, millis);
                }
            }

            return;
        }

        this.sessions = new ArrayList<>();
        String message = this.getString(R.string.no_sessions_scheduled);
        this.noResultsMessage.setText(message);
        this.noResultsView.setVisibility(View.VISIBLE);
        this.startNewSessionButton.setVisibility(View.VISIBLE);
        this.refreshButton.setVisibility(View.GONE);
        this.sessionsRecycler.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.sessionsRecycler.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // Items are observed with the view lifecycle owner, so updates stop while the view is gone
        // and resume with the next view.
        this.viewModel.getItems().observe(this.getViewLifecycleOwner(), this::onSessionsLoaded);
        ScheduledSessionAdapter adapter = this.adapter;
        boolean load = adapter == null;
        // The spinner is shown only on the first load, when no adapter exists yet.
        this.fetchSessions(load);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewModelProvider provider = new ViewModelProvider(this);
        // The view model is scoped to this fragment, so it and its items survive configuration
        // changes.
        this.viewModel = provider.get(SortedListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sessions_scheduled, container, false);
        this.sessionsRecycler = view.findViewById(R.id.scheduled_sessions_recycler);
        this.noResultsView = view.findViewById(R.id.no_results);
        this.noResultsMessage = (TextView) view.findViewById(R.id.no_results_message);
        this.progressView = view.findViewById(R.id.progress_status);
        this.progressMessage = view.findViewById(R.id.progress_status_message);
        this.progressMessage.setText(R.string.progress_loading);
        // Created while onCreateView runs on the main thread, so delayed refreshes run there too.
        this.handler = new Handler();
        Button startButton = (Button) view.findViewById(R.id.start_new_session_button);
        this.startNewSessionButton = startButton;
        startButton.setOnClickListener(new OpenMainActivityListener(this));
        Button refresh = (Button) view.findViewById(R.id.refresh_button);
        this.refreshButton = refresh;
        refresh.setOnClickListener(view1 -> fetchSessions(true));
        this.timeUtils = new ParkingDates();
        Context activity = this.getActivity();
        this.dateFormat = new SimpleDateFormat(activity.getString(R.string.simple_date_format_date), Locale.getDefault());
        activity = this.getActivity();
        // The time pattern follows the device's 24-hour setting.
        String format = DateFormat.is24HourFormat(activity) ? activity.getString(R.string.simple_date_format_24hour) : activity.getString(R.string.simple_date_format_12hour);
        this.timeFormat = new SimpleDateFormat(format, Locale.getDefault());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending refresh from firing while paused; onResume fetches again.
        this.handler.removeCallbacks(this.refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, showing the spinner only while no adapter exists.
        this.fetchSessions(this.adapter == null);
    }
}

/*
 * Lists the user's active parking sessions from the server and marks each one confirmed when a
 * stored vehicle location matches its audit link. It keeps the card list, the empty or error
 * message and the progress view in step. Each onResume runs loadSessions, whose Rx chain does its
 * work on the io scheduler and hands the list to handleSessions on the main thread. handleSessions
 * feeds the adapter, publishes the count, sets reminders, passes audit links to the repository and
 * posts a timed reload on the shared handler. The list also goes through LiveData so that a
 * preference records whether any stop/start session is active.
 */
package co.uk.zaltevel.android.fragments;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.adapters.SessionCardAdapter;
import co.uk.zaltevel.android.alarm.AlarmScheduler;
import co.uk.zaltevel.android.callbacks.MessageCallback;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.roomdb.VehicleLocationRepository;
import co.uk.zaltevel.android.utils.ParkingDates;

import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;

import app.events.RxHelper;
import api.model.response.SessionsResponse;
import app.account.model.ParkingSession2;
import app.api.SessionListTask;

import helpers.network.Connectivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import rx.functions.Actions;
import rx.subjects.PublishSubject;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.Subscriber;
import rx.Observable;

/**
 * The ActiveSessionsFragment class is responsible for displaying the user's active sessions, including
 * options for managing those sessions. If there is a problem with connectivity or another error happens,
 * an error message is displayed.
 */
public class ActiveSessionsFragment extends Fragment {

    /**
     * Lowest millisLeft that still gets a timed reload: a start exactly now (0 ms left) is posted,
     * and anything earlier is dropped.
     */
    public static final int INITIAL_STATE = 0;

    private TextView noResultsMessage;
    private View noResultsView;
    private TextView progressMessageView;
    private View progressView;
    private Button startSessionButton;
    private Button refreshButton;
    private RecyclerView sessionsRecycler;
    /**
     * Emits once after each timed reload run by refreshRunnable, for whoever holds
     * getRefreshSubject.
     */
    private PublishSubject<Object> refreshSubject = PublishSubject.create();
    /**
     * Emits the displayed session count on each handleSessions call, or 0 when the list is null or
     * empty.
     */
    private PublishSubject<Integer> countSubject = PublishSubject.create();

    /**
     * Holds the in-flight request. Each loadSessions replaces it and onPause cancels it, so a
     * result never reaches a paused fragment.
     */
    private Subscription subscription;
    /**
     * Created in onCreateView on the main thread, so refreshRunnable runs there. It holds at most
     * one pending refreshRunnable because scheduleNextExpiry removes it before posting.
     */
    private Handler handler;
    /**
     * Built from the first non-empty list and reused afterwards, so its click streams are
     * subscribed only once.
     */
    private SessionCardAdapter adapter;

    private ParkingDates dateUtils;

    private MutableLiveData<ArrayList<ParkingSession2>> sessionsLiveData = new MutableLiveData<>();

    private VehicleLocationRepository sessionRepository;
    private AppPreferences preferences;

    /**
     * Runs when the earliest future session start is reached. It reloads without covering the
     * list, then notifies refreshSubject.
     */
    private final Runnable refreshRunnable = () -> {
        loadSessions(false);
        refreshSubject.onNext(new Object());
    };

    /**
     * Lets the adapter drive the progress view: reset returns to the list, and showError puts the
     * message in the progress area while the list stays hidden.
     */
    private final MessageCallback adapterListener = new MessageCallback() {
        @Override
        public void reset() {
            showLoading(false);
        }

        @Override
        public void showError(String message) {
            progressMessageView.setText(message);
            showLoading(true);
        }
    };

    /**
     * Static, so it reads all state from the given fragment. It must run on the main thread
     * because LiveData.setValue and the view calls require it. LiveData receives the list before
     * it is sorted.
     */
    static void handleSessions(ActiveSessionsFragment fragment, List sessions) {
        fragment.sessionsLiveData.setValue((ArrayList) sessions);

        if (sessions != null && sessions.size() > 0) {
            sessions = fragment.dateUtils.sortStopStartFirst(sessions);
            fragment.scheduleNextExpiry(sessions);
        }

        // let the adapter know about new sessions
        if (sessions != null && sessions.size() > 0) {
            // Only the first non-empty list creates the adapter and wires each click stream to its
            // own action object bound to the fragment.
            if (fragment.adapter == null) {
                fragment.adapter = new SessionCardAdapter(fragment.getActivity(), sessions);
                fragment.sessionsRecycler.setAdapter(fragment.adapter);
                final SessionCardAdapter adapter = fragment.adapter;
                adapter.getExtendClicks().subscribe(new ExtendSessionAction(fragment));
                adapter.getFindMyCarClicks().subscribe(new FindMyCarAction(fragment));
                adapter.getDetailsClicks().subscribe(new SessionDetailsAction(fragment));
                adapter.getSwapClicks().subscribe(new SwapVehicleAction(fragment));
                adapter.getReceiptClicks().subscribe(new ActiveVatReceiptAction(fragment));
                adapter.getStopClicks().subscribe(new StopParkingAction(fragment));
                adapter.setActionListener(fragment.adapterListener);
            } else {
                fragment.adapter.setSessions(sessions);
                // A recreated view brings a new recycler with no adapter while the field keeps the
                // old one, so the old adapter is reattached.
                if (fragment.sessionsRecycler.getAdapter() != fragment.adapter) {
                    fragment.sessionsRecycler.setAdapter(fragment.adapter);
                }
            }
            fragment.countSubject.onNext(sessions.size());
            AlarmScheduler.scheduleReminders(fragment.getActivity(), sessions);
            fragment.sessionsRecycler.setVisibility(View.VISIBLE);
            fragment.noResultsView.setVisibility(View.GONE);
        } else {
            fragment.countSubject.onNext(0);
            fragment.showEmptyMessage(fragment.getString(R.string.no_active_sessions));
        }

        if (sessions != null && sessions.size() > 0) {
            // update the stored vehicle locations using the audit links of the displayed sessions
            List<String> auditLinkList = new ArrayList<>();
            for (Object session : sessions) {
                auditLinkList.add(((ParkingSession2) session).getAuditLink());
            }
            VehicleLocationRepository sessionRepository = fragment.sessionRepository;
            // Runs the repository call on the io scheduler. Its emitted values are ignored and
            // only errors reach RxHelper's handler.
            Observable.create(subscriber -> VehicleLocationRepository.subscribeDeleteByAuditLinks(sessionRepository, auditLinkList,
                    (Subscriber) subscriber))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(IgnoreIntegerObserver.INSTANCE, RxHelper.getErrorHandler());
        } else {
            // clear stored vehicle locations if there are no sessions to display
            VehicleLocationRepository sessionRepository = fragment.sessionRepository;
            Observable.create(subscriber -> VehicleLocationRepository.subscribeCount(sessionRepository, (Subscriber) subscriber))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Actions.empty(), RxHelper.getErrorHandler());
        }
    }

    /**
     * Finds the session with the smallest parseable start date and posts refreshRunnable for that
     * moment; sessions whose start cannot be parsed are skipped. If that start has already passed,
     * the session is removed from the passed-in list and the method recurses, so it ends with one
     * future reload or none. Example: at 10:00 with starts of 09:55 and 10:05, 09:55 gives -300000
     * ms and is removed, and the retry posts in 300000 ms.
     */
    private void scheduleNextExpiry(List<ParkingSession2> sessions) {
        // Cancels any earlier pending reload so that only the one scheduled here remains.
        handler.removeCallbacks(refreshRunnable);
        Date nextSession = null;
        long smallestStartTime = Long.MAX_VALUE;
        ParkingSession2 nextParkingSession = null;
        ParkingDates dates = new ParkingDates();
        // parse all start dates and check for smallest
        for (ParkingSession2 session : sessions) {
            Date startDate = dates.parseStartDate(session);
            if (startDate != null) {
                long startDateMillis = startDate.getTime();
                if (startDateMillis < smallestStartTime) {
                    smallestStartTime = startDateMillis;
                    nextParkingSession = session;
                }
            }
        }
        // schedule the refresh if there's a session set
        if (nextParkingSession != null) {
            nextSession = new ParkingDates().parseStartDate(nextParkingSession);
            if (nextSession != null) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                long millisLeft = nextSession.getTime() - currentTime;
                if (millisLeft >= INITIAL_STATE) {
                    handler.postDelayed(refreshRunnable, millisLeft);
                } else {
                    sessions.remove(nextParkingSession);
                    scheduleNextExpiry(sessions);
                }
            }
        }
    }

    /**
     * Shows the message with the start-session button; the error paths then swap that button for
     * the refresh button.
     */
    private void showEmptyMessage(String message) {
        noResultsMessage.setText(message);
        noResultsView.setVisibility(View.VISIBLE);
        startSessionButton.setVisibility(View.VISIBLE);
        // get rid of any outstanding try again buttons and ensure the recycler isn't visible
        refreshButton.setVisibility(View.GONE);
        sessionsRecycler.setVisibility(View.GONE);
    }

    /**
     * Switches between the list and the progress view and always hides the message.
     * showLoading(false) shows the recycler even when the list will be empty, and handleSessions
     * then hides it.
     */
    private void showLoading(boolean isLoading) {
        sessionsRecycler.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        noResultsView.setVisibility(View.GONE);
    }

    /**
     * When offline, shows the error with a refresh button and makes no request. Otherwise it
     * cancels any earlier request and starts a new one; showProgress only decides whether the
     * progress view covers the list in the meantime.
     */
    public void loadSessions(boolean showProgress) {
        // check if user has internet and put up necessary messaging
        if (!Connectivity.isConnected(getContext())) {
            showEmptyMessage(getString(R.string.internet_unavailable_error));
            refreshButton.setVisibility(View.VISIBLE);
            startSessionButton.setVisibility(View.GONE);
            return;
        }
        // all good, proceed loading
        if (showProgress) showLoading(true);

        // cleanup previous session subscription if there is one
        if (subscription != null) subscription.unsubscribe();
        // get all sessions from the server
        subscription = (new SessionListTask(getActivity(), ValidityStatus.ACTIVE, null,
                99, null, null)
        ).execute().flatMap(result -> {
            // A failed result becomes an error carrying the first server message when that message
            // is non-empty, or else the generic text; onLoadError later shows it.
            if (result.isSuccess()) {
                return Observable.just(result.getSessions());
            } else {
                String error = ((result.getErrors() != null) && result.getErrors().size() > 0
                        && result.getErrors().get(0).getErrorMessage().length() > 0)
                        ?
                        result.getErrors().get(0).getErrorMessage()
                        : getString(R.string.generic_sorry_error);
                return Observable.error(new Throwable(error));
            }
        }).flatMap(sessions -> {
            // A null or empty list yields no items, so toList still emits an empty list and
            // handleSessions shows the empty message.
            if ((sessions != null)) {
                if (sessions.size() > 0) {
                    return Observable.from(sessions);
                }
            }
            return Observable.empty();
        }).flatMap(session -> sessionRepository.getVehicleLocation(session.getAuditLink()),
                (session, vehicleLocation) -> {
                    // Each session is joined by audit link with its stored vehicle location and
                    // marked confirmed when one is found. The combiner runs once per emitted
                    // location, so a lookup that emits nothing leaves that session out.
                    session.setConfirmed(vehicleLocation != null);
                    return session;
                }
        ).toList().flatMap(sessions ->
                Observable.just(new ArrayList<>(sessions))
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sessions -> {
                    showLoading(false);
                    handleSessions(ActiveSessionsFragment.this, sessions);
                }, this::onLoadError);
    }

    public PublishSubject<Integer> getCountSubject() {
        return countSubject;
    }

    public PublishSubject<Object> getRefreshSubject() {
        return refreshSubject;
    }

    /**
     * Does nothing when the activity is gone or finishing. The message comes from the offline text
     * first, then the error's own message, then the generic text, and the refresh button replaces
     * the start button.
     */
    public void onLoadError(Throwable throwable) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            showLoading(false);
            String message;
            if (!Connectivity.isConnected(activity)) {
                message = activity.getString(R.string.internet_unavailable_error);
            } else if (!TextUtils.isEmpty(throwable.getMessage())) {
                message = throwable.getMessage();
            } else {
                message = activity.getString(R.string.generic_sorry_error);
            }
            showEmptyMessage(message);
            refreshButton.setVisibility(View.VISIBLE);
            startSessionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores true under startStopSessionActive if any session's charge method equals the STOPSTART
     * code, or false otherwise. The loop stops at the first match.
     */
    public void onSessionsChanged(ArrayList sessions) {
        boolean isStopStartSession = false;
        Iterator session = sessions.iterator();
        while (session.hasNext()) {
            ParkingSession2 next = (ParkingSession2) session.next();
            if (next.getChargeMethod() != null) {
                if (next.getChargeMethod() != null) {
                    if (next.getChargeMethod() == ActionType.STOPSTART.getValue()) {
                        isStopStartSession = true;
                        break;
                    }
                }
            }
        }
        // preferences is assigned in onCreate only when the activity exists and is not finishing.
        preferences.editor.putBoolean("startStopSessionActive", isStopStartSession);
        preferences.editor.apply();
    }

    /**
     * Runs after onCreateView, so sessionsRecycler is already set, and before onResume, so the
     * repository exists when loadSessions first uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sessionsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        Application activity = getActivity().getApplication();
        sessionRepository = new VehicleLocationRepository(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && !getActivity().isFinishing()) {
            preferences = new AppPreferences(getActivity().getApplicationContext());
        }
    }


    /**
     * Binds the views and the handler before onActivityCreated and onResume use them. The LiveData
     * observer is tied to the view lifecycle, so it stops with the view.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // get layouts
        View view = layoutInflater.inflate(R.layout.fragment_sessions_active, container, false);
        sessionsRecycler = view.findViewById(R.id.active_sessions_recycler);
        noResultsView = view.findViewById(R.id.no_results);
        noResultsMessage = view.findViewById(R.id.no_results_message);
        progressView = view.findViewById(R.id.progress_status);
        progressMessageView = view.findViewById(R.id.progress_status_message);
        progressMessageView.setText(R.string.progress_loading);

        // basic setup
        dateUtils = new ParkingDates();
        handler = new Handler();

        // click listeners for reload and message-only buttons
        startSessionButton = view.findViewById(R.id.start_new_session_button);
        startSessionButton.setOnClickListener(new StartSessionClickListener(this));

        refreshButton = view.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new SessionToggleListener(this));

        // track whether a stop/start session is active
        sessionsLiveData.observe(getViewLifecycleOwner(), sessions -> {
            onSessionsChanged(sessions);
        });
        return view;
    }

    /**
     * Stops the timed reload and cancels any in-flight request while the fragment is not in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable);
        if (subscription != null) subscription.unsubscribe();
    }

    /**
     * Reloads on every resume. The progress view appears only before the first adapter exists, so
     * later reloads keep the current cards on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSessions(adapter == null);
    }
}

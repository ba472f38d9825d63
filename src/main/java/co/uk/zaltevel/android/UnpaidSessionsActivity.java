package co.uk.zaltevel.android;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import api.model.response.SessionsResponse;
import app.account.model.ParkingSession2;
import app.api.UserRoleTask;
import co.uk.zaltevel.android.base.BaseActivity;
import co.uk.zaltevel.android.fragments.UnpaidSessionDetailsFragment;
import co.uk.zaltevel.android.utils.UiUtils;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The user's unpaid sessions, paid one at a time, oldest first as the server lists them. Each
 * payment ends on DebtSuccessfullyPaidActivity; coming back from it shows the next session.
 */
public class UnpaidSessionsActivity extends BaseActivity {

    public static final String TAG = UnpaidSessionsActivity.class.getSimpleName();

    /**
     * The card list, opened by OpenCardListAction with this request code.
     */
    private static final int REQUEST_CARD_LIST = 1;

    private static final int REQUEST_DEBT_PAID = 2;

    /**
     * The Google Pay sheet, opened by the payment fragment with this request code.
     */
    private static final int REQUEST_GOOGLE_PAY = 5;

    private List<ParkingSession2> sessions;

    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unpaid_sessions);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        loadSessions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    private void loadSessions() {
        showProgress(true);
        subscription = new UserRoleTask(this).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSessionsLoaded, error -> UiUtils.showThrowableMessage(this, error, true));
    }

    private void onSessionsLoaded(SessionsResponse response) {
        showProgress(false);
        if (response.isSuccess() == null || !response.isSuccess()) {
            String message = response.getErrors() != null && !response.getErrors().isEmpty()
                    ? response.getErrors().get(0).getErrorMessage() : null;
            UiUtils.showMessageOrToast(this, message, true);
            return;
        }
        sessions = response.getSessions();
        // Nothing is left to pay.
        if (sessions == null || sessions.isEmpty()) {
            finish();
            return;
        }
        showSession(sessions.get(0));
    }

    private void showSession(ParkingSession2 session) {
        Bundle args = new Bundle();
        args.putParcelable("SESSION", session);
        UnpaidSessionDetailsFragment fragment = new UnpaidSessionDetailsFragment();
        fragment.setArguments(args);
        fragment.getMyCardsSignal().subscribe(new OpenCardListAction(this));
        fragment.getLoadingSignal().subscribe(this::showProgress);
        fragment.getPaymentSignal().subscribe(this::onSessionPaid);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.unpaid_sessions_container, fragment, UnpaidSessionDetailsFragment.class.getSimpleName())
                .commit();
    }

    private void onSessionPaid(ParkingSession2 paidSession) {
        boolean hasMoreSessions = sessions.size() > 1;
        Intent intent = new Intent(this, DebtSuccessfullyPaidActivity.class);
        intent.putExtra("tag_has_more_sessions", hasMoreSessions);
        startActivityForResult(intent, REQUEST_DEBT_PAID);
        if (!hasMoreSessions) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CARD_LIST && sessions != null && !sessions.isEmpty()) {
            // The cards may have changed, so the payment screen loads them again.
            showSession(sessions.get(0));
        } else if (requestCode == REQUEST_DEBT_PAID) {
            loadSessions();
        } else if (requestCode == REQUEST_GOOGLE_PAY) {
            // Google Pay answers the activity, so the payment fragment is handed the result.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.unpaid_sessions_container);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}

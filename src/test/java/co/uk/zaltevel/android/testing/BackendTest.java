package co.uk.zaltevel.android.testing;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.model.response.TokenResponse;
import app.session.PasswordLoginRequest;
import co.uk.zaltevel.android.BuildConfig;
import rx.Observable;
import rx.observers.TestSubscriber;
import stubs.parking.ParkingBackend;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Base of tests that run the app's code against the stand-in backend: starts it on the port of
 * BuildConfig.BACKEND_URL for the test class, logs the demo account in through the app's own login
 * request, and waits for work that ends on the main thread.
 */
public abstract class BackendTest {

    protected static ParkingBackend backend;

    @BeforeClass
    public static void startBackend() {
        backend = ParkingBackend.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }

    /** The session outlives the test's application: none is left for the next test. */
    @After
    public void clearSession() {
        SessionManager.getInstance(app()).clearSession();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the seeded demo account in, as the login screen does. */
    protected static void logIn() {
        TestSubscriber<TokenResponse> login = new TestSubscriber<>();
        new PasswordLoginRequest(app(), "demo@example.com", "Parking123").execute().first().subscribe(login);
        waitUntil(() -> login.getCompletions() > 0 || !login.getOnErrorEvents().isEmpty());
        login.assertNoErrors();
        assertTrue(SessionManager.getInstance(app()).isLoggedIn());
    }

    /** The first value of a request, or its error; the main looper runs meanwhile. */
    protected static <T> T first(Observable<T> request) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        request.first().subscribe(subscriber);
        waitUntil(() -> subscriber.getCompletions() > 0 || !subscriber.getOnErrorEvents().isEmpty());
        subscriber.assertNoErrors();
        return subscriber.getOnNextEvents().get(0);
    }

    /** Every text shown in a view and the views inside it, in layout order. */
    protected static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Runs the main looper until the condition holds (requests finish on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}

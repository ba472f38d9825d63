package co.uk.zaltevel.android.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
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
 * request, and waits for work that ends on the main thread. Each test starts without a session.
 */
public abstract class BackendTest {

    protected static ParkingBackend backend;

    protected Application app;

    @BeforeClass
    public static void startBackend() {
        backend = ParkingBackend.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** A fresh backend with the seed data, for tests that change what later tests rely on. */
    protected static void restartBackend() {
        stopBackend();
        startBackend();
    }

    @Before
    public void startWithoutSession() {
        app = app();
        SessionManager.getInstance(app).clearSession();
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
        logIn("demo@example.com");
    }

    /** Logs a seeded account in (all have the demo's password). */
    protected static void logIn(String email) {
        TestSubscriber<TokenResponse> login = new TestSubscriber<>();
        new PasswordLoginRequest(app(), email, "Parking123").execute().first().subscribe(login);
        waitUntil(() -> login.getCompletions() > 0 || !login.getOnErrorEvents().isEmpty());
        login.assertNoErrors();
        assertTrue(SessionManager.getInstance(app()).isLoggedIn());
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

    /** Runs the main looper (where Rx delivers results) until the condition holds, for at most 20 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        try {
            waitUntil(condition);
        } catch (AssertionError timedOut) {
            // the caller checks the outcome itself
        }
    }

    /** The value the LiveData gets, once it has one. */
    protected static <T> T await(LiveData<T> data) {
        waitUntil(() -> data.getValue() != null);
        return data.getValue();
    }

    /** The first value of a request, or its error as an exception. */
    protected static <T> T first(Observable<T> request) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        request.first().subscribe(subscriber);
        waitUntil(() -> subscriber.getCompletions() > 0 || !subscriber.getOnErrorEvents().isEmpty());
        if (!subscriber.getOnErrorEvents().isEmpty()) {
            Throwable error = subscriber.getOnErrorEvents().get(0);
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        }
        assertEquals(1, subscriber.getOnNextEvents().size());
        return subscriber.getOnNextEvents().get(0);
    }
}

package co.uk.zaltevel.android.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

import app.session.PasswordLoginRequest;
import co.uk.zaltevel.android.BuildConfig;
import rx.Observable;
import rx.observers.TestSubscriber;
import stubs.parking.ParkingBackend;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * Base of the tests that run the app's classes against the stand-in backend: the backend runs on
 * the port of BuildConfig.BACKEND_URL for the test class, and each test starts without a session.
 * logIn signs the demo account in through the app's own login request.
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

    @Before
    public void startWithoutSession() {
        app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance(app).clearSession();
    }

    /** The SessionManager outlives the test's application: no session is left for later tests. */
    @After
    public void endSession() {
        SessionManager.getInstance(app).clearSession();
    }

    protected void logIn() {
        first(new PasswordLoginRequest(app, "demo@example.com", "Parking123").execute());
    }

    /** Runs the main looper (where Rx delivers results) until the condition holds, for at most 20 s. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The value the LiveData gets, once it has one. */
    protected static <T> T await(LiveData<T> data) {
        idleUntil(() -> data.getValue() != null);
        assertNotNull("no value arrived", data.getValue());
        return data.getValue();
    }

    /** The first value of a request, or its error as an exception. */
    protected static <T> T first(Observable<T> request) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        request.first().subscribe(subscriber);
        long end = System.currentTimeMillis() + 20_000;
        while (subscriber.getCompletions() == 0 && subscriber.getOnErrorEvents().isEmpty()
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            subscriber.awaitTerminalEvent(10, TimeUnit.MILLISECONDS);
        }
        if (!subscriber.getOnErrorEvents().isEmpty()) {
            Throwable error = subscriber.getOnErrorEvents().get(0);
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        }
        assertEquals(1, subscriber.getOnNextEvents().size());
        return subscriber.getOnNextEvents().get(0);
    }
}

/*
 * Robolectric tests that run the app's request classes against a local backend on the port of
 * BACKEND_URL. The backend is started once for the class, and the session is cleared around each
 * test. first() drives each request to its single value. The cases cover: a password login storing
 * tokens; authorised calls; an access token refreshed after the backend's clock moves on; a failed
 * refresh ending the session and posting a bus event; client tokens fetched before a call or after
 * a 401; and parsing of security questions.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import api.model.response.AppVersionResponse;
import api.model.response.BaseResponse;
import api.model.response.SecurityQuestionsRequest;
import api.model.response.TokenResponse;
import api.model.response.VehiclesResponse;
import app.account.request.DeviceInfo;
import app.account.request.FeedbackRequest;
import app.api.ZonesTask;
import app.api.manager.request.KeyRequest;
import app.api.manager.request.UpdateStatusTask;
import app.events.EventBus;
import app.events.impl.DefaultBusEvent;
import app.session.PasswordLoginRequest;
import co.uk.zaltevel.android.BuildConfig;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import ctt.uk.co.api.zaltevel.rest.deserializers.SecurityQuestionsResponseDeserializer;
import ctt.uk.co.api.zaltevel.rest.exception.NetworkException;
import rx.Observable;
import rx.Subscription;
import rx.observers.TestSubscriber;
import stubs.parking.ParkingBackend;
import uk.co.ellazo.zaltevel.rest.core.manager.EnvironmentLoader;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * The REST client as the app joins it (request classes, ZalteVelApiFactory, the token
 * authenticators, SessionManager, the debug environment), against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Static, so one server serves every test of the class, from startBackend to stopBackend.
     */
    private static ParkingBackend backend;

    private Context context;

    @BeforeClass
    public static void startBackend() {
        // Listening on the port of BACKEND_URL lets the app's clients reach it without any URL
        // change.
        backend = ParkingBackend.start(URI.create(BuildConfig.BACKEND_URL).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Every test starts logged out, whatever an earlier test left behind.
        SessionManager.getInstance(context).clearSession();
    }

    /** The SessionManager outlives the test's application: no session is left for later tests. */
    @After
    public void tearDown() {
        SessionManager.getInstance(context).clearSession();
    }

    /**
     * The first value of a request, or its error; the main looper runs meanwhile, since some
     * requests hand their token over on the main thread.
     */
    private static <T> T first(Observable<T> request) {
        TestSubscriber<T> subscriber = new TestSubscriber<>();
        // first() ends the stream after one value, so a completion comes even from a stream that
        // would keep emitting. An empty stream fails with NoSuchElementException instead.
        request.first().subscribe(subscriber);
        // After 20 seconds the loop stops. A request that gave nothing then fails the size
        // assertion below with zero values.
        long end = System.currentTimeMillis() + 20_000;
        while (subscriber.getCompletions() == 0 && subscriber.getOnErrorEvents().isEmpty()
                && System.currentTimeMillis() < end) {
            // Runs the tasks queued on the main looper; without this, work posted there never runs
            // and the loop only ends at the deadline.
            ShadowLooper.idleMainLooper();
            subscriber.awaitTerminalEvent(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        if (!subscriber.getOnErrorEvents().isEmpty()) {
            Throwable error = subscriber.getOnErrorEvents().get(0);
            // Runtime errors are rethrown as they are, so a test can catch the concrete type, as
            // the failed-refresh test does with NetworkException. Checked errors are wrapped.
            throw error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
        }
        assertEquals(1, subscriber.getOnNextEvents().size());
        return subscriber.getOnNextEvents().get(0);
    }

    private TokenResponse logIn() {
        // Returns only once the token reply has arrived, so callers can rely on the stored
        // session.
        return first(new PasswordLoginRequest(context, "demo@example.com", "Parking123").execute());
    }

    private VehiclesResponse vehicles() {
        return first(new ZonesTask(context, false).execute());
    }

    @Test
    public void loginStartsTheUsersSession() {
        TokenResponse token = logIn();

        assertTrue(token.getSuccess());
        SessionManager sessionManager = SessionManager.getInstance(context);
        assertTrue(sessionManager.isLoggedIn());
        // The stored access token carries the "Bearer " prefix, while the login reply holds it
        // bare.
        assertEquals("Bearer " + token.getAccessToken(), sessionManager.getAccessToken());
        assertEquals(token.getRefreshToken(), sessionManager.getRefreshToken());
        // Confirms the environment uses the same base URL the backend listens on.
        assertEquals(EnvironmentLoader.getInstance().getEnvironment().getBaseUrl(), BuildConfig.BACKEND_URL);
    }

    @Test
    public void authorisedCallCarriesTheSessionToken() {
        logIn();

        VehiclesResponse response = vehicles();

        assertTrue(response.getSuccess());
        assertEquals(2, response.getVehicles().size());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() {
        logIn();
        // Kept so the test can show below that the refresh replaced the stored token.
        String before = SessionManager.getInstance(context).getAccessToken();
        // past the access token's 30 minutes, well within the refresh token's 30 days
        backend.advanceClock(31 * 60);

        // The call still succeeds, and the stored token changes.
        VehiclesResponse response = vehicles();

        assertTrue(response.getSuccess());
        assertEquals(2, response.getVehicles().size());
        assertTrue(SessionManager.getInstance(context).isLoggedIn());
        assertNotEquals(before, SessionManager.getInstance(context).getAccessToken());
    }

    @Test
    public void failedRefreshEndsTheSessionAndAsksForLogin() {
        logIn();
        List<DefaultBusEvent> events = new ArrayList<>();
        // Subscribed before the call, so an event posted during the failed refresh is caught. It
        // is unsubscribed in finally so later tests don't add to this list.
        Subscription subscription = EventBus.getInstance().ofType(DefaultBusEvent.class).subscribe(events::add);
        // past the refresh token's 30 days as well
        backend.advanceClock(31L * 24 * 60 * 60);

        try {
            vehicles();
            fail("the call succeeded without a session");
        } catch (NetworkException e) {
            // The call's 401 reaches the test as NetworkException, rethrown unwrapped by first().
            assertEquals(401, e.getStatusCode());
        } finally {
            subscription.unsubscribe();
        }

        assertFalse(SessionManager.getInstance(context).isLoggedIn());
        // Any DefaultBusEvent counts; which one is not checked.
        assertFalse(events.isEmpty());
    }

    @Test
    public void requestBeforeLoginFetchesAClientTokenFirst() {
        // No login happens here, so after setUp's cleared session only a client token can
        // authorise the call.
        DeviceInfo deviceInfo = new DeviceInfo("Android", "35", "co.uk.zaltevel.android", "420");

        AppVersionResponse response = first(new UpdateStatusTask(context, deviceInfo).execute());

        assertTrue(response.getSuccess());
        SessionManager sessionManager = SessionManager.getInstance(context);
        assertFalse(sessionManager.isLoggedIn());
        // Compared with the prefix alone, so an empty client token fails the check.
        assertNotEquals("Bearer ", sessionManager.getClientAuthorization());
        // With no user session, the access token getter gives the client authorization.
        assertEquals(sessionManager.getClientAuthorization(), sessionManager.getAccessToken());
    }

    @Test
    public void missingClientTokenIsFetchedOnThe401AndTheCallRetried() {
        FeedbackRequest feedback = new FeedbackRequest();
        feedback.setEmail("driver@example.com");
        feedback.setMessage("The pay machine at the station is broken");

        // Sent with no client token stored. The test passes only if the client gets one after the
        // 401 and resends.
        BaseResponse response = first(new KeyRequest(context, feedback).execute());

        assertTrue(response.getSuccess());
        assertNotEquals("Bearer ", SessionManager.getInstance(context).getClientAuthorization());
    }

    /** SecurityQuestions as an array of plain values gives one question per value. */
    @Test
    public void securityQuestionsOfPlainValuesGiveOneQuestionEach() {
        // Parsed straight from a JSON string, with no network call.
        SecurityQuestionsRequest response = new SecurityQuestionsResponseDeserializer().parseResponse(JsonParser.parseString(
                "{\"Success\":true,\"ReturnCode\":0,\"SecurityQuestions\":[\"First car?\",\"First school?\"]}"));

        // Counted through Gson's serialized tree, since the questions are read from the JSON form
        // of the response.
        assertEquals(2, new Gson().toJsonTree(response).getAsJsonObject().getAsJsonArray("SecurityQuestions").size());
    }
}

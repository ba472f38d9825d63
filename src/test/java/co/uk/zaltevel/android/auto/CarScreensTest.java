/*
 * Exercises each car screen without a head unit. setUp starts the parking backend on the port of
 * BuildConfig.BACKEND_URL, builds a test car context already resumed, sets the location fix and
 * clears the session; tearDown clears the fix, stops the backend and nulls the static instance
 * fields of four singletons. Tests bind a whole car session with startSession or push one screen
 * with start, then poll the screen's template with awaitTemplate until the backend's answer has
 * replaced any loading state. Clicks go through item delegates as the host sends them, and the
 * last car-app start intent shows when the app restarted itself.
 */
package co.uk.zaltevel.android.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;

import androidx.car.app.OnDoneCallback;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.CarText;
import androidx.car.app.model.Item;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.OnClickDelegate;
import androidx.car.app.model.PaneTemplate;
import androidx.car.app.model.PlaceListMapTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.SearchTemplate;
import androidx.car.app.model.Template;
import androidx.car.app.serialization.Bundleable;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestCarContext;
import androidx.car.app.testing.TestScreenManager;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.account.request.BookingRequest;
import app.api.ConfirmRequest;
import app.session.PasswordLoginRequest;
import app.session.provider.RingoProvider;
import app.session.provider.RingoSecureProvider;
import co.uk.zaltevel.android.pojos.SearchObject;
import co.uk.zaltevel.android.search.SearchHolder;
import co.uk.zaltevel.android.search.SearchModel;
import co.uk.zaltevel.android.search.SearchSuggestionsProvider;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import stubs.parking.ParkingBackend;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * The car screens as Android Auto would drive them. The car library's own test host
 * (TestCarContext, SessionController, TestScreenManager) plays the car; the stand-in parking
 * backend answers on BuildConfig.BACKEND_URL; the phone's location comes from the fused location
 * client, here answered by {@link FakeFusedLocation}.
 */
@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {

    /**
     * The action the navigation intent must carry, kept as a literal string.
     */
    private static final String NAVIGATE = "androidx.car.app.action.NAVIGATE";

    /**
     * Started in setUp and stopped in tearDown; the error-recovery test stops it mid-test and
     * assigns a new instance, which tearDown then stops.
     */
    private ParkingBackend backend;
    private Application app;
    private TestCarContext carContext;

    @Before
    public void setUp() {
        // The port comes from the backend URL the app is built with, so the app's requests reach
        // this backend without further wiring.
        backend = ParkingBackend.start(java.net.URI.create(co.uk.zaltevel.android.BuildConfig.BACKEND_URL).getPort());
        app = RuntimeEnvironment.getApplication();
        carContext = TestCarContext.createCarContext(app);
        // the car shows the app: screens pushed from now on are started
        carContext.getLifecycleOwner().getRegistry().setCurrentState(Lifecycle.State.RESUMED);
        // A static field read by FakeFusedLocation, set here so each test starts with a fix and
        // cleared in tearDown so it does not carry over to other test classes.
        FakeFusedLocation.fix = location(51.5081, -0.1282);
        // Tests start logged out; those needing a session call logIn.
        SessionManager.getInstance(app).clearSession();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        FakeFusedLocation.fix = null;
        backend.stop();
        // the app's singletons hold this test's application: later tests get their own (the REST
        // client's providers too, whose token authenticators hold the SessionManager they were built on)
        for (Class<?> singleton : new Class<?>[] {CompositeEventTracker.class, SessionManager.class, RingoProvider.class, RingoSecureProvider.class}) {
            // Each class must declare a static field named exactly "instance"; otherwise
            // getDeclaredField throws and the teardown fails for every test.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            // A null target is accepted by Field.set only because the field is static.
            instance.set(null, null);
        }
    }

    // ---- 108 car app entry

    @Test
    public void loggedOutCarAsksForPhoneLoginAndRestartsOnLogin() {
        // With no logIn, the session cleared in setUp leaves the app logged out, so the first
        // screen is the not-logged-in message.
        Screen screen = startSession();

        assertTrue(screen instanceof NotLoggedInScreen);
        MessageTemplate template = (MessageTemplate) screen.onGetTemplate();
        assertEquals("Please log in to the ExamplePark app on your phone to continue", text(template.getMessage()));

        // sendBroadcastSync runs the registered receivers on this thread, so the restart intent is
        // already recorded when the next line reads it.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("action_login"));
        assertEquals(ZalteVelCarAppService.class.getName(), lastStartIntent().getComponent().getClassName());

        // The message's first action is expected to close the car app, which the test context
        // records as a finish call.
        click(template.getActions().get(0).getOnClickDelegate());
        assertTrue(carContext.hasCalledFinishCarApp());
    }

    @Test
    public void loggedInCarShowsHomeAndRestartsOnLogout() {
        logIn();
        Screen screen = startSession();

        assertTrue(screen instanceof HomeCarScreen);
        PlaceListMapTemplate home = (PlaceListMapTemplate) screen.onGetTemplate();
        assertEquals("ZalteVel", text(home.getTitle()));
        // Rows in this order; the nearby tests click index 0 to reach the nearby screen.
        assertEquals(List.of("Nearby", "Recent", "Active sessions"), titles(home.getItemList()));

        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent("action_logout"));
        assertEquals(ZalteVelCarAppService.class.getName(), lastStartIntent().getComponent().getClassName());
    }

    @Test
    public void loggedOutPushRestartsTheAppInstead() {
        logIn();
        HomeCarScreen home = (HomeCarScreen) startSession();
        // The session is cleared after Home is shown, so the push below meets a logged-out app.
        SessionManager.getInstance(app).clearSession();

        home.pushScreen(new RecentCarScreen(carContext));

        // The push is refused: the top stays Home and a restart intent is recorded instead.
        assertTrue(screens().getTop() instanceof HomeCarScreen);
        assertEquals(ZalteVelCarAppService.class.getName(), lastStartIntent().getComponent().getClassName());
    }

    // ---- 109 nearby zones

    @Test
    public void nearbyListsTheZonesAroundThePhone() {
        logIn();
        // Granting fine location is the difference from the next test, which gets the permission
        // screen instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Screen home = startSession();

        click(row(((PlaceListMapTemplate) home.onGetTemplate()).getItemList(), 0).getOnClickDelegate());
        Screen nearby = screens().getTop();
        assertTrue(nearby instanceof NearbyZonesScreen);

        PlaceListMapTemplate template = awaitTemplate(nearby, PlaceListMapTemplate.class);
        assertEquals("Nearby", text(template.getTitle()));
        List<String> zones = titles(template.getItemList());
        assertEquals("81001", zones.get(0));
        assertTrue(zones.contains("81002"));
        // 90001 must be missing around the phone's location, yet it is the only zone listed around
        // the other place in zonesAroundAChosenPlace.
        assertFalse(zones.contains("90001"));
        assertEquals("High Street North", text(row(template.getItemList(), 0).getTexts().get(0)));
    }

    @Test
    public void nearbyWithoutLocationPermissionExplains() {
        logIn();
        Screen home = startSession();

        click(row(((PlaceListMapTemplate) home.onGetTemplate()).getItemList(), 0).getOnClickDelegate());

        Screen top = screens().getTop();
        assertTrue(top instanceof NoLocationPermissionScreen);
        assertEquals("Allow location access on your phone to see parking nearby",
                text(((MessageTemplate) top.onGetTemplate()).getMessage()));
    }

    @Test
    public void zonesAroundAChosenPlace() {
        logIn();
        // Built with an explicit location and false, this screen is titled "Search results" rather
        // than "Nearby", as the assertions below require.
        Screen screen = start(new NearbyZonesScreen(carContext, location(50.8225, -0.1372), false));

        PlaceListMapTemplate template = awaitTemplate(screen, PlaceListMapTemplate.class);
        assertEquals("Search results", text(template.getTitle()));
        assertEquals(List.of("90001"), titles(template.getItemList()));
    }

    // ---- 110 recent zones

    @Test
    public void recentZonesNewestFirstAndOpenDetails() {
        logIn();
        Screen screen = start(new RecentCarScreen(carContext));

        ListTemplate template = awaitTemplate(screen, ListTemplate.class);
        List<String> zones = titles(template.getSingleList());
        assertEquals("81001 - High Street North", zones.get(0));
        // Only the second row's prefix is fixed, so its zone name is not part of the check.
        assertTrue(zones.get(1).startsWith("81004 - "));

        click(row(template.getSingleList(), 0).getOnClickDelegate());
        assertTrue(screens().getTop() instanceof LocationDetailsScreen);
    }

    // ---- 111 search

    @Test
    public void searchShowsRecentQueriesSuggestsAndFindsZones() {
        logIn();
        // The saved query packs zone number, name and address separated by "/'/'"; the search
        // screen is expected to show it as "81002 Market Square".
        new SearchRecentSuggestions(app, SearchSuggestionsProvider.AUTHORITY, SearchSuggestionsProvider.MODE)
                .saveRecentQuery("81002/'/'Market Square/'/'Market Square, Exampleton", null);
        // The query is saved through the suggestions provider, so the test waits until the recent
        // results include the zone before opening the screen.
        awaitRecent("81002");
        Screen screen = start(new SearchCarScreen(carContext));

        SearchTemplate first = awaitTemplate(screen, SearchTemplate.class);
        assertEquals("81002 Market Square", titles(first.getItemList()).get(0));

        // typing: suggestions from the backend once the text is long enough
        first.getSearchCallbackDelegate().sendSearchTextChanged("High Street", done());
        // The predicate keeps polling until the backend's suggestions have replaced the recent
        // queries.
        SearchTemplate typed = awaitTemplate(screen, SearchTemplate.class,
                t -> titles(t.getItemList()).contains("High Street North"));
        assertFalse(titles(typed.getItemList()).contains("81002 Market Square"));

        // submitting a zone number looks the zone up; picking it opens its details and is remembered
        typed.getSearchCallbackDelegate().sendSearchSubmitted("81003", done());
        SearchTemplate found = awaitTemplate(screen, SearchTemplate.class,
                t -> titles(t.getItemList()).size() == 1 && titles(t.getItemList()).get(0).startsWith("81003 "));
        // Opening the found zone pushes its details and also writes it to the recent searches,
        // which awaitRecent confirms.
        click(row(found.getItemList(), 0).getOnClickDelegate());
        assertTrue(screens().getTop() instanceof LocationDetailsScreen);
        awaitRecent("81003");
    }

    // ---- 112 zone details

    @Test
    public void zoneDetailsByNumber() {
        logIn();
        Screen screen = start(new LocationDetailsScreen(carContext, "81002", location(51.5081, -0.1282)));

        PaneTemplate template = awaitTemplate(screen, PaneTemplate.class);
        assertEquals("Location details", text(template.getTitle()));
        Row info = template.getPane().getRows().get(0);
        assertTrue(text(info.getTitle()).startsWith("81002 - "));
        assertEquals("Navigate", text(template.getPane().getActions().get(0).getTitle()));
    }

    @Test
    public void zoneDetailsOfAnUnknownNumberShowTheServerMessage() {
        logIn();
        Screen screen = start(new LocationDetailsScreen(carContext, "99999", location(51.5081, -0.1282)));

        // An unknown number yields a message template carrying the server's text instead of a
        // pane.
        MessageTemplate template = awaitTemplate(screen, MessageTemplate.class);
        assertEquals("There is no location 99999", text(template.getMessage()));
    }

    // ---- 113 navigation

    @Test
    public void navigateFromDetailsAfterConfirming() {
        logIn();
        Screen details = start(new LocationDetailsScreen(carContext, "81001", location(51.5081, -0.1282)));
        PaneTemplate pane = awaitTemplate(details, PaneTemplate.class);

        click(pane.getPane().getActions().get(0).getOnClickDelegate());
        Screen confirm = screens().getTop();
        assertTrue(confirm instanceof NavigateConfirmScreen);

        List<Action> actions = ((MessageTemplate) confirm.onGetTemplate()).getActions();
        // Actions are read by index, so their order in the confirmation template is part of what
        // the test fixes.
        click(actions.get(1).getOnClickDelegate());
        Intent navigation = lastStartIntent();
        assertEquals(NAVIGATE, navigation.getAction());
        // -0.1281 differs from the -0.1282 passed to the details screen, so the target comes from
        // the zone rather than from the location given.
        assertEquals("geo:0,0?q=51.508,-0.1281", navigation.getDataString());
    }

    // ---- 114 active sessions

    @Test
    public void activeSessionsListTheRunningParking() {
        logIn();
        BookingRequest booking = new BookingRequest();
        booking.setZoneNumber("81001");
        booking.setVehicleId("V2001");
        booking.setDuration(2);
        booking.setUnit("Hour");
        booking.setPaymentMethod(1);
        booking.setPaymentMethodId("C3001");
        // Blocking on the first emission makes sure the session exists before the screen loads.
        new ConfirmRequest(app, booking).execute().toBlocking().first();

        Screen screen = start(new ActiveSessionsCarScreen(carContext));

        ListTemplate template = awaitTemplate(screen, ListTemplate.class);
        Row session = row(template.getSingleList(), 0);
        // The remaining time depends on the clock, so only its shape is checked: one digit of
        // hours and two of minutes, with the title as the failure message.
        assertTrue(text(session.getTitle()), text(session.getTitle()).matches("\\dh \\d\\dm remaining"));
        assertEquals("High Street North \u2022 AB12CDE \u2022 Buy time", text(session.getTexts().get(0)));
    }

    @Test
    public void noActiveSessionsOffersNearby() {
        logIn();
        Screen screen = start(new ActiveSessionsCarScreen(carContext));

        MessageTemplate template = awaitTemplate(screen, MessageTemplate.class);
        assertEquals("Your active parking sessions will show here", text(template.getMessage()));
        // The empty-state message's first action opens the nearby zones.
        click(template.getActions().get(0).getOnClickDelegate());
        assertTrue(screens().getTop() instanceof NearbyZonesScreen);
    }

    @Test
    public void activeSessionsLeaveAnEarlierErrorOnceALoadSucceeds() {
        logIn();
        // With the backend stopped before the screen starts, the first load fails and the generic
        // error message is shown.
        backend.stop();
        Screen screen = start(new ActiveSessionsCarScreen(carContext));
        assertEquals("Sorry, something went wrong. Please try again.", text(awaitTemplate(screen, MessageTemplate.class).getMessage()));

        // the backend is back; the car display goes off and on again, and the screen loads anew
        backend = ParkingBackend.start(java.net.URI.create(co.uk.zaltevel.android.BuildConfig.BACKEND_URL).getPort());
        logIn();
        // The lifecycle must fall below RESUMED first; setting RESUMED again while already resumed
        // would not move it.
        carContext.getLifecycleOwner().getRegistry().setCurrentState(Lifecycle.State.CREATED);
        carContext.getLifecycleOwner().getRegistry().setCurrentState(Lifecycle.State.RESUMED);

        // The predicate skips templates still showing the old error, so the assertion sees the
        // outcome of the new load.
        MessageTemplate template = awaitTemplate(screen, MessageTemplate.class,
                t -> !"Sorry, something went wrong. Please try again.".equals(text(t.getMessage())));
        assertEquals("Your active parking sessions will show here", text(template.getMessage()));
    }

    // ---- the car host's part

    private void logIn() {
        // Blocking on the first emission stores the session before the assertion and before any
        // screen starts.
        new PasswordLoginRequest(app, "demo@example.com", "Parking123").execute().toBlocking().first();
        assertTrue(SessionManager.getInstance(app).isLoggedIn());
    }

    /** Binds a session as the host does and returns the first screen, started. */
    private Screen startSession() {
        // Moving the controller to CREATED creates the session, whose first screen ends up on the
        // host stack once idle runs the posted work.
        new SessionController(new ZalteVelCarSession(), carContext, new Intent()).moveToState(Lifecycle.State.CREATED);
        idle();
        return screens().getTop();
    }

    /** Pushes the screen onto the host's stack, which starts it. */
    private Screen start(Screen screen) {
        screens().push(screen);
        idle();
        return screen;
    }

    private TestScreenManager screens() {
        // The test car context serves TestScreenManager as its screen manager, so the stack is
        // read and pushed there.
        return carContext.getCarService(TestScreenManager.class);
    }

    private Intent lastStartIntent() {
        List<Intent> intents = carContext.getStartCarAppIntents();
        // Fails the test with an assertion when nothing asked the car app to start, rather than
        // throwing on the index below.
        assertFalse(intents.isEmpty());
        return intents.get(intents.size() - 1);
    }

    private <T extends Template> T awaitTemplate(Screen screen, Class<T> type) {
        // The check accepts any template, so this waits only for the type and for loading to end.
        return awaitTemplate(screen, type, t -> true);
    }

    /** Asks the screen for its template until it is of the type and passes the check. */
    @SuppressWarnings("unchecked")
    private <T extends Template> T awaitTemplate(Screen screen, Class<T> type, Predicate<T> check) {
        Supplier<Template> current = screen::onGetTemplate;
        // Each step asks the screen anew, and the type test short-circuits before the cast and the
        // check run.
        idleUntil(() -> type.isInstance(current.get()) && !loading(current.get()) && check.test((T) current.get()));
        Template template = current.get();
        // idleUntil returns silently on timeout, so the condition is asserted again here and the
        // message names the template that was left.
        assertTrue("template " + template, type.isInstance(template) && check.test((T) template));
        return (T) template;
    }

    private static boolean loading(Template template) {
        // Only these two template kinds report loading; any other type counts as loaded.
        return template instanceof PlaceListMapTemplate && ((PlaceListMapTemplate) template).isLoading()
                || template instanceof PaneTemplate && ((PaneTemplate) template).getPane().isLoading();
    }

    /** Clicks as the host does: through the delegate, answered on the main thread. */
    private void click(OnClickDelegate delegate) {
        // The callback ignores both outcomes; the click's effect is read from the screen stack or
        // templates afterwards.
        delegate.sendClick(done());
        idle();
    }

    private void awaitRecent(String zoneNumber) {
        idleUntil(() -> {
            // Each poll runs a new query and blocks on its first result.
            SearchHolder holder = new SearchModel().getRecentResults(app, zoneNumber, new LatLng(51.5, -0.12), false)
                    .toBlocking().first();
            for (SearchObject recent : holder.getRecentResults()) {
                if (zoneNumber.equals(recent.getZoneNumber())) {
                    return true;
                }
            }
            return false;
        });
    }

    private static OnDoneCallback done() {
        // Both methods are empty: the tests read outcomes from templates and the stack, not from
        // these replies.
        return new OnDoneCallback() {
            @Override
            public void onSuccess(Bundleable response) {
            }

            @Override
            public void onFailure(Bundleable response) {
            }
        };
    }

    private static Row row(ItemList list, int index) {
        // Casts without checking, so an item that is not a Row throws ClassCastException.
        return (Row) list.getItems().get(index);
    }

    private static List<String> titles(ItemList list) {
        List<String> titles = new ArrayList<>();
        for (Item item : list.getItems()) {
            titles.add(text(((Row) item).getTitle()));
        }
        return titles;
    }

    private static String text(CarText text) {
        // Returns null for an absent text, so an equality assertion fails with a readable message
        // instead of throwing.
        return text == null ? null : text.toString();
    }

    private static Location location(double latitude, double longitude) {
        // The provider name is only a label for this test location.
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper; work posted later from other threads
        // needs another call, hence idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-looper tasks until the condition holds (requests answer on other threads). */
    private static void idleUntil(BooleanSupplier done) {
        // Gives up after ten seconds without failing; callers that need the condition assert it
        // afterwards, as awaitTemplate does.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // A short sleep between idles gives background threads time to post their answers.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns at once, leaving the caller's own
                // assertions to decide.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}

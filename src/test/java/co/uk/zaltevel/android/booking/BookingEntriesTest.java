/*
 * Starts bookings from the other entry points and reuses BookingJourneyTest's helpers, always in
 * the order tariffScreen, choose, book, pay. Each test logs in and follows the chain of recorded
 * intents, building every next activity itself. It checks the routing decision and the booking
 * parcel handed to the confirm or finished screen. Server state such as favourites and sessions is
 * read back through the app's own requests. bookHour comes from the SessionBookings base.
 */
package co.uk.zaltevel.android.booking;

import static co.uk.zaltevel.android.booking.BookingJourneyTest.book;
import static co.uk.zaltevel.android.booking.BookingJourneyTest.choose;
import static co.uk.zaltevel.android.booking.BookingJourneyTest.pay;
import static co.uk.zaltevel.android.booking.BookingJourneyTest.tariffScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.model.response.FavouritesResponse;
import app.account.model.ParkingSession;
import app.account.model.ParkingSession2;
import app.account.model.ParkingSessionDetails;
import app.account.model.ParkingZone;
import app.account.model.Permit;
import app.account.request.VehicleDetails;
import app.api.GetStatusRequest;
import app.api.ManagerRequest;
import app.api.SessionListTask;
import app.api.SubmitRequest;
import co.uk.zaltevel.android.FavouriteLoadingActivity;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.newbooking.NewBookingTariffActivity;
import co.uk.zaltevel.android.parcels.ParcelWrapper;
import co.uk.zaltevel.android.testing.Screens;
import co.uk.zaltevel.android.testing.SessionBookings;
import co.uk.zaltevel.android.testing.Views;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.viewModels.ChooseLocationViewModel;
import co.uk.zaltevel.android.viewModels.ParkViewModel;
import ctt.uk.co.api.zaltevel.rest.models.data.enums.ValidityStatus;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * The other ways into booking: the finished screen after paying (with its recent-zone
 * shortcut), a favourite bought
 * in one step from the Park tab, a permit's zone, extending an active session and parking again
 * where an expired one was.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingEntriesTest extends SessionBookings {

    @Test
    public void theFinishedScreenSummarisesAndUpdatesTheFavourite() {
        logIn();
        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntent(app, "81001"));
        choose(tariffs, "2 hours");
        // Two hours are booked at zone 81001 and paid with the account's card, which yields the
        // finished screen's intent.
        Intent finishedIntent = pay(book(tariffs));

        BookingFinishActivity finished = Robolectric.buildActivity(BookingFinishActivity.class, finishedIntent).setup().get();
        // The favourite button is enabled only once the screen has loaded, and the click below
        // needs it enabled, so both conditions are awaited.
        waitUntil(() -> finished.findViewById(R.id.main_content).getVisibility() == android.view.View.VISIBLE
                && finished.favouriteButton.isEnabled());
        String summary = Views.textOf(finished.findViewById(R.id.main_content));
        // The summary text is passed as the message, so a failure shows what the screen actually
        // displayed.
        assertTrue(summary, summary.contains("81001") && summary.contains("AB12CDE"));

        // the zone's saved favourite is for one hour: the two hours booked update it
        finished.favouriteButton.performClick();
        // The button becomes activated once the favourite update is stored; this waits for that
        // asynchronous save.
        waitUntil(() -> finished.favouriteButton.isActivated());
        FavouritesResponse favourites = first(new ManagerRequest(SessionManager.getInstance(app)).toObservable());
        // The favourite was saved for one hour, so a duration value of 2 shows the booked two
        // hours replaced it.
        assertEquals(Integer.valueOf(2), favourites.getFavourites().get(0).getDuration().getValue());

        ShortcutInfo recent = app.getSystemService(ShortcutManager.class).getDynamicShortcuts().get(0);
        // Paying also pushes a dynamic shortcut whose intent carries the zone under
        // showZoneActivity, the extra that aZoneNumberOpensTheStandardBooking passes to
        // MainActivity.
        assertEquals("81001", recent.getIntent().getStringExtra("showZoneActivity"));

        finished.findViewById(R.id.UpdateButton).performClick();
        // UpdateButton leaves the finished screen for MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(finished).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFavouriteIsPricedInOneStepAndOpensTheConfirmScreen() {
        logIn();
        ParkingSession favourite = first(new ManagerRequest(SessionManager.getInstance(app)).toObservable()).getFavourites().get(0);
        Intent intent = new ChooseLocationViewModel(app).createFavouriteIntent(favourite, app);
        // A favourite that has a duration is routed to FavouriteLoadingActivity, which prices it
        // in one step.
        assertEquals(FavouriteLoadingActivity.class.getName(), intent.getComponent().getClassName());

        Activity loading = Robolectric.buildActivity(FavouriteLoadingActivity.class, intent).setup().get();
        waitUntil(loading::isFinishing);
        Intent confirm = shadowOf(loading).getNextStartedActivity();
        // The loading screen may start other screens first, so recorded intents are skipped until
        // the confirm screen's.
        while (!BookingConfirmActivity.class.getName().equals(confirm.getComponent().getClassName())) {
            confirm = shadowOf(loading).getNextStartedActivity();
        }
        ParkingSessionDetails booking = confirm.getParcelableExtra("SessionParcel");
        // The priced favourite's session id, reference and fee are the values the account's first
        // favourite yields.
        assertEquals(Integer.valueOf(1), booking.getSessionId());
        assertEquals("Hour", booking.getReference());
        assertEquals(Integer.valueOf(200), booking.getCosts().getParkingFee());
    }

    @Test
    public void aFavouriteWithoutADurationOpensTheZonesTariffs() {
        logIn();
        // the station car park is paid on leaving: its favourite is saved without a duration
        VehicleDetails saved = new VehicleDetails();
        saved.setZoneId(1002);
        saved.setVehicleId("V2001");
        saved.setNickname("Station");
        first(new SubmitRequest(app, saved).execute());
        ParkingSession favourite = null;
        // If several favourites share the nickname, the last one listed is kept.
        for (ParkingSession each : first(new ManagerRequest(SessionManager.getInstance(app)).toObservable()).getFavourites()) {
            if ("Station".equals(each.getNickname())) {
                favourite = each;
            }
        }
        // The finally block sends GetStatusRequest for the favourite's id whether or not the
        // assertions pass.
        try {
            Intent intent = new ChooseLocationViewModel(app).createFavouriteIntent(favourite, app);
            assertEquals(NewBookingTariffActivity.class.getName(), intent.getComponent().getClassName());
            // A favourite without a duration goes straight to the tariff screen with the zone id
            // as an extra; the default of -1 would show the extra was missing.
            assertEquals(1002, intent.getIntExtra("zoneId", -1));
        } finally {
            first(new GetStatusRequest(app, String.valueOf(favourite.getId())).toObservable());
        }
    }

    @Test
    public void aPermitsZoneIsBookedWithThePermit() {
        logIn();
        Activity zones = Robolectric.buildActivity(SelectPermitZoneActivity.class,
                SelectPermitZoneActivity.Companion.createIntent(app, "6001")).setup().get();
        RecyclerView list = zones.findViewById(R.id.zones_recycler);
        // Robolectric does not lay out the RecyclerView on its own, and it has no child rows until
        // measured and laid out, so getChildAt(0) would have nothing to return.
        waitUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        // Picking a zone finishes the screen with a result carrying the permit, wrapped in
        // ParcelWrapper, and the chosen zone.
        waitUntil(zones::isFinishing);
        Intent result = shadowOf(zones).getResultIntent();
        Permit permit = ((ParcelWrapper) result.getParcelableExtra("PERMIT")).getData();
        ParkingZone zone = result.getParcelableExtra("RESULT_ZONE");

        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntentToParkUsingPermit(app, permit, zone));
        // null accepts the duration picker's own choice.
        choose(tariffs, null);
        ParkingSessionDetails booking = book(tariffs).getParcelableExtra("SessionParcel");

        assertEquals("6001", booking.getPermitId());
        // Parking under permit 6001 books the zone with a parking fee of zero.
        assertEquals(Integer.valueOf(0), booking.getCosts().getParkingFee());
    }

    @Test
    public void anActiveSessionIsExtended() {
        logIn();
        ParkingSession2 session = bookHour(0);
        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntentToExtendSession(app, session));
        ParkViewModel extending = new ViewModelProvider(tariffs).get(ParkViewModel.class);
        // Built from an active session, the view model reports an audit link, which marks this
        // booking as an extension.
        assertTrue(extending.getHasAuditLink());

        choose(tariffs, "1 hour");
        Intent confirm = book(tariffs);
        ParkingSessionDetails added = confirm.getParcelableExtra("SessionParcel");
        // The extension's location carries the active session's audit link, and its start is that
        // session's expiry.
        assertEquals(session.getAuditLink(), added.getLocation());
        assertEquals(session.getDuration().getUtcExpiry(), added.getDuration().getUtcStart());   // the hour added follows the session
        ParkingSessionDetails extended = pay(confirm).getParcelableExtra("SessionParcel");

        // Paying keeps the same audit link, so the session is extended rather than replaced.
        assertEquals(session.getAuditLink(), extended.getAuditLink());
        assertEquals(Integer.valueOf(400), extended.getCosts().getParkingFee());
    }

    @Test
    public void anExpiredSessionIsBookedAgainWithItsVehicle() {
        logIn();
        ParkingSession2 expired = null;
        // Expired sessions are listed and the last one at zone 81004 is kept.
        for (ParkingSession2 session : first(new SessionListTask(app, ValidityStatus.EXPIRED, null, null, null, null).getService()).getSessions()) {
            if ("81004".equals(session.getZoneNumber())) {
                expired = session;
            }
        }
        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntentToParkAgain(app, expired));
        ParkViewModel booking = new ViewModelProvider(tariffs).get(ParkViewModel.class);
        // Parking again reuses the expired session's vehicle; with no audit link it is a new
        // session, not an extension.
        assertEquals("XY65ZZZ", booking.getSelectedLocation().getValue().getVrm());
        assertFalse(booking.getHasAuditLink());
        // the new booking starts now, not when the expired one ended
        String start = new DateTimeHelper().getTimeFormat(app).format(booking.getStartTime().getValue());
        assertEquals(start, ((TextView) tariffs.findViewById(R.id.startTime)).getText().toString());

        choose(tariffs, null);
        Intent confirm = book(tariffs);
        // The confirm intent flags the booking as parking again.
        assertTrue(confirm.getBooleanExtra("ParkAgainSession", false));
        assertEquals("XY65ZZZ", ((ParkingSessionDetails) confirm.getParcelableExtra("SessionParcel")).getVehicle().getVrm());
    }
}

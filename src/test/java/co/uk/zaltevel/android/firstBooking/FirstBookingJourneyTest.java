package co.uk.zaltevel.android.firstBooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import api.model.response.FavouritesResponse;
import app.account.model.IdHolder;
import app.account.model.ParkingSession;
import app.account.model.PaymentCard;
import app.api.ManagerRequest;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.booking.BookingJourneyTest;
import co.uk.zaltevel.android.dialogs.ChooseTariffBottomSheet;
import co.uk.zaltevel.android.firstBooking.fragments.FirstBookingCheckDetailsFragment;
import co.uk.zaltevel.android.firstBooking.fragments.FirstBookingFinishFragment;
import co.uk.zaltevel.android.firstBooking.fragments.FirstBookingSelectDurationFragment;
import co.uk.zaltevel.android.firstBooking.fragments.SelectVehicleFragment;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.remoteConfig.RemoteConfigImpl;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;
import co.uk.zaltevel.android.utils.DateTimeHelper;
import co.uk.zaltevel.android.utils.ParkingDates;
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

/**
 * With Remote Config's use_first_time_user_flow on, opening a zone starts the guided first
 * booking; each page is passed as a driver would (location, vehicle, start time, duration from the
 * tariff list, payment and SMS choices), the check-details page prices the booking and pays it with
 * the account's card, and the finish page saves it as a nicknamed favourite. A booking the price
 * check refuses (a bay the car park lacks, a start that has passed by the time the driver pays) goes
 * back to change it; a card enrolled in 3-D Secure pays after its set-up, and one
 * whose issuer challenges fails there (the stand-in SDK cannot reach the issuer's page).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstBookingJourneyTest extends BackendTest {

    /** Each test books the same vehicle at the promenade now, so each starts from the seed data. */
    @Before
    public void useTheFirstTimeFlow() {
        restartBackend();
        RemoteConfigImpl firebase = new RemoteConfigImpl() {
            @Override
            public boolean getBoolean(String key) {
                return "use_first_time_user_flow".equals(key) || super.getBoolean(key);
            }
        };
        firebase.initialize();
        RemoteConfig.Companion.setMockInstance(firebase);
    }

    @After
    public void forgetTheFlag() {
        RemoteConfig.Companion.destroy();
    }

    /** The page the flow shows now. */
    private static Fragment page(FirstBookingActivity booking) {
        NavHostFragment host = (NavHostFragment) booking.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void idleUntil(FirstBookingActivity booking, BooleanSupplier condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static <T extends Fragment> T onPage(FirstBookingActivity booking, Class<T> type) {
        idleUntil(booking, () -> type.isInstance(page(booking)) && page(booking).getView() != null);
        return type.cast(page(booking));
    }

    private static void clickRow(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        View row = Views.withText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Asserts that the view with this id on the page shows the string. */
    private static void shows(FirstBookingActivity booking, int id, int string) {
        assertEquals(app().getString(string) + "\n", Views.textOf(page(booking).requireView().findViewById(id)));
    }

    /**
     * Opens the promenade (zone 90001) in the first-time flow and walks it to the payment choices,
     * which price the booking: AB12CDE in the given bay, starting now, for an hour.
     */
    private static FirstBookingActivity toPaymentChoices(String bay) {
        Intent next = BookingJourneyTest.loadZone(ZoneLoadingActivity.createIntent(app(), "90001"));
        assertEquals(FirstBookingActivity.class.getName(), next.getComponent().getClassName());
        FirstBookingActivity booking = Robolectric.buildActivity(FirstBookingActivity.class, next).setup().get();
        FirstBookingViewModel flow = new ViewModelProvider(booking).get(FirstBookingViewModel.class);
        idleUntil(booking, () -> flow.getInitialData().getValue() != null && page(booking).getView() != null);

        // location -> vehicle -> bay -> tariffs -> start time (this zone books ahead) -> duration
        shows(booking, R.id.pricesLink, R.string.session_details_prices_header);
        shows(booking, R.id.nextButton, R.string.booking_tariff_continue);
        page(booking).requireView().findViewById(R.id.nextButton).performClick();
        SelectVehicleFragment vehicles = (SelectVehicleFragment) onPageChild(booking);
        clickRow(vehicles.requireView().findViewById(R.id.vehicles_recycler_view), "AB12CDE");
        idleUntil(booking, () -> page(booking).getView() != null && page(booking).requireView().findViewById(R.id.bayNumberEditText) != null);
        ((EditText) page(booking).requireView().findViewById(R.id.bayNumberEditText)).setText(bay);
        shows(booking, R.id.nextButton, R.string.booking_tariff_continue);
        page(booking).requireView().findViewById(R.id.nextButton).performClick();
        idleUntil(booking, () -> page(booking).getView() != null && page(booking).requireView().findViewById(R.id.startDateTime) != null);
        assertTrue(Views.textOf(page(booking).requireView().findViewById(R.id.start_date_desc)).contains(app().getString(R.string.start_date_desc)));
        shows(booking, R.id.nextButton, R.string.booking_tariff_continue);
        page(booking).requireView().findViewById(R.id.nextButton).performClick();

        FirstBookingSelectDurationFragment duration = onPage(booking, FirstBookingSelectDurationFragment.class);
        // this zone books by tariff: no picker shows, and the tariff chooser holds the words a driver taps
        assertEquals(View.GONE, duration.requireView().findViewById(R.id.duration_picker).getVisibility());
        View chooser = duration.requireView().findViewById(R.id.duration_layout);
        assertNotNull(Views.withText(chooser, app().getString(R.string.choose_duration_dialog_title)));
        chooser.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChooseTariffBottomSheet tariffs = (ChooseTariffBottomSheet) duration.getChildFragmentManager()
                .findFragmentByTag(ChooseTariffBottomSheet.class.getSimpleName());
        clickRow(tariffs.requireView().findViewById(R.id.tariffsRecyclerView), "1 hour");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shows(booking, R.id.nextButton, R.string.booking_tariff_continue);
        duration.requireView().findViewById(R.id.nextButton).performClick();
        return booking;
    }

    /** As toPaymentChoices, then on to the check-details page, paying with the given card (the account's own when null). */
    private static FirstBookingActivity toCheckDetails(String bay, String cardId) {
        FirstBookingActivity booking = toPaymentChoices(bay);
        FirstBookingViewModel flow = new ViewModelProvider(booking).get(FirstBookingViewModel.class);
        idleUntil(booking, () -> page(booking) instanceof FirstBookingCheckDetailsFragment
                || (page(booking).getView() != null && page(booking).requireView().findViewById(R.id.combinedNextButton) != null
                && page(booking).requireView().findViewById(R.id.combinedNextButton).isShown()));
        if (cardId != null) {
            // as a tap on the card's row in the payment choices does
            for (IdHolder method : flow.getPaymentMethods().getValue()) {
                if (method instanceof PaymentCard && cardId.equals(((PaymentCard) method).getCardId())) {
                    flow.getSessionBuilder().setPaymentMethod(method);
                }
            }
        }
        if (!(page(booking) instanceof FirstBookingCheckDetailsFragment)) {
            // the payment choices end with the row that adds a card; the upsell names its switch
            RecyclerView payments = page(booking).requireView().findViewById(R.id.payments_recycler_view);
            payments.measure(0, 0);
            payments.layout(0, 0, 1000, 4000);
            assertEquals(app().getString(R.string.add_card) + "\n", Views.textOf((View) Views.withText(payments, app().getString(R.string.add_card)).getParent()));
            shows(booking, R.id.smsExpiryReminderLabel, R.string.booking_confirm_sms_reminder);
            shows(booking, R.id.combinedNextButton, R.string.booking_tariff_continue);
            page(booking).requireView().findViewById(R.id.combinedNextButton).performClick();
        }
        return booking;
    }

    /** Pays on the check-details page with the card's security code, which this operator asks for. */
    private static void pay(FirstBookingCheckDetailsFragment check) {
        assertTrue(check.requireView().findViewById(R.id.check_details_cvv_layout).isShown());
        ((EditText) check.requireView().findViewById(R.id.check_details_cvv)).setText("123");
        check.requireView().findViewById(R.id.check_details_pay_button).performClick();
    }

    @Test
    public void aFirstBookingIsPaidAndSavedAsAFavourite() {
        logIn();
        FirstBookingActivity booking = toCheckDetails("12", null);
        FirstBookingViewModel flow = new ViewModelProvider(booking).get(FirstBookingViewModel.class);
        FirstBookingCheckDetailsFragment check = onPage(booking, FirstBookingCheckDetailsFragment.class);
        idleUntil(booking, () -> check.requireView().findViewById(R.id.check_details_pay_button).isEnabled());
        // an hour on the promenade (£1.80) and the 10p confirmation text
        assertEquals("£1.90\n", Views.textOf(check.requireView().findViewById(R.id.check_details_total)));
        pay(check);

        FirstBookingFinishFragment finish = onPage(booking, FirstBookingFinishFragment.class);
        assertNotNull(flow.getSession().getValue().getAuditLink());
        assertEquals("Payment successful\n", Views.textOf(finish.requireView().findViewById(R.id.success_title)));
        shows(booking, R.id.fragment_first_booking_finish_button, R.string.booking_finish_continue);
        // no barcode, stop-start message or park-and-ride code on this session: they stay hidden rather than empty
        assertEquals("", Views.textOf(finish.requireView().findViewById(R.id.barcode_button)));
        assertFalse(finish.requireView().findViewById(R.id.start_stop_message).isShown() || finish.requireView().findViewById(R.id.park_ride_code).isShown());
        assertEquals("AB12CDE\n", Views.textOf(finish.requireView().findViewById(R.id.vehicle_details)));
        assertTrue(Views.textOf(finish.requireView().findViewById(R.id.booking_duration)).startsWith("1 hour"));
        Date end = new ParkingDates().parseEndDate(flow.getSession().getValue());
        String ends = Views.textOf(finish.requireView().findViewById(R.id.end_time_message));
        assertTrue(ends, ends.contains("ends at " + new DateTimeHelper().getTimeFormat(app).format(end)));
        idleUntil(booking, () -> finish.requireView().findViewById(R.id.favourite_button).isEnabled());
        finish.requireView().findViewById(R.id.favourite_button).performClick();
        View nickname = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) nickname.findViewById(R.id.favourite_nickname_edit)).setText("Shopping");
        nickname.findViewById(R.id.positive_button).performClick();
        idleUntil(booking, () -> finish.requireView().findViewById(R.id.favourite_button).isActivated());

        FavouritesResponse saved = first(new ManagerRequest(SessionManager.getInstance(app)).getObservable());
        boolean found = false;
        for (ParkingSession favourite : saved.getFavourites()) {
            found |= "Shopping".equals(favourite.getNickname()) && favourite.getZone().getZoneId() == 1005;
        }
        assertTrue(found);
    }

    /** The vehicle page shows its list in a child page. */
    private static Fragment onPageChild(FirstBookingActivity booking) {
        idleUntil(booking, () -> page(booking).getView() != null
                && page(booking).getChildFragmentManager().findFragmentByTag(SelectVehicleFragment.class.getSimpleName()) != null
                && page(booking).getChildFragmentManager().findFragmentByTag(SelectVehicleFragment.class.getSimpleName()).getView() != null);
        return page(booking).getChildFragmentManager().findFragmentByTag(SelectVehicleFragment.class.getSimpleName());
    }

    @Test
    public void aBookingThatCannotBePricedGoesBackToChangeIt() {
        logIn();
        FirstBookingActivity booking = toPaymentChoices("99");
        FirstBookingViewModel flow = new ViewModelProvider(booking).get(FirstBookingViewModel.class);
        idleUntil(booking, () -> ShadowDialog.getLatestDialog() != null
                && Views.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("There is no bay 99 here"));

        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

        onPage(booking, FirstBookingSelectDurationFragment.class);
        assertNull(flow.getSession().getValue());
    }

    @Test
    public void aStartThatHasPassedByPaymentIsRefusedAndTheDriverGoesBackToChangeIt() {
        logIn();
        FirstBookingActivity booking = toPaymentChoices("12");
        FirstBookingViewModel flow = new ViewModelProvider(booking).get(FirstBookingViewModel.class);
        idleUntil(booking, () -> page(booking).getView() != null && page(booking).requireView().findViewById(R.id.combinedNextButton) != null
                && page(booking).requireView().findViewById(R.id.combinedNextButton).isShown());
        // the driver waits ten minutes on the payment choices: the start chosen is now in the past
        backend.advanceClock(10 * 60);
        page(booking).requireView().findViewById(R.id.combinedNextButton).performClick();

        onPage(booking, FirstBookingCheckDetailsFragment.class);
        idleUntil(booking, () -> ShadowDialog.getLatestDialog() != null
                && Views.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The start time is in the past"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();

        onPage(booking, FirstBookingSelectDurationFragment.class);
        assertNull(flow.getSession().getValue().getAuditLink());
    }

    @Test
    public void aCardEnrolledInThreeDSecurePaysAfterItsSetUp() {
        logIn();
        FirstBookingActivity booking = toCheckDetails("14", BookingJourneyTest.addCard("4000000000001000"));
        FirstBookingCheckDetailsFragment check = onPage(booking, FirstBookingCheckDetailsFragment.class);
        FirstBookingViewModel flow = check.getViewModel();
        idleUntil(booking, () -> check.requireView().findViewById(R.id.check_details_pay_button).isEnabled());
        assertTrue(flow.getSession().getValue().getThreeDSRequired());

        pay(check);

        onPage(booking, FirstBookingFinishFragment.class);
        assertNotNull(flow.getSession().getValue().getAuditLink());
    }

    @Test
    public void aThreeDSecureChallengeThatFailsLeavesTheBookingUnpaid() {
        logIn();
        FirstBookingActivity booking = toCheckDetails("15", BookingJourneyTest.addCard("4000000000001091"));
        FirstBookingCheckDetailsFragment check = onPage(booking, FirstBookingCheckDetailsFragment.class);
        idleUntil(booking, () -> check.requireView().findViewById(R.id.check_details_pay_button).isEnabled());

        pay(check);

        String failed = check.getString(R.string.booking_confirm_three_ds_failed);
        idleUntil(booking, () -> ShadowDialog.getLatestDialog() != null
                && Views.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(failed));
        assertTrue(check.requireView().findViewById(R.id.check_details_pay_button).isEnabled());
        assertNull(check.getViewModel().getSession().getValue().getAuditLink());
    }
}

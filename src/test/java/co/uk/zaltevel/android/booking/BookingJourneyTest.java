/*
 * Follows the booking flow screen by screen and provides public static helpers that
 * BookingEntriesTest also uses. The helpers chain in order: loadZone, tariffScreen, choose, book,
 * pay. Each returns the intent or activity the next needs, because Robolectric records started
 * activities without running them. Each helper waits on a view model's LiveData before the next
 * step, since loading, pricing and paying run asynchronously. The tests check routing from Home,
 * the price of the picked duration, card and CVV payment, and the two 3-D Secure outcomes.
 */
package co.uk.zaltevel.android.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import app.account.model.ParkingSessionDetails;
import app.account.model.ParkingZone;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.dialogs.AddCardBottomDialog;
import co.uk.zaltevel.android.dialogs.DurationPickerDialog;
import co.uk.zaltevel.android.dialogs.TariffSelectDialog;
import co.uk.zaltevel.android.newbooking.NewBookingTariffActivity;
import co.uk.zaltevel.android.newbooking.TariffDetailsFragment;
import co.uk.zaltevel.android.testing.Screens;
import co.uk.zaltevel.android.testing.SessionBookings;
import co.uk.zaltevel.android.testing.Views;
import co.uk.zaltevel.android.viewModels.ParkViewModel;
import co.uk.zaltevel.android.viewModels.ParkingSessionViewModel;

/**
 * Booking and paying from a zone number, as Home opens it for the recent-zone shortcut and the
 * zone deep link: the zone is loaded and the standard flow opened, a duration
 * is picked and priced, and the confirm screen shows its price breakdown and pays a stop/start
 * session with the account's card (its CVV tokenised, Google Pay not ready), then opens the
 * finished screen; a card enrolled in 3-D Secure pays after the set-up through the stand-in SDK,
 * and one whose issuer challenges fails there (the stand-in SDK cannot reach the issuer's page).
 * The helpers serve the other booking tests.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingJourneyTest extends SessionBookings {

    /** Follows ZoneLoadingActivity to the screen it opens next. */
    public static Intent loadZone(Intent zoneLoading) {
        // ZoneLoadingActivity starts its next screen and finishes itself during setup, which the
        // assertion below checks.
        Activity loading = Robolectric.buildActivity(ZoneLoadingActivity.class, zoneLoading).setup().get();
        Intent next = Screens.nextStarted(loading);
        assertTrue(loading.isFinishing());
        return next;
    }

    /** The tariff screen once its tariffs are in. */
    public static NewBookingTariffActivity tariffScreen(Intent zoneLoading) {
        Intent next = loadZone(zoneLoading);
        assertEquals(NewBookingTariffActivity.class.getName(), next.getComponent().getClassName());
        NewBookingTariffActivity tariffs = Robolectric.buildActivity(NewBookingTariffActivity.class, next).setup().get();
        ParkViewModel booking = new ViewModelProvider(tariffs).get(ParkViewModel.class);
        // The park result and the selected vehicle must both be present; choose and book rely on
        // them.
        waitUntil(() -> booking.getParkResult().getValue() != null && booking.getSelectedLocation().getValue() != null);
        return tariffs;
    }

    /** Picks the tariff shown as the given text (the picker's own choice when null) and prices it. */
    public static void choose(NewBookingTariffActivity tariffs, String tariff) {
        // The selector shows either a duration picker or a tariff list as a child fragment of
        // TariffDetailsFragment. The caller chooses the branch through tariff, matching what that
        // zone shows.
        tariffs.findViewById(R.id.tariffSelector).performClick();
        Fragment details = tariffs.getSupportFragmentManager().findFragmentByTag(TariffDetailsFragment.class.getSimpleName());
        if (tariff == null) {
            DurationPickerDialog picker = (DurationPickerDialog) details.getChildFragmentManager()
                    .findFragmentByTag(DurationPickerDialog.class.getSimpleName());
            picker.requireView().findViewById(R.id.saveButton).performClick();
        } else {
            TariffSelectDialog dialog = (TariffSelectDialog) details.getChildFragmentManager()
                    .findFragmentByTag(TariffSelectDialog.class.getSimpleName());
            RecyclerView list = dialog.requireView().findViewById(R.id.tariffsRecyclerView);
            // The tall layout makes every tariff row exist before withText searches them.
            list.measure(0, 0);
            list.layout(0, 0, 1000, 4000);
            ((View) Views.withText(list, tariff).getParent()).performClick();
            // The main looper is advanced by 300 ms so that work posted with a delay after the row
            // click runs before pricing is awaited.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        ParkViewModel booking = new ViewModelProvider(tariffs).get(ParkViewModel.class);
        // A payment result means the chosen tariff has been priced.
        waitUntil(() -> booking.getPaymentResult().getValue() != null);
    }

    /** Presses the footer's book button and returns the confirm screen's intent. */
    public static Intent book(NewBookingTariffActivity tariffs) {
        // updateTariffsButton is the footer's book button.
        tariffs.findViewById(R.id.updateTariffsButton).performClick();
        Intent confirm = Screens.nextStarted(tariffs);
        assertEquals(BookingConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        return confirm;
    }

    /** Pays on the confirm screen (with the CVV when asked) and returns the finished screen's intent. */
    public static Intent pay(Intent confirmIntent) {
        BookingConfirmActivity confirm = Robolectric.buildActivity(BookingConfirmActivity.class, confirmIntent).setup().get();
        ParkingSessionViewModel payment = new ViewModelProvider(confirm).get(ParkingSessionViewModel.class);
        // The session must be loaded before the CVV is typed and pay is pressed.
        waitUntil(() -> payment.getParkingSessionLiveData().getValue() != null);
        ((EditText) confirm.findViewById(R.id.cv2EditText)).setText("123");
        confirm.findViewById(R.id.payButton).performClick();
        Intent finished = Screens.nextStarted(confirm);
        assertEquals(BookingFinishActivity.class.getName(), finished.getComponent().getClassName());
        return finished;
    }

    @Test
    public void aZoneNumberOpensTheStandardBooking() {
        logIn();
        // as the recent-zone shortcut and the zone deep link open Home
        Activity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("showZoneActivity", "81004")).setup().get();
        Intent zoneLoading;
        // Home may start other screens before ZoneLoadingActivity, so intents with no component or
        // a different class are skipped.
        do {
            zoneLoading = Screens.nextStarted(home);
        } while (zoneLoading.getComponent() == null || !ZoneLoadingActivity.class.getName().equals(zoneLoading.getComponent().getClassName()));
        Intent next = loadZone(zoneLoading);

        assertEquals(NewBookingTariffActivity.class.getName(), next.getComponent().getClassName());
        // The zone number was resolved to the zone parcel passed on to the tariff screen.
        ParkingZone zone = next.getParcelableExtra("zone");
        assertEquals("Market Square", zone.getZoneName());
    }

    @Test
    public void theDurationPickedIsPricedForTheConfirmScreen() {
        logIn();
        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntent(app, "81004"));
        // All the text under the decor view is collected to check that both notices are shown.
        String shown = Views.textOf(tariffs.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Check that the location number on the signs") && shown.contains("You can start parking now"));

        choose(tariffs, null);
        ParkingSessionDetails booked = book(tariffs).getParcelableExtra("SessionParcel");

        assertEquals("AB12CDE", booked.getVehicle().getVrm());
        // The session id, reference and fee are what the duration picker's default choice prices
        // to at zone 81004.
        assertEquals(Integer.valueOf(60), booked.getSessionId());
        assertEquals("Minute", booked.getReference());
        assertEquals(Integer.valueOf(250), booked.getCosts().getParkingFee());
    }

    @Test
    public void aStopStartSessionIsPaidWithTheCardAndItsSecurityCode() {
        logIn();
        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntent(app, "81006"));
        // choose is not called: this zone's booking goes to confirm with no duration to pick.
        BookingConfirmActivity confirm = Robolectric.buildActivity(BookingConfirmActivity.class, book(tariffs)).setup().get();
        ParkingSessionViewModel payment = new ViewModelProvider(confirm).get(ParkingSessionViewModel.class);
        waitUntil(() -> payment.getParkingSessionLiveData().getValue() != null);
        // The account's card is preselected and shown by its last digits.
        assertTrue(Views.textOf(confirm.findViewById(R.id.confirm_payment_method_text)).contains("1111"));
        confirm.findViewById(R.id.confirm_price_breakdown).performClick();
        // Tapping the breakdown opens the price breakdown sheet under its TAG.
        assertNotNull(confirm.getSupportFragmentManager().findFragmentByTag(PriceBreakdownBottomSheetFragment.Companion.getTAG()));

        // Pressing pay with an empty CVV only sets the required error on cv2Layout and starts no
        // screen.
        confirm.findViewById(R.id.payButton).performClick();
        TextInputLayout cvv = confirm.findViewById(R.id.cv2Layout);
        assertEquals(confirm.getString(R.string.booking_confirm_cvv_required), cvv.getError().toString());

        ((EditText) confirm.findViewById(R.id.cv2EditText)).setText("123");
        confirm.findViewById(R.id.payButton).performClick();
        Intent finished = Screens.nextStarted(confirm);

        assertEquals(BookingFinishActivity.class.getName(), finished.getComponent().getClassName());
        ParkingSessionDetails started = finished.getParcelableExtra("SessionParcel");
        // An audit link on the finished parcel shows that the session was created.
        assertNotNull(started.getAuditLink());
        assertEquals("Harbour Garage", started.getZoneName());
    }

    /** Adds a card to the account through the add-card sheet and returns its id. */
    public static String addCard(String number) {
        // A plain AppCompatActivity hosts the sheet because showNow needs a fragment manager.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddCardBottomDialog adding = new AddCardBottomDialog();
        AtomicReference<String> card = new AtomicReference<>();
        // The subscription is made before the sheet is shown, so the saved card id cannot be
        // missed.
        adding.getCardSavedSubject().subscribe(card::set);
        adding.showNow(host.getSupportFragmentManager(), AddCardBottomDialog.Companion.getTAG());
        ((EditText) adding.requireView().findViewById(R.id.cardNumber)).setText(number);
        ((EditText) adding.requireView().findViewById(R.id.cardExpiry)).setText("12/2030");
        adding.requireView().findViewById(R.id.saveButton).performClick();
        // Saving is asynchronous; the id arrives through cardSavedSubject.
        waitUntil(() -> card.get() != null);
        return card.get();
    }

    /** The confirm screen paying an hour at the High Street with a card added through the add-card sheet. */
    private BookingConfirmActivity confirmWithNewCard(String number) {
        String card = addCard(number);

        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntent(app, "81001"));
        choose(tariffs, "1 hour");
        BookingConfirmActivity confirm = Robolectric.buildActivity(BookingConfirmActivity.class, book(tariffs)).setup().get();
        ParkingSessionViewModel payment = new ViewModelProvider(confirm).get(ParkingSessionViewModel.class);
        waitUntil(() -> payment.getParkingSessionLiveData().getValue() != null);
        // the card list hands back the new card
        confirm.findViewById(R.id.confirm_payment_method).performClick();
        // receiveResult hands the card list's intent back as RESULT_OK with ChosenCard, as if the
        // new card had been picked there.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("ChosenCard", card));
        // Choosing the new card reloads the session; the wait holds until it reports that 3-D
        // Secure is required.
        waitUntil(() -> payment.getParkingSessionLiveData().getValue().getSession().getThreeDSRequired());
        return confirm;
    }

    @Test
    public void aCardEnrolledInThreeDSecurePaysAfterItsSetUp() {
        logIn();
        BookingConfirmActivity confirm = confirmWithNewCard("4000000000001000");

        confirm.findViewById(R.id.payButton).performClick();
        Intent finished = Screens.nextStarted(confirm);

        assertEquals(BookingFinishActivity.class.getName(), finished.getComponent().getClassName());
        assertNotNull(((ParkingSessionDetails) finished.getParcelableExtra("SessionParcel")).getAuditLink());
    }

    @Test
    public void aThreeDSecureChallengeThatFailsLeavesTheBookingUnpaid() {
        logIn();
        BookingConfirmActivity confirm = confirmWithNewCard("4000000000001091");

        confirm.findViewById(R.id.payButton).performClick();
        String failed = confirm.getString(R.string.booking_confirm_three_ds_failed);
        // The failure is shown in a dialog, so the test waits until the latest dialog's text
        // contains the failed message.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && Views.textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(failed));
        // The pay button stays enabled and no finished screen is started, so the booking remains
        // unpaid.
        assertTrue(confirm.findViewById(R.id.payButton).isEnabled());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }
}

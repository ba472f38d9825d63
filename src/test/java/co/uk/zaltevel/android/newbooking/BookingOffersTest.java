/*
 * Checks what NewBookingTariffActivity offers next to the booking, using tariffScreen and loadZone
 * from BookingJourneyTest to reach the tariff screen for a zone. The first test turns the SMS
 * reminder off through the API so the upsell appears, then toggles it on. It reads the account
 * back to see that the setting was saved and follows the fee link to the prices page. The second
 * empties the ParkViewModel basket and checks that a toggle still works. The third opens zone
 * 81002 and follows the AutoPay offer to its onboarding.
 */
package co.uk.zaltevel.android.newbooking;

import static co.uk.zaltevel.android.booking.BookingJourneyTest.loadZone;
import static co.uk.zaltevel.android.booking.BookingJourneyTest.tariffScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.account.model.SmsPreferences;
import app.account.request.PutUserRequest;
import app.api.GetVehiclesRequest;
import app.api.UserUpdateTask;
import co.uk.zaltevel.android.autopay.AutoPayOnboardingActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.WebViewActivity;
import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.testing.SessionBookings;
import co.uk.zaltevel.android.viewModels.ParkViewModel;

/**
 * What the tariff screen offers besides the booking: the expiry-reminder SMS to
 * a driver who has it off (with its prices page), and AutoPay (its onboarding) at a stop/start
 * car park whose operator takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingOffersTest extends SessionBookings {

    @Test
    public void theExpiryReminderIsOfferedAndSwitchedOn() {
        logIn();
        SmsPreferences off = new SmsPreferences();
        off.setSmsReminder(false);
        PutUserRequest update = new PutUserRequest();
        update.setSmsSettings(off);
        // The update must succeed, or the upsell below would never be shown for this driver.
        assertTrue(first(new UserUpdateTask(app, update).getService()).getSuccess());

        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntent(app, "81001"));
        // The upsell only becomes visible once the screen has loaded a driver with the reminder
        // off.
        waitUntil(() -> tariffs.findViewById(R.id.smsExpiryUpsellLayout).getVisibility() == View.VISIBLE);
        tariffs.findViewById(R.id.smsReminderUpsellToggle).performClick();

        // The fee information appears after the toggle, and the account read back through the
        // vehicles request must now have the reminder on.
        waitUntil(() -> tariffs.findViewById(R.id.smsExpiryReminderFeeInformationLayout).getVisibility() == View.VISIBLE);
        assertTrue(first(new GetVehiclesRequest(app).execute()).getSmsSettings().getSmsReminder());

        // the text messages' prices for this zone
        tariffs.findViewById(R.id.smsExpiryReminderFeeInformationLayout).performClick();
        // The fee link's started intent is built into a WebViewActivity, whose loaded URL must
        // carry the zone code 81001.
        WebViewActivity prices = Robolectric.buildActivity(WebViewActivity.class, shadowOf(tariffs).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((WebView) prices.findViewById(R.id.webView)).getLastLoadedUrl().contains("81001"));
    }

    /** An SMS toggle still switches, and clears its error, while the basket holds no settings. */
    @Test
    public void anSmsToggleSwitchesWithoutSettings() {
        logIn();
        NewBookingTariffActivity tariffs = tariffScreen(ZoneLoadingActivity.createIntent(app, "81001"));
        // ViewModelProvider on the activity returns the same activity-scoped ParkViewModel the
        // screen observes.
        ParkViewModel booking = new ViewModelProvider(tariffs).get(ParkViewModel.class);
        // Nulling the basket before it has loaded would let the later load overwrite the null, so
        // the test waits for a value first.
        waitUntil(() -> booking.getBasket().getValue() != null);
        booking.setBasket(null);

        tariffs.findViewById(R.id.smsBookingConfirmSelector).findViewById(R.id.toggle_on).performClick();
        // Runs the work the click posted before checking that the error message is hidden.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, tariffs.findViewById(R.id.smsBookingConfirmErrorMessage).getVisibility());
    }

    @Test
    public void aStopStartCarParkOffersAutoPay() {
        logIn();
        // loadZone returns the intent that the zone loading screen goes on to, and the tariff
        // screen is built from it directly.
        Intent next = loadZone(ZoneLoadingActivity.createIntent(app, "81002"));
        NewBookingTariffActivity tariffs = Robolectric.buildActivity(NewBookingTariffActivity.class, next).setup().get();

        // The offer's views may not be inflated until the operator's offer has loaded, so their
        // presence is checked before their visibility.
        waitUntil(() -> tariffs.findViewById(R.id.autopay_main_content) != null
                && tariffs.findViewById(R.id.autopay_main_content).getVisibility() == View.VISIBLE);
        assertEquals(tariffs.getString(R.string.autopay_tariff_page_title), tariffs.getTitle().toString());
        // the offer's own views (the screen's container is also named autopay_content)
        View offer = tariffs.findViewById(R.id.autopay_main_content);
        assertEquals("Let parking pay for itself", ((TextView) offer.findViewById(R.id.autopay_title)).getText().toString());
        assertTrue(((TextView) offer.findViewById(R.id.autopay_content)).getText().toString().startsWith("AutoPay pays for your parking"));
        assertEquals("Turn on AutoPay", ((TextView) offer.findViewById(R.id.autopay_button_inactive)).getText().toString());
        // The inactive button must start AutoPayOnboardingActivity.
        tariffs.findViewById(R.id.autopay_button_inactive).performClick();
        assertEquals(AutoPayOnboardingActivity.class.getName(), shadowOf(tariffs).getNextStartedActivity().getComponent().getClassName());
    }
}

package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.api.GetVehiclesRequest;
import co.uk.zaltevel.android.connectedAccounts.ConnectedAccountsActivity;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/**
 * Jobs 67-78, 82: the Account tab inside home opens each account screen, and those screens show and
 * change the demo account's records on the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends BackendTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
    }

    /** The row of the list that shows the given text, once the list shows it. */
    private static View row(Activity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        idleUntil(() -> Views.withText(list, text) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Views.withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The screen the activity starts next (for a result or not). */
    private static Intent next(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static String firstName() {
        return first(new GetVehiclesRequest(app()).execute()).getFirstName();
    }

    /** Job 67: home's Account tab lists the account screens, each option opens its screen. */
    @Test
    public void theAccountTabOpensEachScreen() {
        logIn();
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("ShowAccountTab", true));
        RecyclerView options = home.findViewById(R.id.account_options_recyclerview);
        idleUntil(() -> options.getChildCount() > 0);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            options.getChildAt(i).performClick();
            opened.add(next(home).getComponent().getShortClassName());
        }
        assertEquals(List.of(".VehicleListActivity", ".CardListActivity", ".VatReceiptListActivity",
                ".AccountNotificationsActivity", ".AccountDetailsActivity", ".FavouriteListActivity"), opened);
    }

    /** Job 68: my details shows the account and saves a changed first name. */
    @Test
    public void myDetailsSavesTheName() {
        logIn();
        AccountDetailsActivity details = open(AccountDetailsActivity.class, null);
        EditText name = details.findViewById(R.id.first_name);
        idleUntil(() -> "Alex".equals(name.getText().toString()));
        assertEquals("07700900123", ((EditText) details.findViewById(R.id.mobile_number)).getText().toString());

        name.setText("Sam");
        details.findViewById(R.id.update_button).performClick();
        idleUntil(() -> "Sam".equals(firstName()));
        assertEquals("Sam", firstName());
    }

    /** Job 71's entry: "Delete account" on my details opens the deletion, which offers its reasons. */
    @Test
    public void deleteAccountOffersTheReasons() {
        logIn();
        AccountDetailsActivity details = open(AccountDetailsActivity.class, null);
        idleUntil(() -> ((EditText) details.findViewById(R.id.mobile_number)).length() > 0);
        details.findViewById(R.id.delete_account_button).performClick();
        Intent deletion = next(details);

        Activity screen = open(co.uk.zaltevel.android.deleteAccount.DeleteAccountActivity.class, deletion);
        assertNotNull(row(screen, R.id.reasons_recycler_view, "I sold my car"));
    }

    /** Job 72: the saved address opens in the address details screen. */
    @Test
    public void anAddressOpensInItsDetails() {
        logIn();
        AddressListActivity addresses = open(AddressListActivity.class, null);
        row(addresses, R.id.address_recycler_view, "1 Example Road").performClick();

        AddressDetailsActivity details = open(AddressDetailsActivity.class, next(addresses));
        EditText line1 = details.findViewById(R.id.address_line_1_edittext);
        idleUntil(() -> line1.length() > 0);
        assertEquals("1 Example Road", line1.getText().toString());
    }

    /** Jobs 73 and 74: the vehicle list shows both vehicles; a vehicle opens in its details. */
    @Test
    public void aVehicleOpensInItsDetails() {
        logIn();
        VehicleListActivity vehicles = open(VehicleListActivity.class, null);
        assertNotNull(row(vehicles, R.id.vehicles_recycler_view, "AB12CDE"));
        row(vehicles, R.id.vehicles_recycler_view, "XY65ZZZ").performClick();

        VehicleDetailsActivity details = open(VehicleDetailsActivity.class, next(vehicles));
        EditText vrm = details.findViewById(R.id.details_vrn_edit);
        idleUntil(() -> vrm.length() > 0);
        assertEquals("XY65ZZZ", vrm.getText().toString());
    }

    /** Jobs 75 and 76: the card list shows the Visa; it opens in the card details with its expiry. */
    @Test
    public void aCardOpensInItsDetails() {
        logIn();
        CardListActivity cards = open(CardListActivity.class, null);
        row(cards, R.id.cards_recyclerview, "1111").performClick();

        CardDetailsActivity details = open(CardDetailsActivity.class, next(cards));
        EditText expiry = details.findViewById(R.id.cardExpiry);
        idleUntil(() -> expiry.length() > 0);
        assertNotNull(Views.withText(details.findViewById(R.id.main_content), "1111"));
    }

    /** Jobs 77 and 78: the favourites list shows "Work"; it opens in the favourite's details. */
    @Test
    public void aFavouriteOpensInItsDetails() {
        logIn();
        FavouriteListActivity favourites = open(FavouriteListActivity.class, null);
        row(favourites, R.id.favourite_recycler_view, "Work").performClick();

        FavouriteDetailsActivity details = open(FavouriteDetailsActivity.class, next(favourites));
        EditText nickname = details.findViewById(R.id.details_favourite_nickname_edit);
        idleUntil(() -> nickname.length() > 0);
        assertEquals("Work", nickname.getText().toString());
    }

    /** Job 82: connected accounts lists the providers; a provider opens its vehicles. */
    @Test
    public void aProviderOpensItsVehicles() {
        logIn();
        ConnectedAccountsActivity accounts = open(ConnectedAccountsActivity.class, null);
        row(accounts, R.id.main_content, "Example Motors Connect").performClick();
        assertNotNull(next(accounts).getComponent());
    }
}

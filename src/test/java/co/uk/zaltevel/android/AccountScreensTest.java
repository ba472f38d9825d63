package co.uk.zaltevel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

import app.api.GetVehiclesRequest;
import co.uk.zaltevel.android.connectedAccounts.ConnectedAccountsActivity;
import co.uk.zaltevel.android.connectedAccounts.ImportVehiclesActivity;
import co.uk.zaltevel.android.connectedAccounts.ProviderLogInActivity;
import co.uk.zaltevel.android.connectedAccounts.SuccessfullyConnectedActivity;
import co.uk.zaltevel.android.connectedAccounts.ViewConnectedVehiclesActivity;
import co.uk.zaltevel.android.deleteAccount.DeleteAccountActivity;
import co.uk.zaltevel.android.dialogs.EditCardExpirySelectorBottomSheet;
import co.uk.zaltevel.android.dialogs.VerifyMobileDialog;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Views;

/**
 * The Account tab inside home opens each account screen, and those screens show and
 * change the demo account's records on the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends BackendTest {

    /** Each test starts from the seed data (the tests change the account and its providers). */
    @Before
    public void startFromSeed() {
        restartBackend();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app(), screen) : intent).setup().get();
    }

    /** The row of the list that shows the given text, once the list shows it. */
    private static View row(Activity activity, int listId, String text) {
        idleUntil(() -> Views.withText(activity.findViewById(listId), text) != null);
        return child(activity.findViewById(listId), text);
    }

    private static View child(ViewGroup list, String text) {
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

    /**
     * Home's Account tab lists the account screens, each option opens its screen (AutoPay
     * after looking up the account's registrations). The flags come from Remote Config's defaults,
     * loaded while the splash shows.
     */
    @Test
    public void theAccountTabOpensEachScreen() {
        logIn();
        idleUntil(() -> RemoteConfig.getInstance().getBoolean("show_connected_accounts"));
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class).putExtra("ShowAccountTab", true));
        RecyclerView options = home.findViewById(R.id.account_options_recyclerview);
        idleUntil(() -> options.getChildCount() > 0);
        options.measure(0, 0);
        options.layout(0, 0, 1000, 4000);
        assertEquals(8, options.getChildCount());
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            options.getChildAt(i).performClick();
            opened.add(next(home).getComponent().getShortClassName());
        }
        assertEquals(List.of(".VehicleListActivity", ".CardListActivity", ".VatReceiptListActivity",
                ".AccountNotificationsActivity", ".AccountDetailsActivity", ".FavouriteListActivity",
                ".autopay.AutoPayOnboardingActivity", ".connectedAccounts.ConnectedAccountsActivity"), opened);
    }

    /** My details shows the account and saves a changed first name. */
    @Test
    public void myDetailsSavesTheName() {
        logIn();
        AccountDetailsActivity details = open(AccountDetailsActivity.class, null);
        assertEquals("Your details", details.getSupportActionBar().getTitle().toString());
        EditText name = details.findViewById(R.id.first_name);
        idleUntil(() -> "Alex".equals(name.getText().toString()));
        assertEquals("07700900123", ((EditText) details.findViewById(R.id.mobile_number)).getText().toString());

        name.setText("Sam");
        details.findViewById(R.id.update_button).performClick();
        idleUntil(() -> "Sam".equals(firstName()));
        assertEquals("Sam", firstName());
    }

    /**
     * "Delete account" on my details checks the account, offers the reasons, confirms the
     * deletion and says so; Finish goes back to the splash, and the account no longer logs in.
     */
    @Test
    public void anAccountIsDeletedFromMyDetails() {
        logIn();
        AccountDetailsActivity details = open(AccountDetailsActivity.class, null);
        idleUntil(() -> ((EditText) details.findViewById(R.id.mobile_number)).length() > 0);
        details.findViewById(R.id.delete_account_button).performClick();
        Intent deletion = next(details);

        DeleteAccountActivity screen = open(DeleteAccountActivity.class, deletion);
        // each reason is a row of its own height, not the list's
        View reason = row(screen, R.id.reasons_recycler_view, "I sold my car");
        assertTrue(reason.getHeight() < ((View) reason.getParent()).getHeight());
        assertEquals("Delete account", screen.getSupportActionBar().getTitle().toString());
        reason.performClick();
        screen.findViewById(R.id.next_button).performClick();
        idleUntil(() -> screen.findViewById(R.id.confirm_delete_text) != null);
        // this path sends no code, so the page promises none
        assertFalse(((TextView) screen.findViewById(R.id.info_message)).getText().toString().contains("code"));
        screen.findViewById(R.id.confirm_delete_text).performClick();
        screen.findViewById(R.id.submit_button).performClick();
        idleUntil(() -> screen.findViewById(R.id.finish_button) != null);
        screen.findViewById(R.id.finish_button).performClick();
        assertEquals(SplashScreenActivity.class.getName(), next(screen).getComponent().getClassName());

        boolean refused = false;
        try {
            first(new app.session.PasswordLoginRequest(app, "demo@example.com", "Parking123").execute());
        } catch (RuntimeException e) {
            refused = true;
        }
        assertTrue("the deleted account still logs in", refused);
    }

    /** The saved address opens in the address details screen and is changed there. */
    @Test
    public void anAddressIsChangedInItsDetails() {
        logIn();
        AddressListActivity addresses = open(AddressListActivity.class, null);
        row(addresses, R.id.address_recycler_view, "1 Example Road").performClick();

        AddressDetailsActivity details = open(AddressDetailsActivity.class, next(addresses));
        EditText line1 = details.findViewById(R.id.address_line_1_edittext);
        idleUntil(() -> line1.length() > 0);
        assertEquals("1 Example Road", line1.getText().toString());

        line1.setText("2 Example Road");
        details.findViewById(R.id.save_button).performClick();
        idleUntil(details::isFinishing);
        AddressListActivity reloaded = open(AddressListActivity.class, null);
        assertNotNull(row(reloaded, R.id.address_recycler_view, "2 Example Road"));
    }

    /** The vehicle list shows both vehicles; the van opens in its details and is renamed. */
    @Test
    public void aVehicleIsRenamedInItsDetails() {
        logIn();
        VehicleListActivity vehicles = open(VehicleListActivity.class, null);
        assertNotNull(row(vehicles, R.id.vehicles_recycler_view, "AB12CDE"));
        row(vehicles, R.id.vehicles_recycler_view, "XY65ZZZ").performClick();

        VehicleDetailsActivity details = open(VehicleDetailsActivity.class, next(vehicles));
        EditText vrm = details.findViewById(R.id.details_vrn_edit);
        idleUntil(() -> vrm.length() > 0);
        assertEquals("XY65ZZZ", vrm.getText().toString());

        ((EditText) details.findViewById(R.id.details_vehicle_nickname_edit)).setText("Hire van");
        details.findViewById(R.id.UpdateButton).performClick();
        idleUntil(details::isFinishing);
        VehicleListActivity reloaded = open(VehicleListActivity.class, null);
        assertNotNull(row(reloaded, R.id.vehicles_recycler_view, "Hire van"));
    }

    /** The Visa opens in the card details from the card list and is deleted there. */
    @Test
    public void aCardIsDeletedFromItsDetails() {
        logIn();
        CardListActivity cards = open(CardListActivity.class, null);
        // the expired card's row, reused for the valid card (as after a card is added), drops its status line
        RecyclerView list = cards.findViewById(R.id.cards_recyclerview);
        RecyclerView.ViewHolder reused = list.getChildViewHolder(row(cards, R.id.cards_recyclerview, "4444"));
        list.getAdapter().bindViewHolder(reused, list.getChildAdapterPosition(row(cards, R.id.cards_recyclerview, "1111")));
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.payment_card_status).getVisibility());
        row(cards, R.id.cards_recyclerview, "1111").performClick();
        assertNull(ShadowDialog.getLatestDialog());   // a good load shows no error

        CardDetailsActivity details = open(CardDetailsActivity.class, next(cards));
        EditText expiry = details.findViewById(R.id.cardExpiry);
        idleUntil(() -> expiry.length() > 0);
        assertEquals("12/2030", expiry.getText().toString());
        assertNotNull(Views.withText(details.findViewById(R.id.main_content), "1111"));

        details.findViewById(R.id.delete_card_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idleUntil(details::isFinishing);
        CardListActivity reloaded = open(CardListActivity.class, null);
        assertNotNull(row(reloaded, R.id.cards_recyclerview, "4444"));
        assertNull(Views.withText(reloaded.findViewById(R.id.cards_recyclerview), "1111"));
    }

    /** The expiry sheet, open while the card details are recreated, still sets the expiry. */
    @Test
    public void theExpirySheetSetsTheExpiryAfterARecreate() {
        logIn();
        CardListActivity cards = open(CardListActivity.class, null);
        row(cards, R.id.cards_recyclerview, "1111").performClick();
        ActivityController<CardDetailsActivity> details = Robolectric.buildActivity(CardDetailsActivity.class, next(cards)).setup();
        idleUntil(() -> ((EditText) details.get().findViewById(R.id.cardExpiry)).length() > 0);
        details.get().findViewById(R.id.cardExpiry).performClick();

        details.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) details.get().getSupportFragmentManager()
                .findFragmentByTag(EditCardExpirySelectorBottomSheet.class.getSimpleName());
        RecyclerView years = sheet.requireView().findViewById(R.id.year_recycler_view);
        years.measure(0, 0);
        years.layout(0, 0, 1000, 4000);
        Views.withText(years, "2031").performClick();
        sheet.dismiss();   // swiped away with only the year picked
        ShadowLooper.idleMainLooper();
        assertEquals("12/2031", ((EditText) details.get().findViewById(R.id.cardExpiry)).getText().toString());
    }

    /** The notifications pager builds a page it builds again (after paging away) as a new fragment. */
    @Test
    public void theNotificationsPagerBuildsEachPageAfresh() {
        logIn();
        AccountNotificationsActivity notifications = open(AccountNotificationsActivity.class, null);
        FragmentStateAdapter pages = (FragmentStateAdapter) ((ViewPager2) notifications.findViewById(R.id.notifications_pager)).getAdapter();
        assertNotSame(pages.createFragment(0), pages.createFragment(0));
    }

    /** The favourite "Work" opens in its details from the list and is renamed there. */
    @Test
    public void aFavouriteIsRenamedInItsDetails() {
        logIn();
        FavouriteListActivity favourites = open(FavouriteListActivity.class, null);
        row(favourites, R.id.favourite_recycler_view, "Work").performClick();

        FavouriteDetailsActivity details = open(FavouriteDetailsActivity.class, next(favourites));
        EditText nickname = details.findViewById(R.id.details_favourite_nickname_edit);
        idleUntil(() -> nickname.length() > 0);
        assertEquals("Work", nickname.getText().toString());

        nickname.setText("Office");
        details.findViewById(R.id.UpdateButton).performClick();
        idleUntil(details::isFinishing);
        FavouriteListActivity reloaded = open(FavouriteListActivity.class, null);
        assertNotNull(row(reloaded, R.id.favourite_recycler_view, "Office"));
    }

    /** A changed mobile is saved once the code texted to it is entered. */
    @Test
    public void aNewMobileIsVerifiedWithTheTextedCode() {
        changeMobileAndVerify("07700900567");
    }

    /** A mobile given in international form passes the check and is saved once verified. */
    @Test
    public void aNewMobileInInternationalFormIsVerified() {
        changeMobileAndVerify("+447700900567");
    }

    /** Types the new mobile on the details screen, enters the code texted to it, and checks the saved number. */
    private void changeMobileAndVerify(String typed) {
        logIn();
        AccountDetailsActivity details = open(AccountDetailsActivity.class, null);
        EditText mobile = details.findViewById(R.id.mobile_number);
        idleUntil(() -> mobile.length() > 0);
        mobile.setText(typed);
        details.findViewById(R.id.update_button).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof VerifyMobileDialog);

        VerifyMobileDialog verify = (VerifyMobileDialog) ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.dialog_verify_mobile_code)).setText(backend.lastCodeSentTo("07700900567"));
        verify.findViewById(R.id.dialog_verify_mobile_verify).performClick();
        idleUntil(() -> "07700900567".equals(first(new GetVehiclesRequest(app).execute()).getMobile()));
        assertEquals("07700900567", first(new GetVehiclesRequest(app).execute()).getMobile());
    }

    /**
     * Connected accounts lists the provider; the provider's sign-in page (played
     * here as the WebView would: Robolectric's loads no page) sends the app its code, the app signs
     * up, and the provider's car with the account's number plate is imported.
     */
    @Test
    public void aProviderIsSignedInToAndItsCarImported() throws Exception {
        logIn();
        ConnectedAccountsActivity accounts = open(ConnectedAccountsActivity.class, null);
        row(accounts, R.id.main_content, "Example Motors Connect").performClick();
        ProviderLogInActivity signIn = open(ProviderLogInActivity.class, next(accounts));
        WebView page = signIn.findViewById(R.id.webview);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);

        String redirect = signInAt(shadowOf(page).getLastLoadedUrl(), "driver@example.com", "Connect123");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        Intent imported = next(signIn);
        assertEquals(ImportVehiclesActivity.class.getName(), imported.getComponent().getClassName());

        ImportVehiclesActivity vehicles = open(ImportVehiclesActivity.class, imported);
        ViewGroup offered = vehicles.findViewById(R.id.edit_connected_account_vehicles);
        idleUntil(() -> Views.withText(offered, "CN19ABC") != null);
        child(offered, "AB12CDE").performClick();
        RecyclerView mine = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_vehicle_list);
        mine.measure(0, 0);
        mine.layout(0, 0, 1000, 2000);
        child(mine, "AB12CDE").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        vehicles.findViewById(R.id.save_button).performClick();
        assertEquals(SuccessfullyConnectedActivity.class.getName(), next(vehicles).getComponent().getClassName());
    }

    /** The provider's only connected vehicle is disconnected, which closes its list. */
    @Test
    public void aConnectedVehicleIsDisconnected() throws Exception {
        aProviderIsSignedInToAndItsCarImported();
        ConnectedAccountsActivity accounts = open(ConnectedAccountsActivity.class, null);
        row(accounts, R.id.main_content, "Example Motors Connect").performClick();
        ViewConnectedVehiclesActivity connected = open(ViewConnectedVehiclesActivity.class, next(accounts));
        row(connected, R.id.vehicles_list, "AB12CDE").findViewById(R.id.disconnect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idleUntil(connected::isFinishing);
        assertEquals(app.getString(R.string.connected_accounts_vehicle_disconnected), ShadowToast.getTextOfLatestToast());
    }

    /** The provider's sign-in form posted as a browser would; the address it redirects to. */
    private static String signInAt(String url, String user, String password) throws Exception {
        StringBuilder form = new StringBuilder("username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + password);
        for (String pair : new URL(url).getQuery().split("&")) {
            form.append('&').append(pair);
        }
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }
}

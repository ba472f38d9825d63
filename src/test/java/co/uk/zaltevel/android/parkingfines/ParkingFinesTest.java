/*
 * Walks the fines dispute screen by screen, building each activity from the intent its predecessor
 * started, which Screens.nextStarted returns. afterNoticeDetails goes from MainActivity's Help tab
 * through the fines list and the notice form, checks the prefix the form fills in, and returns the
 * confirm screen's intent. confirm goes on from there to the success page. Each test starts from a
 * restarted backend and a fresh login, so a removed address or a changed setting does not reach
 * the next test. The tests cover a plain dispute, adding an address first, saving a notice
 * unchanged, and an address error after pause and resume.
 */
package co.uk.zaltevel.android.parkingfines;

import static co.uk.zaltevel.android.testing.Views.textOf;
import static co.uk.zaltevel.android.testing.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.account.request.PutUserRequest;
import app.api.DeleteUserAddressRequest;
import app.api.UserUpdateTask;
import co.uk.zaltevel.android.MainActivity;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.parcels.PenaltyNoticeParcel;
import co.uk.zaltevel.android.refunds.RefundCentreTest;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.testing.Screens;

/**
 * From the Help tab, the fines centre lists the sessions with a fine that can be
 * disputed; a tap opens the penalty notice form (its prefix from the operator), which is confirmed
 * with the account's address (or one added on the way) and e-mail and sent, ending on the success
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingFinesTest extends BackendTest {

    @Before
    public void fromSeed() {
        restartBackend();
        logIn();
    }

    /** The screen that the penalty notice form of a session in the fines centre goes on to. */
    private static Intent afterNoticeDetails(String zone, String prefix) {
        // The ShowHelpTab extra makes MainActivity open on the Help tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("ShowHelpTab", true)).setup().get();
        View tab = main.findViewById(R.id.activity_main_content);
        // The Help tab fills in after setup, so the test idles until the "Parking fines" entry
        // exists.
        idleUntil(() -> withText(tab, "Parking fines") != null);
        withText(tab, "Parking fines").performClick();
        ParkingFinesActivity fines = Robolectric.buildActivity(ParkingFinesActivity.class, Screens.nextStarted(main)).setup().get();
        assertEquals("Parking fines", fines.getSupportActionBar().getTitle().toString());
        // Taps the session row of the given zone in the fines list.
        RefundCentreTest.tapRow(fines, R.id.session_list_recycler, zone);

        ParkingFineDetailsActivity details = Robolectric.buildActivity(ParkingFineDetailsActivity.class, Screens.nextStarted(fines)).setup().get();
        EditText prefixField = details.findViewById(R.id.pcn_prefix_edittext);
        // The prefix comes from the zone's operator after the form opens, so the test waits for
        // it; contentEquals compares it with the editable text without copying.
        idleUntil(() -> prefix.contentEquals(prefixField.getText()));
        assertEquals(prefix, prefixField.getText().toString());
        ((EditText) details.findViewById(R.id.pcn_number_edittext)).setText("12345678");
        ((EditText) details.findViewById(R.id.pcn_date_time_edittext)).setText("yesterday");
        details.findViewById(R.id.next_button).performClick();
        return Screens.nextStarted(details);
    }

    /**
     * Waits until addressLine appears in the address section and the e-mail field is filled, so
     * the dispute is confirmed with the account's loaded details.
     */
    private static void confirm(Intent intent, String addressLine) {
        ParkingFineConfirmActivity confirm = Robolectric.buildActivity(ParkingFineConfirmActivity.class, intent).setup().get();
        idleUntil(() -> withText(confirm.findViewById(R.id.user_address_details_layout), addressLine) != null);
        EditText email = confirm.findViewById(R.id.email_address_edittext);
        idleUntil(() -> email.getText().length() > 0);
        confirm.findViewById(R.id.confirm_button).performClick();

        Intent success = Screens.nextStarted(confirm);
        assertEquals(ParkingFineSuccessActivity.class.getName(), success.getComponent().getClassName());
        ParkingFineSuccessActivity done = Robolectric.buildActivity(ParkingFineSuccessActivity.class, success).setup().get();
        // The success page only has to show some text.
        assertTrue(textOf(done.findViewById(android.R.id.content)).length() > 0);
    }

    /**
     * Returns null while the address type sheet is not added or has no view yet, so callers can
     * poll it inside idleUntil.
     */
    private static RecyclerView typeList(ParkingFineAddEditAddressActivity add) {
        Fragment sheet = add.getSupportFragmentManager().findFragmentByTag("AddressTypeDialog");
        return sheet == null || sheet.getView() == null ? null : sheet.getView().findViewById(R.id.addressTypeRecycler);
    }

    @Test
    public void aPenaltyNoticeIsDisputedFromTheFinesCentre() {
        // High Street carries the operator prefix EX, and 1 Example Road is the account's address.
        confirm(afterNoticeDetails("High Street", "EX"), "1 Example Road");
    }

    @Test
    public void withoutAnAddressOneIsAddedBeforeTheDisputeIsConfirmed() {
        // Turns off VAT receipt e-mails and deletes address A4001 before the dispute starts.
        PutUserRequest noVatEmails = new PutUserRequest();
        noVatEmails.setEmailVatReceipt(false);
        first(new UserUpdateTask(app, noVatEmails).execute());
        first(new DeleteUserAddressRequest(app, "A4001").execute());

        Intent confirmFirst = afterNoticeDetails("Market Square", "NG");
        // With no address on the account, the confirm screen goes on to the add-address screen.
        ParkingFineConfirmActivity noAddress = Robolectric.buildActivity(ParkingFineConfirmActivity.class, confirmFirst).setup().get();
        ParkingFineAddEditAddressActivity add = Robolectric.buildActivity(ParkingFineAddEditAddressActivity.class,
                Screens.nextStarted(noAddress)).setup().get();
        idleUntil(() -> add.findViewById(R.id.address_form).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.address_type_edittext).performClick();
        // Waits for the type sheet to show rows, then picks the first one.
        idleUntil(() -> typeList(add) != null && typeList(add).getChildCount() > 0);
        typeList(add).getChildAt(0).performClick();
        // Moves the main looper clock on by 300 ms so work delayed after the pick runs before the
        // fields are typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((EditText) add.findViewById(R.id.address_line_1_edittext)).setText("2 New Street");
        ((EditText) add.findViewById(R.id.address_town_edittext)).setText("Northgate");
        ((EditText) add.findViewById(R.id.address_postcode_edittext)).setText("NG1 1AA");
        add.findViewById(R.id.next_button).performClick();
        // The add form returns to the confirm screen, which must now show the new line.
        confirm(Screens.nextStarted(add), "2 New Street");
    }

    @Test
    public void aNoticeSavedUnchangedKeepsItsDate() {
        Intent intent = afterNoticeDetails("High Street", "EX");
        // Replaces the notice with one dated two days back, 2 × 86,400,000 ms = 172,800,000 ms
        // before now.
        intent.putExtra("pcn_details", new PenaltyNoticeParcel("EX", "12345678", System.currentTimeMillis() - 2 * 86_400_000L));
        ParkingFineConfirmActivity confirm = Robolectric.buildActivity(ParkingFineConfirmActivity.class, intent).setup().get();
        TextView date = confirm.findViewById(R.id.pcn_date);
        // The date as the confirm screen first shows it.
        String shown = date.getText().toString();

        confirm.findViewById(R.id.pcn_change_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the entry sheet without edits must leave the shown date as it was.
        Fragment sheet = confirm.getSupportFragmentManager().findFragmentByTag("PcnEntryDialog");
        sheet.requireView().findViewById(R.id.saveButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(shown, date.getText().toString());
    }

    @Test
    public void anAddressErrorAfterTheScreenReturnsIsShownOnce() {
        ActivityController<ParkingFineConfirmActivity> controller =
                Robolectric.buildActivity(ParkingFineConfirmActivity.class, afterNoticeDetails("High Street", "EX")).setup();
        EditText email = controller.get().findViewById(R.id.email_address_edittext);
        idleUntil(() -> email.getText().length() > 0);
        // Two pause and resume cycles come before the error, so one error must still give one
        // dialog afterwards.
        controller.pause().resume();
        controller.pause().resume();
        // A hidden progress bar means the address load has finished, so the dialog count below is
        // not changed by it.
        idleUntil(() -> controller.get().findViewById(R.id.user_address_progress_bar).getVisibility() == View.GONE);

        // handleAddressesError is called directly, and exactly one more shown dialog is expected.
        int shown = ShadowDialog.getShownDialogs().size();
        new ViewModelProvider(controller.get()).get(ParkingFinesViewModel.class).handleAddressesError(new RuntimeException("offline"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }
}

/*
 * Adds a card through the add-card sheet, taking the new card's id from the sheet's saved subject,
 * then follows that card through the backend as it is listed, its expiry is changed and it is
 * deleted. Each check reloads the cards through listed. That helper feeds the first response of a
 * payment-card request into the search results view model and searches its cards by id. Only the
 * saved id links the steps, so they have to run in this order.
 */
package co.uk.zaltevel.android.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import api.model.response.PaymentCardRefResponse;
import app.account.model.PaymentCard;
import app.account.request.CardExpiryRequest;
import app.api.AccountUpdateRequest;
import app.api.GetHistoryRequest;
import app.api.PaymentCardTask;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.testing.BackendTest;
import co.uk.zaltevel.android.viewModels.SearchResultsViewModel;

/**
 * A card typed into the add-card sheet is tokenised and saved, then listed on the
 * card list; its expiry is changed and it is deleted as the card details screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCardBottomDialogTest extends BackendTest {

    /**
     * Builds a fresh view model on each call so no earlier list is reused; it returns null when no
     * card has the id, which is how deletion is checked.
     */
    private PaymentCard listed(String id) {
        SearchResultsViewModel cards = new SearchResultsViewModel(app);
        MutableLiveData<Result> status = new MutableLiveData<>();
        PaymentCardTask task = new PaymentCardTask(app, "GB");
        task.setIncludeCorporateAccounts(1);
        task.setIncludeWallets(1);
        cards.onPaymentMethodsLoaded(status, first(task.request()));
        // The status must still be DEFAULT after loading; any other value fails the test before
        // the search.
        assertEquals(Result.DEFAULT, status.getValue());
        for (PaymentCard card : cards.getCards().getValue()) {
            if (card.getCardId().equals(id)) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void aCardIsAddedChangedAndDeleted() {
        logIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AddCardBottomDialog dialog = new AddCardBottomDialog();
        AtomicReference<String> saved = new AtomicReference<>();
        // The saved card's id is caught from the subject and stays null until saving finishes.
        dialog.getCardSavedSubject().subscribe(saved::set);
        dialog.showNow(activity.getSupportFragmentManager(), AddCardBottomDialog.Companion.getTAG());

        ((EditText) dialog.requireView().findViewById(R.id.cardNumber)).setText("4111111111111111");
        ((EditText) dialog.requireView().findViewById(R.id.cardExpiry)).setText("12/2030");
        // Saving finishes later, so the test waits until the id arrives.
        dialog.requireView().findViewById(R.id.saveButton).performClick();
        idleUntil(() -> saved.get() != null);
        assertNotNull(saved.get());

        PaymentCard card = listed(saved.get());
        // Only the last four digits are kept, 1111 from 4111111111111111, and the typed 12/2030
        // comes back as 12-2030.
        assertEquals("1111", card.getCardEnd());
        assertEquals("12-2030", card.getCardExpiry());

        // The new expiry uses the same MM-YYYY form that the list returns.
        CardExpiryRequest expiry = new CardExpiryRequest();
        expiry.setCardExpiry("03-2031");
        // The change is sent by card id through AccountUpdateRequest, named as it stands.
        PaymentCardRefResponse changed = first(new AccountUpdateRequest(app, card.getCardId(), expiry).toObservable());
        assertTrue(changed.isSuccess());
        assertEquals("03-2031", listed(saved.get()).getCardExpiry());

        // GetHistoryRequest with the card id removes the card, after which listed finds nothing
        // for that id.
        assertTrue(first(new GetHistoryRequest(app, card.getCardId()).toObservable()).isSuccess());
        assertNull(listed(saved.get()));
    }
}

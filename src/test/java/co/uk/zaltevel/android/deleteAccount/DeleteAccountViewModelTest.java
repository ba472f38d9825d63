package co.uk.zaltevel.android.deleteAccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.session.PasswordLoginRequest;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.deleteAccount.fragments.DeleteAccountReasonFragment;
import co.uk.zaltevel.android.model.Result;
import co.uk.zaltevel.android.testing.BackendTest;

/**
 * Job 71: the account may be deleted, a reason is picked on the reasons page, the deletion is
 * confirmed and the account can no longer log in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountViewModelTest extends BackendTest {

    private static Result outcome(LiveData<Result> status) {
        idleUntil(() -> status.getValue() != null && status.getValue() != Result.NONE);
        return status.getValue();
    }

    @Test
    public void theAccountIsDeletedForTheChosenReason() {
        logIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeleteAccountViewModel viewModel = new ViewModelProvider(activity).get(DeleteAccountViewModel.class);
        assertEquals(Result.DEFAULT, outcome(viewModel.checkCanDelete()));
        assertTrue(viewModel.getCanDelete().getValue());

        DeleteAccountReasonFragment reasons = new DeleteAccountReasonFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, reasons).commitNow();
        RecyclerView list = reasons.requireView().findViewById(R.id.reasons_recycler_view);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        idleUntil(() -> viewModel.getSelectedReason().getValue() != null);
        assertTrue(reasons.requireView().findViewById(R.id.next_button).isEnabled());

        viewModel.getConfirmChecked().setValue(true);
        assertTrue(viewModel.canConfirm());
        assertEquals(Result.DEFAULT, outcome(viewModel.deleteAccount()));

        boolean refused = false;
        try {
            first(new PasswordLoginRequest(app, "demo@example.com", "Parking123").execute());
        } catch (RuntimeException e) {
            refused = true;
        }
        assertTrue("the deleted account still logs in", refused);
    }
}

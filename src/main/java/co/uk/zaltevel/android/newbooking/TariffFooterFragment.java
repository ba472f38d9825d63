/*
 * Footer with an update button and a progress bar whose state follows the loading, purchase and
 * auth flags of the shared ParkViewModel. Button taps are emitted through a PublishSubject that
 * the host gets through getUpdateTrigger. While loading, the button is hidden and disabled and the
 * progress bar is shown, and a park or lookup result ends loading. Since several LiveData values
 * write the same enabled state, whichever fires last decides it.
 */
package co.uk.zaltevel.android.newbooking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.viewModels.ParkViewModel;

import rx.subjects.PublishSubject;

public class TariffFooterFragment extends Fragment {

    private ParkViewModel viewModel;

    /**
     * Emits null once per tap; because it is a PublishSubject, a subscriber sees only taps made
     * after it subscribed.
     */
    private PublishSubject<Void> updateTrigger = PublishSubject.create();

    private Button updateButton;
    private ProgressBar progressBar;

    private void setButtonEnabled(Boolean enabled) {
        updateButton.setEnabled(enabled);
    }

    private void updateLoadingState(Boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space, so the footer does not change size
        // while loading.
        updateButton.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);

        setButtonEnabled(!loading);
    }

    public PublishSubject<Void> getUpdateTrigger() {
        return updateTrigger;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateButton.setOnClickListener(view -> {
            updateTrigger.onNext(null);
        });

        FragmentActivity fragmentActivity = getActivity();

        // get the viewmodel from the activity
        this.viewModel = new ViewModelProvider(fragmentActivity)
            .get(ParkViewModel.class);

        // Any park result or lookup error ends the loading state, whether it succeeded or not.
        viewModel.getParkResult().observe(getViewLifecycleOwner(), (result) -> {
            updateLoadingState(false);
        });

        viewModel.getLoadingOp().observe(getViewLifecycleOwner(), this::updateLoadingState);
        viewModel.getPurchasing().observe(getViewLifecycleOwner(), this::updateLoadingState);
        viewModel.getExtended().observe(getViewLifecycleOwner(), this::updateLoadingState);
        // The button's enabled state is set to the inverse of this value.
        viewModel.getPurchaseEnabledValue().observe(getViewLifecycleOwner(), (enabled) -> {
            setButtonEnabled(!enabled);
        });

        viewModel.getLookupResult().observe(getViewLifecycleOwner(), errorResponse -> {
            updateLoadingState(false);
        });

        viewModel.getRequireAuth().observe(getViewLifecycleOwner(), this::updateLoadingState);
        // A purchase error disables the button, and a payment result enables it only when the
        // payment succeeded.
        viewModel.getPurchaseError().observe(getViewLifecycleOwner(), error -> {
            setButtonEnabled(false);
        });
        viewModel.getPaymentResult().observe(getViewLifecycleOwner(), paymentResult -> {
            setButtonEnabled(paymentResult.isSuccess());
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tariff_footer, container, false);

        this.updateButton = view.findViewById(R.id.updateTariffsButton);
        this.progressBar = view.findViewById(R.id.bottomBarProgressBar);

        return view;
    }
}

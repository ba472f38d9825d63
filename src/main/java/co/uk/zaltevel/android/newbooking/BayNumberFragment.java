/*
 * Shows an editable bay number field and sends the number the user types to the ParkViewModel
 * shared by the host activity. A BayNumberTextWatcher checks each edit with the fragment's
 * BayNumberValidator and pushes an Integer, or null for invalid text, into an Observable. That
 * Observable is debounced before each value is passed to setDuration, and the field is then
 * disabled. The field is enabled again when a park result or a lookup result arrives. It is shown
 * or hidden by the canPark flag, and registration errors appear on the same layout. onCreateView
 * must bind the views before onActivityCreated, which uses them.
 */
package co.uk.zaltevel.android.newbooking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.utils.BayNumberValidator;
import co.uk.zaltevel.android.viewModels.ParkViewModel;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.concurrent.TimeUnit;

import api.model.response.BookingOptionsResponse;
import api.model.response.ErrorDetail;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BayNumberFragment extends Fragment {
    TextInputLayout bayNumberLayout;
    private TextInputEditText bayNumberEditText;
    /**
     * Read by BayNumberTextWatcher to decide whether an edit is a usable bay number.
     */
    BayNumberValidator tracker;
    private ParkViewModel viewModel;

    @Override // androidx.fragment.app.Fragment
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Scoped to the activity, so this fragment and the other booking fragments share one
        // ParkViewModel instance.
        ParkViewModel model = (ParkViewModel) new ViewModelProvider(getActivity()).get(ParkViewModel.class);
        this.viewModel = model;
        this.tracker = new BayNumberValidator();
        model.getCanPark().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                BayNumberFragment.this.handleViewState((Boolean) obj);
            }
        });
        // bay number edits are debounced before they reach the view model
        Observable.create(new Observable.OnSubscribe<Integer>() {
            // Runs when the chain below is subscribed and attaches the watcher then. subscribeOn
            // the main thread keeps this view call on the UI thread.
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                BayNumberFragment.this.bayNumberEditText.addTextChangedListener(new BayNumberTextWatcher(BayNumberFragment.this, subscriber));
            }
        }).debounce(1000L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            // Gets only the last value emitted after 1000 ms without edits. For example, typing 1,
            // 12 and 123 within a second delivers only 123. Invalid text arrives here as null and
            // is passed on in the same way. The field stays disabled until enableBayNumber or
            // enableBayNumberAfterTariff runs.
            @Override
            public void call(Integer num) {
                BayNumberFragment.this.viewModel.setDuration(num);
                BayNumberFragment.this.bayNumberEditText.setEnabled(false);
                BayNumberFragment.this.bayNumberLayout.setError((CharSequence) null);
            }
        });
        // Each registration value is shown as the error text of the bay number layout. Passing
        // null removes the error.
        this.viewModel.getRegistrationValue().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                BayNumberFragment.this.showRegistrationError((String) obj);
            }
        });
        // A park result or a lookup result both unlock the field. The value itself is not read.
        this.viewModel.getParkResult().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                BayNumberFragment.this.enableBayNumber((BookingOptionsResponse) obj);
            }
        });
        this.viewModel.getLookupResult().observe(getViewLifecycleOwner(), new Observer() {
            @Override // androidx.lifecycle.Observer
            public final void onChanged(Object obj) {
                BayNumberFragment.this.enableBayNumberAfterTariff((ErrorDetail) obj);
            }
        });
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bayNumberFragmentLayout = inflater.inflate(R.layout.fragment_bay_number, container, false);
        this.bayNumberLayout = (TextInputLayout) bayNumberFragmentLayout.findViewById(R.id.bayNumberLayout);
        this.bayNumberEditText = (TextInputEditText) bayNumberFragmentLayout.findViewById(R.id.bayNumberEditText);
        return bayNumberFragmentLayout;
    }

    /**
     * canAddBay must be non-null, because booleanValue on null throws a NullPointerException.
     */
    private void handleViewState(Boolean canAddBay) {
        // False hides the layout with GONE, so it also frees the space it took.
        this.bayNumberLayout.setVisibility(canAddBay.booleanValue() ? View.VISIBLE : View.GONE);
    }

    private void showRegistrationError(String error) {
        this.bayNumberLayout.setError(error);
    }

    /**
     * The view checks skip the call once the fragment's view is gone, for example when a result
     * arrives after the view was destroyed.
     */
    public void enableBayNumber(BookingOptionsResponse response) {
        if (getView() != null && this.bayNumberEditText != null) {
            this.bayNumberEditText.setEnabled(true);
        }
    }

    public void enableBayNumberAfterTariff(ErrorDetail response) {
        if (getView() != null && this.bayNumberEditText != null) {
            this.bayNumberEditText.setEnabled(true);
        }
    }
}

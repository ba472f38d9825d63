/*
 * Lists recent parking zones loaded from the server and forwards item actions to a view model
 * shared with the hosting activity. onCreateView must run first: it gets the view model and binds
 * the progress, no-results and list views that onActivityCreated uses. onActivityCreated builds
 * the adapter, routes each of its action streams to the view model and, when online, starts one
 * request whose result decides, through showResults, which of the three views is shown. The
 * request subscription is the only state kept across callbacks.
 */
package co.uk.zaltevel.android.chooseLocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.RecentZonesRequest;
import app.account.model.ParkingSession;
import api.model.response.ErrorDetail;

import co.uk.zaltevel.android.Locale;
import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.viewModels.ChooseLocationViewModel;

import co.uk.zaltevel.android.utils.ConnectionUtils;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecentLocationsFragment extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayout progressLayout;
    private LinearLayout noResultsLayout;
    private TextView noResultsTitle;
    private TextView noResultsBody;

    /**
     * Request in flight; kept so that a new start and onDestroyView can cancel it.
     */
    private Subscription subscription;
    private RecentLocationsAdapter adapter;
    private ChooseLocationViewModel viewModel;

    /**
     * Ends loading by hiding progress and showing either the list on success or the no-results
     * view. The texts are set in both cases: for example, showResults(false, null) shows the
     * default no-recent-locations body under the no-nearby title.
     */
    private void showResults(boolean success, String message) {
        progressLayout.setVisibility(View.GONE);
        noResultsLayout.setVisibility(success ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(success ? View.VISIBLE : View.GONE);
        noResultsTitle.setText(getString(R.string.no_nearby_locations_title));

        if (message != null) {
            noResultsBody.setText(message);
        } else {
            noResultsBody.setText(getString(R.string.no_recent_locations_message));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts empty; zones are added later through updateZones.
        adapter = new RecentLocationsAdapter(new ArrayList());

        // Each adapter stream maps to one view model call; the search and zone streams tag their
        // calls with the source "Recent".
        ChooseLocationSubjects locationSubjects = adapter.getZoneActions();
        locationSubjects.getClickSubject()
                .subscribe(locationDetails -> viewModel
                        .selectZoneWithDuration(locationDetails.getZone(), locationDetails.getSource(),
                                locationDetails.getDuration()));
        locationSubjects.getSearchSubject()
                .subscribe(zoneNumber -> viewModel.confirmZoneNumber(zoneNumber, "Recent"));
        // This stream emits a pair whose first and second parts become the two arguments of
        // confirmFavourite.
        locationSubjects.getErrorSubject().subscribe(parkingContainer ->
                viewModel.confirmFavourite(parkingContainer.first, parkingContainer.second));
        locationSubjects.getDirectionsSubject()
                .subscribe(zone -> viewModel.selectZone(zone));
        locationSubjects.getZoneSubject()
                .subscribe(zone -> viewModel.confirmZone(zone, "Recent"));

        recyclerView.setAdapter(adapter);

        // When offline, no request is made and the three views keep the visibility the layout gave
        // them.
        if (!ConnectionUtils.isConnected(getContext())) {
            return;
        }

        // Cancels an earlier request before starting another, so two results cannot race to set
        // the views.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // Only the progress view shows until a result or an error arrives.
        progressLayout.setVisibility(View.VISIBLE);
        noResultsLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // Asks the server for the 5 most recent zones in the app's country.
        int numberOfResults = 5;
        RecentZonesRequest recentZonesRequest =
                new RecentZonesRequest(getContext(), Locale.INSTANCE.getIsoCode(), numberOfResults);

        // The request runs on the io scheduler and its result is delivered on the main thread,
        // where views can be changed.
        subscription = recentZonesRequest.execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The result may arrive after the fragment has left its activity; in that case
                    // nothing is drawn, because getString and the views need an attached fragment.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (response.getSuccess()) {
                            // A successful response with a null or empty zone list is shown as no
                            // results with the default message.
                            if (response.getZones() != null && response.getZones().size() > 0) {
                                adapter.updateZones(response.getZones());
                                showResults(true, null);
                            } else {
                                showResults(false, null);
                            }
                        } else if (response.getErrors() != null && response.getErrors().size() > 0
                                && ((ErrorDetail) response.getErrors().get(0)).getErrorMessage().length() > 0) {
                            // The server's first error message is shown only when it is non-empty;
                            // otherwise the generic sorry text is used.
                            showResults(false, ((ErrorDetail) response.getErrors().get(0)).getErrorMessage());
                        } else {
                            showResults(false, getString(R.string.generic_sorry_error));
                        }
                    }
                }, throwable -> {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Connectivity is checked again at failure time to choose between the
                        // no-internet message and the generic one.
                        String message = !ConnectionUtils.isConnected(getContext()) ?
                                getString(R.string.internet_unavailable_error) :
                                getString(R.string.generic_sorry_error);
                        showResults(false, message);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to the activity, so this fragment shares it with anything else
        // in that activity that uses it.
        viewModel = new ViewModelProvider(requireActivity())
                .get(ChooseLocationViewModel.class);

        View view = inflater.inflate(R.layout.fragment_cl_recent, container, false);
        progressLayout = (LinearLayout) view.findViewById(R.id.progress_status);
        noResultsLayout = (LinearLayout) view.findViewById(R.id.no_results);
        noResultsTitle = (TextView) noResultsLayout.findViewById(R.id.no_results_title);
        noResultsBody = (TextView) noResultsLayout.findViewById(R.id.no_results_body);
        Button noResultsButton = (Button) noResultsLayout.findViewById(R.id.no_results_button);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_cl_recent_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the pending request so its callbacks do not run after the views are gone. A new
        // request is made when the views are created again.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}

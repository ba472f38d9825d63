/*
 * Shows the zone header for a booking: name with location, number, event notes, the operator's
 * cover image, and a prices link. The link opens ZoneTariffActivity with the zone and logs a
 * view_pricing event. The view model is shared at activity scope; onActivityCreated subscribes
 * showZone to the zone and hands the stoppable and zone-description values to LatePayObserver and
 * ParkingNoteObserver. A fragment argument can hide the location prompt.
 */
package co.uk.zaltevel.android.newbooking;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.model.ActionType;
import co.uk.zaltevel.android.ui.RoundedCornersTransform;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;
import co.uk.zaltevel.android.utils.analytics.EventTracker;
import co.uk.zaltevel.android.viewModels.ParkViewModel;
import co.uk.zaltevel.android.widgets.InformationMessageView;
import co.uk.zaltevel.android.zonetariffs.ZoneTariffActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.account.model.ImageInfo;
import app.account.model.ParkingZone;

public class ZoneDetailsFragment extends Fragment {

    private ImageView operatorImage;
    private ParkViewModel viewModel;
    private TextView pricesLink;
    private InformationMessageView locationPrompt;
    private AppPreferences firstTimeParkingManager;
    private EventTracker eventLogger;

    /**
     * The tariff screen receives the whole zone as the "zone" extra, and the pricing event is
     * logged after the activity is started.
     */
    public void openZoneTariff(ParkingZone zone, String zoneNum, View view) {
        ZoneTariffActivity.Companion context = ZoneTariffActivity.Companion;
        FragmentActivity activity = getActivity();
        // The Kotlin null check throws if the fragment is detached and getActivity returns null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(zone, "zone");
        Intent intent = new Intent(activity, ZoneTariffActivity.class);
        intent.putExtra("zone", zone);
        startActivity(intent);
        EventPropertiesBuilder properties = new EventPropertiesBuilder();
        properties.putString("Zone number", zoneNum);
        properties.putString("Operator ID", zone.getOperatorId());
        properties.putString("Flow type", "Old");
        properties.putString("First time parking", firstTimeParkingManager.hasNeverParked() ? "Yes" : "No");
        eventLogger.track("view_pricing", properties.getParams());
    }

    /**
     * The header is filled only when both name and number are present; if either is null, only the
     * stop-start check at the end runs.
     */
    public void showZone(ParkingZone zone) {
        String zoneName = zone.getZoneName();
        String zoneLocation = zone.getZoneLocation();
        String zoneNumber = zone.getZoneNumber();

        if (zoneName != null && zoneNumber != null) {
            if (zoneLocation != null) {
                // With a location, the name is shown through the name-and-location format string,
                // which receives both values.
                zoneName = getString(R.string.booking_name_and_location, zoneName, zoneLocation);
            }
            ((android.widget.TextView) getView().findViewById(R.id.ZoneName)).setText(zoneName);
            ((android.widget.TextView) getView().findViewById(R.id.ZoneNumber)).setText(zoneNumber);

            if (!TextUtils.isEmpty(zone.getZoneEventNotes())) {
                InformationMessageView tv = (InformationMessageView) getView().findViewById(R.id.event_day_info);
                // Event notes are HTML-escaped before display, so markup in them appears as
                // literal text.
                tv.setMessage(TextUtils.htmlEncode(zone.getZoneEventNotes()));
                tv.setVisibility(View.VISIBLE);
            }

            if (zone.getOperatorCoverImageUrls() != null && zone.getOperatorCoverImageUrls().size() > 0) {

                operatorImage.setVisibility(View.VISIBLE);
                // pick the narrowest image
                ImageInfo bestInfo = null;
                for (ImageInfo image : zone.getOperatorCoverImageUrls()) {
                    // The strict less-than keeps the first of equally narrow images; for widths
                    // 640, 320 and 320, the first 320 image is used.
                    if (bestInfo == null || image.getWidth() < bestInfo.getWidth()) {
                        bestInfo = image;
                    }
                }
                String url = null;
                if (bestInfo != null) {
                    url = bestInfo.getUrl();
                }
                // If the chosen image has no URL, no load is started.
                if (url != null) {
                    RequestCreator builder = Picasso.get()
                        .load(url);
                    // Picasso loads the image asynchronously, with rounded corners sized from the
                    // small card radius; the load has no callback.
                    builder.transform(new RoundedCornersTransform(getResources().getDimension(R.dimen.small_card_border_radius), 0));
                    builder.into(operatorImage, null);
                }
            }

            // The listener is replaced on each zone emission, so the link always opens the latest
            // zone.
            this.pricesLink.setOnClickListener((view -> {
                openZoneTariff(zone, zoneNumber, view);
            }));
        }

        // This event fires for operator "91" with the stop-start charge method, whether or not the
        // header was filled.
        if ("91".equals(zone.getOperatorId()) && ActionType.STOPSTART.getValue() == zone.getChargeMethod()) {
            CompositeEventTracker.getInstance(getContext()).track("windsor_start_stop", null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity fragmentActivity = getActivity();

        // get the viewmodel from the activity
        viewModel = new ViewModelProvider(fragmentActivity)
            .get(ParkViewModel.class);
        firstTimeParkingManager = new AppPreferences(getContext());
        eventLogger = CompositeEventTracker.getInstance(getContext());

        // The location prompt stays visible unless the "tag_hide_location_prompt" argument is
        // true.
        if (getArguments() != null && getArguments().getBoolean("tag_hide_location_prompt", false)) {
            locationPrompt.setVisibility(View.GONE);
        }

        viewModel.getZone().observe(getViewLifecycleOwner(), this::showZone);

        // Late-pay and parking-note handling go to separate observer classes that take this
        // fragment.
        viewModel.getStoppable().observe(getViewLifecycleOwner(), new LatePayObserver(this));
        viewModel.getZoneDescription().observe(getViewLifecycleOwner(), new ParkingNoteObserver(this));
    }

    /**
     * Only the image, prices link and prompt are bound here; showZone looks up the name, number
     * and notes views through getView each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_zone_details, container, false);
        operatorImage = view.findViewById(R.id.fragment_zone_operator_image);
        this.pricesLink = view.findViewById(R.id.PricesLink);
        this.locationPrompt = view.findViewById(R.id.location_code_prompt);

        return view;
    }
}

/*
 * Shows one EV charging station picked on the map in a bottom sheet. The caller sets the station,
 * the bottom sheet and the ULEZ flag before the fragment is shown. onCreateView then fills in the
 * name and network, the distance from the last saved location and the connector label. It also
 * adds optional ULEZ and directions buttons and a summary built from the first charge device's
 * details. After the first layout, the sheet's peek height is set from the peek view. Analytics
 * events are tracked when the activity is created and when the ULEZ button is used, and directions
 * pass an event name and properties to NavigationHelper.
 */
package co.uk.zaltevel.android.map;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.dialogs.UlezInfoDialog;
import co.uk.zaltevel.android.pojos.EvChargingStation;
import co.uk.zaltevel.android.utils.EvConnectorLabelBuilder;
import co.uk.zaltevel.android.utils.NavigationHelper;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import ev.charging.network.api.model.Address;
import ev.charging.network.api.model.ChargeDevice;
import ev.charging.network.api.model.ChargeDeviceLocation;

public class EvChargingFragment extends BaseMapInfoFragment {

    /**
     * Set through setBottomSheet; while it is null, the layout listener leaves the peek height
     * alone.
     */
    private BottomSheetBehavior bottomSheet;
    private EvChargingStation station;
    /**
     * Kept from onCreateView so that addInfoField can inflate rows; addInfoField is only called
     * during onCreateView, after this has been assigned.
     */
    private LayoutInflater inflater;

    /**
     * Read only while the view is being created, so it must be set before the fragment is shown.
     */
    private boolean showUlezButton;

    /**
     * Inflates one title-and-description row and appends it to the container, which in this class
     * is always the summary layout.
     */
    private void addInfoField(ViewGroup container, String title, String description) {
        View item = inflater.inflate(R.layout.item_ev_charging_field, container, false);

        TextView titleView = item.findViewById(R.id.title);
        titleView.setText(title);

        TextView descriptionView = item.findViewById(R.id.description);
        descriptionView.setText(description);

        container.addView(item);
    }

	/**
	 * Treats null and any string of three or fewer characters as empty, so "N/A" is hidden while
	 * "Free" is shown.
	 */
	private boolean hasText(String text) {
    	if( text != null ) {
    		return text.length() > 3;
		}
		return false;
	}

    /**
     * Opens the ULEZ information dialog and tracks the event with the charge device id. Nothing
     * happens when the activity is gone or finishing.
     */
    @SuppressWarnings("unused")
    public void onUlezClick(View view) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        UlezInfoDialog dialog = new UlezInfoDialog(activity, getString(R.string.ulez_location_within, ""));
        dialog.show();

        CompositeEventTracker tracker = CompositeEventTracker.getInstance(activity);
        EventPropertiesBuilder builder = new EventPropertiesBuilder();
        builder.putString("Selected from", "Map charge point");
        builder.putString("Charge point ID", station.getFirstChargeDevice().getChargeDeviceId());
        tracker.track("show_ulez_dialog", builder.getParams());
    }

    /**
     * Tracks the charge point selection once the host activity exists; nothing is tracked when no
     * station was set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || station == null) {
            return;
        }

        CompositeEventTracker tracker = CompositeEventTracker.getInstance(activity);
        EventPropertiesBuilder spec = new EventPropertiesBuilder();
        spec.putString("Charge point ID", station.getFirstChargeDevice().getChargeDeviceId());

        tracker.track("map_select_charge_point", spec.getParams());
    }

    /**
     * Starts the sheet collapsed with zero peek. The real peek height is set later by the layout
     * listener in onCreateView, once the peek view has been measured.
     */
    public void setBottomSheet(BottomSheetBehavior bottomSheet) {
        this.bottomSheet = bottomSheet;
        this.bottomSheet.setPeekHeight(0);
        this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void setShowUlezButton(boolean showUlezButton) {
        this.showUlezButton = showUlezButton;
    }

    public void setStation(EvChargingStation station) {
        this.station = station;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.map_bottomsheet_charging_station, container, false);

        // Without a station, the view is returned hidden and none of the fields below are filled.
        if (station == null) {
            view.setVisibility(View.GONE);
            return view;
        }

        TextView section = view.findViewById(R.id.title);
        section.setText(station.getName());

        section = view.findViewById(R.id.provider);
        section.setText(station.getNetwork());

        Context context = getContext();
        // Reads the last position that LocationUpdateListener saved as raw long bits. The 0.0
        // defaults make toLatLng return null, so the distance stays hidden until a location has
        // been stored.
        SharedPreferences prefs_send = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs_send.edit();
        long latitude = prefs_send.getLong("Latitude", Double.doubleToLongBits(0.0));
        long longitude = prefs_send.getLong("Longitude", Double.doubleToLongBits(0.0));
        LatLng currentPosition = toLatLng(Double.longBitsToDouble(latitude), Double.longBitsToDouble(longitude));

        LatLng zonePosition = station.getLatLng();
        if (currentPosition != null && zonePosition != null) {
            TextView distance = view.findViewById(R.id.distance);
            distance.setText(formatDistance(currentPosition, zonePosition));
            distance.setVisibility(View.VISIBLE);
        }

        EvConnectorLabelBuilder labelBuilder = new EvConnectorLabelBuilder();
        section = view.findViewById(R.id.connector_types);
        section.setText(labelBuilder.buildConnectorLabel(getContext(), station));

        if (showUlezButton) {
            View button = view.findViewById(R.id.ulez_button);
            button.setVisibility(View.VISIBLE);
            // The handler reads the station field at click time, so it uses whatever station this
            // fragment holds then.
            button.setOnClickListener(this::onUlezClick);
        }

        // Directions are offered only when the station has coordinates. The lambda captures
        // zonePosition and sends the charge point id along with the navigation event name.
        if (zonePosition != null) {
            Button button = view.findViewById(R.id.directions_button);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener((v) -> {
                NavigationHelper navigationHelper = new NavigationHelper();
                EventPropertiesBuilder properties = new EventPropertiesBuilder();
                properties.putString("Charge point ID", station.getFirstChargeDevice().getChargeDeviceId());
                navigationHelper.launchNavigationChooser(
                        getActivity(),
                        zonePosition.latitude, zonePosition.longitude,
                        "map_navigate_to_charge_point",
                        properties.getParams()
                );
            });
        }

        LinearLayout summary = view.findViewById(R.id.summary);
        // Only the first charge device supplies summary details, and its rows are added in a fixed
        // order: subscription, access, physical restrictions, location, location type, 24-hour
        // access.
        ChargeDevice charger = station.getFirstChargeDevice();

        if (hasText(charger.getSubscriptionDetails())) {
            addInfoField(summary, getString(R.string.ev_charging_subscription_details), charger.getSubscriptionDetails());
        }

        if (hasText(charger.getAccessRestrictionDetails())) {
            addInfoField(summary, getString(R.string.ev_charging_access_restrictions), charger.getAccessRestrictionDetails());
        }

        if (hasText(charger.getPhysicalRestrictionText())) {
            addInfoField(summary, getString(R.string.ev_charging_physical_restrictions), charger.getPhysicalRestrictionText());
        }

        // Joins the building name, street and long description with newlines and skips short or
        // missing parts; for example, "Town Hall" and "High St" give "Town Hall\nHigh St".
        final StringBuilder address = new StringBuilder();
        ChargeDeviceLocation eld = charger.getLocation();
        if (eld != null) {
            Address ep = eld.getAddress();
            if (ep != null) {
                if (hasText(ep.getBuildingName())) {
                    address.append(ep.getBuildingName());
                }
                if (hasText(ep.getStreet())) {
                    if (address.length() > 0) {
                        address.append('\n');
                    }
                    address.append(ep.getStreet());
                }
            }
            if (hasText(eld.getLocationLongDescription())) {
                if (address.length() > 0) {
                    address.append('\n');
                }
                address.append(eld.getLocationLongDescription());
            }

            // The location row is added only when at least one address part was kept.
            if (address.length() > 0) {
                addInfoField(summary, getString(R.string.ev_charging_location), address.toString());
            }
        }

		if (hasText(charger.getLocationType())) {
			addInfoField(summary, getString(R.string.ev_charging_location_type), charger.getLocationType());
		}

		// A null 24-hour flag counts as false, which avoids unboxing a null Boolean.
		if ((charger.getAccessible24Hours() != null) && charger.getAccessible24Hours()) {
			addInfoField(summary, getString(R.string.ev_charging_24hour), getString(R.string.ev_charging_24hour_available));
		}

		// The summary becomes visible only if at least one row was added; otherwise it keeps the
		// visibility set in the layout.
		if (summary.getChildCount() > 0) {
			summary.setVisibility(View.VISIBLE);
		}

		section = view.findViewById(R.id.disclaimer);
		// The disclaimer is a format string filled with the app name.
		String source = getString(R.string.ev_source_string, getString(R.string.app_name));
		section.setText(source);

		// Once laid out, use the peek view's height as the bottom sheet's peek height
		final View peek = view.findViewById(R.id.peek);
		if (peek != null) {
			peek.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							if (bottomSheet != null) {
								bottomSheet.setPeekHeight(peek.getHeight());
							}
							// Removing the listener after the first pass sets the peek height
							// once, instead of on every later layout.
							peek.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
			);
		}
		return view;
    }
}

/*
 * Shows a selected parking zone in a bottom sheet. The caller sets the zone, the bottom sheet and
 * the pin-selection and ULEZ flags before the fragment is shown. onCreateView fills in the title
 * and either a permit-only label or an availability status. It also adds the distance from the
 * last saved location, an optional ULEZ button, and the directions and park buttons. The park
 * button opens ZoneLoadingActivity for the zone only when a connection is available. Analytics
 * record the selection and the ULEZ dialog, and directions hand an event name to NavigationHelper.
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
import android.widget.ImageView;
import android.widget.TextView;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.ZoneLoadingActivity;
import co.uk.zaltevel.android.dialogs.UlezInfoDialog;
import co.uk.zaltevel.android.utils.NavigationHelper;
import co.uk.zaltevel.android.utils.UiUtils;
import co.uk.zaltevel.android.utils.ZoneUtils;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import app.account.model.BayOccupancy;
import app.account.model.ParkingZone;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.snackbar.Snackbar;

import co.uk.zaltevel.android.utils.ConnectionUtils;

public class ParkingZoneFragment extends BaseMapInfoFragment {

	private ParkingZone zone;
	private BottomSheetBehavior bottomSheet;

	/**
	 * True when the zone was picked from a map pin; the selection event then reports "Pin", and
	 * otherwise "KML".
	 */
	private boolean pinSelection;
	/**
	 * When false, neither the ULEZ analytics property nor the ULEZ button appears. When true,
	 * ZoneUtils decides the property's value and whether the button shows.
	 */
	private boolean ulezZone;

	/**
	 * Shows the ULEZ dialog and tracks it with the zone number; nothing happens when the activity
	 * is gone or finishing.
	 */
	@SuppressWarnings("unused")
	public void onUlezClick(View view) {
		Activity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		UlezInfoDialog dialog = new UlezInfoDialog(activity);
		dialog.show();

		CompositeEventTracker tracker = CompositeEventTracker.getInstance(activity);
		EventPropertiesBuilder builder = new EventPropertiesBuilder();
		builder.putString("Selected from", "Map zone");
		builder.putString("Zone number", zone.getZoneNumber());
		tracker.track("show_ulez_dialog", builder.getParams());
	}

	/**
	 * Tracks the zone selection with its number and selection type, plus a Yes or No ULEZ property
	 * only when ULEZ handling is on. Nothing is tracked when no zone was set.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Activity activity = getActivity();
		if (activity == null || activity.isFinishing() || zone == null) {
			return;
		}

		EventPropertiesBuilder spec = new EventPropertiesBuilder();
		spec.putString("Zone number", zone.getZoneNumber());
		if (ulezZone) {
			spec.putString("ULEZ zone", new ZoneUtils().isUlezZone(zone) ? "Yes" : "No");
		}
		spec.putString("Selection type", pinSelection ? "Pin" : "KML");

		CompositeEventTracker tracker = CompositeEventTracker.getInstance(activity);
		tracker.track("map_select_zone", spec.getParams());
	}

	/**
	 * Starts the sheet collapsed with zero peek until the layout listener below can measure the
	 * peek view.
	 */
	public void setBottomSheet(BottomSheetBehavior bottomSheet) {
		this.bottomSheet = bottomSheet;
		this.bottomSheet.setPeekHeight(0);
		this.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
	}

	public void setPinSelection(boolean pinSelection) {
		this.pinSelection = pinSelection;
	}

	public void setUlezZone(boolean ulezZone) {
		this.ulezZone = ulezZone;
	}

	public void setZone(ParkingZone zone) {
		this.zone = zone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_bottomsheet_parking_zone, container, false);
		// Without a zone, the view is returned hidden and unfilled.
		if (zone == null) {
			view.setVisibility(View.GONE);
			return view;
		}
		TextView section;

		section = view.findViewById(R.id.title);
		section.setText(getString(R.string.zone_title_format, zone.getZoneName(), zone.getZoneNumber()));
		// Permit-only zones show that label in place of any availability information.
		if (zone.isPermitOnly()) {
			section = view.findViewById(R.id.permit_only);
			section.setVisibility(View.VISIBLE);
		} else {
			BayOccupancy availability = zone.getAvailability();

			// The availability row appears only when the zone carries occupancy data.
			if (availability != null) {
				int colourCode = availability.getColourCode();
				TextView status = view.findViewById(R.id.availability_status_label);
				ImageView icon = view.findViewById(R.id.availability_status_image);

				// Codes 0 to 3 map to unknown, busy, moderate and quiet, with an empty label for
				// unknown. Any other code keeps the layout's default label and icon but still
				// shows the row.
				switch (colourCode) {
					case 0:
						status.setText("");
						icon.setImageResource(R.drawable.ic_unknown);
						break;
					case 1:
						status.setText(R.string.zone_availability_busy);
						icon.setImageResource(R.drawable.ic_busy);
						break;
					case 2:
						status.setText(R.string.zone_availability_moderate);
						icon.setImageResource(R.drawable.ic_moderate);
						break;
					case 3:
						status.setText(R.string.zone_availability_quiet);
						icon.setImageResource(R.drawable.ic_quiet);
						break;
				}
				view.findViewById(R.id.availability_layout).setVisibility(View.VISIBLE);
			}
		}

		Context context = getContext();
		SharedPreferences prefs_send = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs_send.edit();
		// Reads the position that LocationUpdateListener saved as raw long bits. The 0.0 defaults
		// make toLatLng return null, hiding the distance until a location has been stored.
		long latitude = prefs_send.getLong("Latitude", Double.doubleToLongBits(0.0));
		long longitude = prefs_send.getLong("Longitude", Double.doubleToLongBits(0.0));
		LatLng currentPosition = toLatLng(Double.longBitsToDouble(latitude), Double.longBitsToDouble(longitude));

		// A zone with null or 0,0 coordinates also leaves the distance hidden.
		LatLng zonePosition = toLatLng(zone.getLatitude(), zone.getLongitude());
		if (currentPosition != null && zonePosition != null) {
			TextView distance = view.findViewById(R.id.distance);
			distance.setText(formatDistance(currentPosition, zonePosition));
			distance.setVisibility(View.VISIBLE);
		}

		// Both checks must pass. For example, ULEZ handling turned on for a zone that ZoneUtils
		// does not report as ULEZ shows no button.
		if (ulezZone && new ZoneUtils().isUlezZone(zone)) {
			View button = view.findViewById(R.id.ulez_button);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(this::onUlezClick);
		}

		((Button) view.findViewById(R.id.directions_button)).setOnClickListener((v) -> {
			// Directions are always wired here, using the zone's own coordinates and sending its
			// number as the event property.
			NavigationHelper navigationHelper = new NavigationHelper();
			EventPropertiesBuilder properties = new EventPropertiesBuilder();
			properties.putString("Zone number", zone.getZoneNumber());
			navigationHelper.launchNavigationChooser(
					getActivity(),
					zone.getLatitude(), zone.getLongitude(),
					"map_navigate_to_zone",
					properties.getParams()
			);
		});

		((Button) view.findViewById(R.id.park_button)).setOnClickListener((v) -> {
			// When there is no connection, a snackbar anchored above the peek view explains why
			// nothing happens.
			if (!ConnectionUtils.isConnected(getContext())) {
				View lv = getView();
				UiUtils.showSnackbar(lv.getRootView(), getString(R.string.internet_unavailable_error), Snackbar.LENGTH_LONG,
						lv.findViewById(R.id.peek));
			}
			Activity activity = getActivity();
			// The same connection check also blocks starting the loading activity, so a false result
			// only shows the snackbar.
			if (activity == null || activity.isFinishing() || !ConnectionUtils.isConnected(getContext())) {
				return;
			}
			// The zone id travels in the intent, so the loading activity works on the zone that
			// was tapped.
			startActivity(ZoneLoadingActivity.createIntent(activity, zone.getZoneId()));
		});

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
							// The listener removes itself after the first layout, so the peek
							// height is set once rather than on every layout pass.
							peek.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
			);
		}
		return view;
	}
}

/*
 * Provides base map bottom-sheet fragments with two helpers: one formats the great-circle distance
 * between two points as a localized string, and one turns nullable coordinates into a LatLng.
 */
package co.uk.zaltevel.android.map;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.DistanceUnit;

import com.google.android.gms.maps.model.LatLng;

import com.google.maps.android.SphericalUtil;

import java.text.DecimalFormat;

public abstract class BaseMapInfoFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * SphericalUtil gives metres, which are divided down to kilometres and then converted to miles
	 * because the unit is fixed at MILE. The "#.##" pattern keeps at most two decimals, so 3.456
	 * becomes "3.46" and 2.0 becomes "2".
	 */
	protected String formatDistance(LatLng start, LatLng end) {
		double distance = SphericalUtil.computeDistanceBetween(start, end) / 1000;

		DecimalFormat df = new DecimalFormat("#.##");
		DistanceUnit unit = DistanceUnit.MILE;
		if (unit == DistanceUnit.MILE) {
			distance = unit.fromKm(distance);
		}
		return String.format(getString(R.string.map_infoview_distance), df.format(distance), getString(unit.getResId()));
	}

	/**
	 * Returns null when either value is null or both are exactly zero, so the 0.0 default read
	 * back from preferences counts as no position.
	 */
	protected LatLng toLatLng(Double lat, Double lng) {
		if (lat != null && lng != null && !(lat == 0d && lng == 0d)) {
			return new LatLng(lat, lng);
		}
		return null;
	}
}

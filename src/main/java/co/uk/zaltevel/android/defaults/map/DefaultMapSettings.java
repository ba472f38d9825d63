/*
 * Supplies fixed map defaults: a starting coordinate of 54.5, -3.5 and a count of 44.
 */
package co.uk.zaltevel.android.defaults.map;

import com.google.android.gms.maps.model.LatLng;

public class DefaultMapSettings {
	public LatLng getDefaultLocation() {
		return new LatLng(54.5d, -3.5d);
	}

	public Integer getDefaultCount() {
		return 44;
	}
}

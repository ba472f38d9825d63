/*
 * Holds mutable map search parameters, built by chaining setters that each return the same object.
 * The search type is fixed at construction. enabled starts true, limit and radius start at 0, and
 * the centre, zoom and place name stay null until set.
 */
package co.uk.zaltevel.android.map;

import co.uk.zaltevel.android.model.DistanceUnit;

import com.google.android.gms.maps.model.LatLng;

public class MapSearchOptions {
	public final SearchType searchType;

	private boolean enabled;
	private int limit;
	private int radiusMiles;
	private String placeName;
	private LatLng center;
	/**
	 * Boxed, so an unset zoom stays null, unlike the primitive fields.
	 */
	private Float zoom;
	private boolean includeAll;

	public MapSearchOptions(SearchType searchType) {
		this.searchType = searchType;
		this.enabled = true;
	}

	public LatLng getCenter() {
		return center;
	}

	public Float getZoom() {
		return zoom;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public int getLimit() {
		return limit;
	}

	public String getPlaceName() {
		return placeName;
	}

	/**
	 * The radius is stored in whole miles and converted through DistanceUnit.KM.fromMiles, then
	 * narrowed to float. MapBoundsCalculator halves this value to size its bounds box.
	 */
	public float getRadiusKm() {
		return (float) DistanceUnit.KM.fromMiles(radiusMiles);
	}

	public int getRadiusMiles() {
		return radiusMiles;
	}

	public MapSearchOptions setCenter(LatLng center) {
		this.center = center;
		return this;
	}

	public MapSearchOptions setZoom(float zoom) {
		this.zoom = zoom;
		return this;
	}

	public MapSearchOptions setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public MapSearchOptions setLimit(int limit) {
		this.limit = limit;
		return this;
	}

	public MapSearchOptions setPlaceName(String placeName) {
		this.placeName = placeName;
		return this;
	}

	public MapSearchOptions setRadiusMiles(int radiusMiles) {
		this.radiusMiles = radiusMiles;
		return this;
	}

	public MapSearchOptions setIncludeAll(boolean includeAll) {
		this.includeAll = includeAll;
		return this;
	}

	public boolean isIncludeAll() {
		return this.includeAll;
	}
}

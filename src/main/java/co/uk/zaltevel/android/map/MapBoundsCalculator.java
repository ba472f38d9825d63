/*
 * Keeps the zone and charging-station results of a search and derives camera bounds from them. The
 * list setters copy the given list into an owned list and call recalculateBounds. For coordinate
 * searches, that method includes each zone position and then, unless skipped, a four-point box
 * around a centre at half the search radius. Charging stations add no points. Getters return the
 * live internal lists and the last computed bounds, which stay null until some recalculation
 * includes a point.
 */
package co.uk.zaltevel.android.map;

import co.uk.zaltevel.android.pojos.EvChargingStation;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import app.account.model.ParkingZone;

public class MapBoundsCalculator {
	private MapSearchOptions options;

	private ArrayList<ParkingZone> zones;
	private ArrayList<EvChargingStation> chargingStations;
	private LatLngBounds bounds;

	private void recalculateBounds() {
		int zoneCount = zones.size();

		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		int pointCount = 0;
		boolean shouldIncludeCenter = true;

		if (options.searchType == SearchType.LAT_LNG && zoneCount > 0) {
			for (ParkingZone zone : zones) {
				builder.include(new LatLng(zone.getLatitude(), zone.getLongitude()));
				pointCount++;
			}
			// For example, with a limit of 10, nine or more zones skip the centre box so the
			// bounds fit the zones alone; a limit of 0 never skips it.
			if ((zoneCount >= (options.getLimit() - 1)) && (options.getLimit() > 0)) {
				shouldIncludeCenter = false;
			}
		}

		if (shouldIncludeCenter) {
			LatLng center = options.getCenter();
			// For zone-number searches, or when no centre was given, the first zone's position is
			// used as the centre.
			if (zoneCount > 0
					&& ((options.searchType == SearchType.ZONE_NUMBER) || (center == null))) {
				ParkingZone zone = zones.get(0);
				center = new LatLng(zone.getLatitude(), zone.getLongitude());
			}
			if (center != null) {
				// Half the radius is used, in metres. For example, a 4 km radius offsets each
				// point by 2000 metres.
				double distance = ((float) options.getRadiusKm()) * 0.5f * 1000.0;

				// Offset the centre by the distance towards north, east, south and west
				for (int i = 0; i <= 270; i += 90) {
					// Uses the destination-point formula on a sphere of mean Earth radius 6371009
					// m; a heading of 0 is north, 90 east, 180 south and 270 west.
					double angularDistance = distance / 6371009.0;
					double heading = Math.toRadians(i);

					double lat1 = Math.toRadians(center.latitude);
					double lon1 = Math.toRadians(center.longitude);

					double cosDistance = Math.cos(angularDistance);
					double sinDistance = Math.sin(angularDistance);
					double sinLat = Math.sin(lat1);
					double sinDistanceCosLat = sinDistance * Math.cos(lat1);
					double sinLat2 = Math.cos(heading) * sinDistanceCosLat + cosDistance * sinLat;
					double dLon = Math.atan2(Math.sin(heading) * sinDistanceCosLat, cosDistance - sinLat * sinLat2);

					builder.include(new LatLng(Math.toDegrees(Math.asin(sinLat2)), Math.toDegrees(lon1 + dLon)));
					pointCount++;
				}
			}
		}

		// When nothing was included, the previous bounds are kept, because build() on an empty
		// builder throws.
		if (pointCount > 0) {
			bounds = builder.build();
		}
	}

	public MapBoundsCalculator(MapSearchOptions options) {
		this.options = options;
		this.zones = new ArrayList<>();
		this.chargingStations = new ArrayList<>();
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public MapSearchOptions getOptions() {
		return options;
	}

	public ArrayList<EvChargingStation> getChargingStations() {
		return chargingStations;
	}

	public SearchType getSearchType() {
		return options.searchType;
	}

	public ArrayList<ParkingZone> getZones() {
		return zones;
	}

	public void setChargingStations(ArrayList<EvChargingStation> chargingStations) {
		this.chargingStations.clear();
		this.chargingStations.addAll(chargingStations);

		recalculateBounds();
	}

	public void clearChargingStations() {
		this.chargingStations.clear();
		recalculateBounds();
	}

	/**
	 * A null list is ignored and leaves both the zones and the bounds untouched.
	 */
	public void setZones(ArrayList<ParkingZone> zones) {
		if (zones != null) {
			this.zones.clear();
			this.zones.addAll(zones);

			recalculateBounds();
		}
	}
}

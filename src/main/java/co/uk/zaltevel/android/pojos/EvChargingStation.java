package co.uk.zaltevel.android.pojos;

import com.google.android.gms.maps.model.LatLng;

import ev.charging.network.api.model.ChargeDevice;
import ev.charging.network.api.model.ChargeDeviceLocation;
import ev.charging.network.api.model.Connector;

import java.util.ArrayList;

/**
 * Groups charge devices into one station. The first device fixes the station's position, name and
 * network.
 */
public class EvChargingStation {
    private static final String STATUS_PLANNED = "Planned";
    private static final String STATUS_OUT_OF_SERVICE = "Out of service";

    private ArrayList<ChargeDevice> chargeDevices;
    private LatLng latLng;

    /**
     * Constructs a new instance of {@link EvChargingStation} with the provided first charge device.
     *
     * @param firstChargeDevice first charge device to represent this charging station.
     */
    public EvChargingStation(ChargeDevice firstChargeDevice) {
        this.chargeDevices = new ArrayList<ChargeDevice>();
        this.chargeDevices.add(firstChargeDevice);
        ChargeDeviceLocation location = firstChargeDevice.getLocation();
        // latLng stays null when the first device has no full location, and doesThisBelong then
        // rejects every device.
        if (location != null && location.getLatitude() != null && location.getLongitude() != null) {
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Adds the provided charge device to the list of charge devices kept if no charge device
     * with the same ID has been added yet.
     *
     * @param chargeDevice the charge device to be added.
     * @return {@code true} if the charge device was added, {@code false} otherwise.
     */
    public boolean add(ChargeDevice chargeDevice) {
        for(ChargeDevice addedChargeDevice : chargeDevices) {
            // equals is called on the new device's ID, so that ID must not be null. A device whose
            // ID is already present is not added again.
            if (chargeDevice.getChargeDeviceId().equals(addedChargeDevice.getChargeDeviceId())) {
                return false;
            }
        }

        chargeDevices.add(chargeDevice);
        return true;
    }

    /**
     * Does this charging device belong to this station. Determined by whether it is positioned
     * less than 10 metres from this station and whether it has an ID.
     *
     * @param chargeDevice new charge device candidate to be in this charging station.
     * @return {@code true} if it does belong, {@code false} otherwise.
     */
    public boolean doesThisBelong(ChargeDevice chargeDevice) {
        ChargeDeviceLocation location = chargeDevice.getLocation();
        if (location != null && latLng != null
                && location.getLatitude() != null && location.getLongitude() != null) {
            double lat1 = location.getLatitude();
            double lng1 = location.getLongitude();
            // Wrap the longitude into [-180, 180)
            if (lng1 < -180.0D || !(lng1 < 180.0D)) {
                // Example: 190 becomes ((10 % 360) + 360) % 360 - 180 = -170, and 180 becomes
                // -180.
                lng1 = ((lng1 - 180.0D) % 360.0D + 360.0D) % 360.0D - 180.0D;
            }
            // Latitude is clamped, so 95 is treated as 90.
            lat1 = Math.max(-90.0D, Math.min(90.0D, lat1));
            double radLat1 = Math.toRadians(lat1);
            double radLon1 = Math.toRadians(lng1);
            double radLat2 = Math.toRadians(latLng.latitude);
            double deltaLonRad = radLon1 - Math.toRadians(latLng.longitude);
            double sinHalfDeltaLat = Math.sin((radLat1 - radLat2) * 0.5D);
            double sinHalfDeltaLon = Math.sin(deltaLonRad * 0.5D);
            double cosLat1Term = Math.cos(radLat1) * (sinHalfDeltaLon * sinHalfDeltaLon);
            // Haversine distance in metres on a sphere with the Earth's mean radius
            double distance = Math.asin(Math.sqrt(Math.cos(radLat2) * cosLat1Term
                    + sinHalfDeltaLat * sinHalfDeltaLat)) * 2.0D * 6371009.0D;
            // Example: 0.0001 degrees of latitude is about 6371009 × 1.745e-6 ≈ 11.1 m, so such
            // devices are not grouped. A device without an ID never belongs, even at the same
            // spot.
            if (Math.abs(distance) < 10.0D
                    && chargeDevice.getChargeDeviceId() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the connectors of the charging station represented by this object. Does not include
     * the connectors which have "Planned" status. It will include connectors with other states.
     *
     * @return connectors accessible through the charging station represented by this object.
     */
    public ArrayList<Connector> getConnectors() {
        ArrayList<Connector> connectors = new ArrayList<Connector>();

        for (ChargeDevice chargeDevice : chargeDevices) {
            for (Connector connector : chargeDevice.getConnectors()) {
                // Only "Planned" is left out. "Out of service" connectors and those with a null
                // status are kept.
                if (!STATUS_PLANNED.equals(connector.getStatus())) {
                    connectors.add(connector);
                }
            }
        }

        return connectors;
    }

    public ChargeDevice getFirstChargeDevice() {
        // Never empty: the constructor always adds the first device, so index 0 exists.
        return chargeDevices.get(0);
    }

    /**
     * Gets the location of the charging station represented by this object.
     *
     * @return the location of the charging station represented by this object.
     */
    public LatLng getLatLng() {
        return latLng;
    }

    /**
     * Gets the name of the charging station represented by this object.
     * Defined to be the same as the name of the first charge device found.
     *
     * @return the name of the charging station represented by this object.
     */
    public String getName() {
        return chargeDevices.get(0).getName();
    }

    /**
     * Gets the network of the charging station represented by this object.
     * Defined to be the same as the network of the first charge device found.
     *
     * @return the network of the charging station represented by this object.
     */
    public String getNetwork() {
        return chargeDevices.get(0).getNetwork();
    }
}

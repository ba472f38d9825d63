/*
 * Holds the point, radius, count and optional connector type of a charge-devices query and, on
 * execute(), sends them through the EvService that EvClient shares. Retrofit sends nothing until
 * the returned Observable is subscribed.
 */
package evcharging.api.client.requests.stations;

import android.content.Context;

import evcharging.api.client.EvClient;
import evcharging.api.client.models.stations.ChargingStationsResponse;
import evcharging.api.client.requests.EvRequest;

import rx.Observable;

/**
 * Charge devices within distanceMiles of a point, optionally only those with one connector type.
 */
public class ChargingStationsRequest extends EvRequest<ChargingStationsResponse> {
    private final double latitude;
    private final double longitude;
    private final int limit;
    private final Integer distanceMiles;
    private final Integer connectorTypeId;

    /**
     * Leaves connectorTypeId null, so the query carries no connector filter.
     */
    public ChargingStationsRequest(Context context, double latitude, double longitude, int limit, Integer distanceMiles) {
        this(context, latitude, longitude, limit, distanceMiles, null);
    }

    public ChargingStationsRequest(Context context, double latitude, double longitude, int limit, Integer distanceMiles, Integer connectorTypeId) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.limit = limit;
        this.distanceMiles = distanceMiles;
        this.connectorTypeId = connectorTypeId;
    }

    /**
     * A limit of 0 asks for the server's default number of devices.
     */
    @Override
    public Observable<ChargingStationsResponse> execute() {
        // Example: limit 0 or -5 becomes null and is dropped from the query, while limit 20 is
        // sent as 20. A null distanceMiles is likewise dropped by Retrofit.
        return EvClient.service().getChargeDevices(latitude, longitude, distanceMiles,
                limit > 0 ? limit : null, connectorTypeId);
    }
}

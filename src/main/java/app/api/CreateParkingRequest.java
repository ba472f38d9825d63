/*
 * Fetches zones near a position. The fields hold the vehicle, zone, count, coordinates, radius and
 * limit, and create forwards all of them, plus the includeInactive flag and the current access
 * token, to ParkingApi.getZones. The eight-argument constructor leaves includeInactive at its
 * false default; the nine-argument one sets it.
 */
package app.api;

import android.content.Context;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.ApiSessionServiceBase;
import api.model.response.ZonesResponse;
import app.parking.client.data.remote.api.ParkingApi;

import rx.Observable;

// Request class to get the parking locations close to the currently selected position
public class CreateParkingRequest extends ApiSessionServiceBase<ZonesResponse> {
    /**
     * Both constructors set vehicleId and count from their arguments.
     */
    private String vehicleId;

    private String zone;

    /**
     * Boxed types let count, the coordinates, radius and limit be null; they are passed on
     * unchanged.
     */
    private Integer count;

    private Double latitude;

    private Double longitude;

    private Integer radius;

    private Integer limit;

    /**
     * Stays false unless the nine-argument constructor is used. For example, new
     * CreateParkingRequest(ctx, v, z, 5, 51.5, -0.1, 500, 10) sends includeInactive=false.
     */
    private boolean includeInactive = false;

    public CreateParkingRequest(Context context, String vehicleId, String zone, Integer count, Double latitude, Double longitude, Integer radius, Integer limit) {
        super(context);
        this.vehicleId = vehicleId;
        this.zone = zone;
        this.count = count;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.limit = limit;
    }

    @Override
    protected Observable create(Context context, Object api) {
        return ((ParkingApi) api).getZones(SessionManager.getInstance(context).getAccessToken(), vehicleId, zone, count, latitude, longitude, radius, limit, includeInactive);
    }

    public CreateParkingRequest(Context context, String vehicleId, String zone, Integer count, Double latitude, Double longitude, Integer radius, Integer limit, boolean includeInactive) {
        super(context);
        this.vehicleId = vehicleId;
        this.zone = zone;
        this.count = count;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.limit = limit;
        this.includeInactive = includeInactive;
    }
}

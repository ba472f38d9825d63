/*
 * OkHttp authenticator that receives its ParkingApi after construction through setApi.
 */
package app.auth;

import app.parking.client.data.remote.api.ParkingApi;

import okhttp3.Authenticator;

public abstract class TokenAuthenticator implements Authenticator {
    public abstract void setApi(ParkingApi zalteVelApi);
}

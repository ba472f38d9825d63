/*
 * Maps the PageLoader token to a getOnlineTerms call, passing the owning TokenRequest's token
 * field, read at call time, as the second argument.
 */
package app.api.manager.request;

import app.parking.client.data.remote.api.ParkingApi;

import rx.functions.Func1;

class TokenMapper implements Func1 {

    final TokenRequest owner;
    final ParkingApi api;

    TokenMapper(TokenRequest owner, ParkingApi api) {
        this.owner = owner;
        this.api = api;
    }

    @Override
    public Object call(Object o) {
        String token = (String) o;
        return api.getOnlineTerms(token, owner.token);
    }
}

/*
 * Wraps a SessionManager in a SessionTaskBase typed for FavouritesResponse, adding no fields or
 * overrides of its own.
 */
package app.api;

import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager;

import app.api.manager.SessionTaskBase;
import api.model.response.FavouritesResponse;

public class ManagerRequest extends SessionTaskBase<FavouritesResponse> {

    public ManagerRequest(SessionManager manager) {
        super(manager);
    }
}

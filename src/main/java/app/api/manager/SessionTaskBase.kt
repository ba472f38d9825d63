package app.api.manager

import app.parking.rest.client.api.core.ApiService
import app.parking.rest.client.api.core.session.provider.ServiceProvider
import app.session.provider.Supplier
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager

/**
 * Each instance caches one favourites request, built from the session manager passed in at
 * construction.
 */
open abstract class SessionTaskBase(sessionManager: SessionManager) {
    private val sessionManager = sessionManager
    private var observable: r.f<*>? = null
    private val sessionHelper: Supplier<*> = ServiceProvider.getInstance(sessionManager)

    // Created on first access and reused afterwards
    fun getApiObservable(): r.f<*>? {
        if (observable == null) {
            // The session token is read only once, so a later token change does not reach the
            // cached request.
            observable = (sessionHelper.value as ApiService).getFavourites(sessionManager.sessionToken)
        }
        return observable
    }
}

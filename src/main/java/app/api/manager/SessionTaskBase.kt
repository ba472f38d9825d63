/*
 * Caches an Observable from getFavourites, using the ApiService supplied by RingoProvider and the
 * SessionManager's session token.
 */
package app.api.manager

import app.parking.client.data.remote.api.ParkingApi as ApiService
import app.session.provider.RingoProvider
import app.session.provider.Supplier
import uk.co.ellazo.zaltevel.rest.core.manager.SessionManager
import rx.Observable

open abstract class SessionTaskBase<T>(sessionManager: SessionManager) {
    private val sessionManager = sessionManager
    private var observable: Observable<T>? = null
    private val sessionHelper: Supplier<*> = RingoProvider.getInstance(sessionManager)

    // Created on first access and reused afterwards
    fun toObservable(): Observable<T> {
        // Because the Observable is cached, the session token is read only on the first call; a
        // later token change is not picked up by this instance.
        if (observable == null) {
            observable = (sessionHelper.value as ApiService).getFavourites(sessionManager.sessionToken) as Observable<T>
        }
        return observable!!
    }

    fun getObservable(): Observable<T> = toObservable()
}

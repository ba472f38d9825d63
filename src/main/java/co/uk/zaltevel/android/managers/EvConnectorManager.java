/*
 * Supplies EV connector types and the user's connector filter. loadConnectorTypes emits a list
 * cached as JSON in preferences, or else fetches one on the io scheduler. The fetched list reaches
 * onConnectorTypesLoaded on the main thread, which caches and emits it. The filter string is
 * persisted separately, and the remote config flag show_ev_charging gates both EV charging and the
 * filter.
 */
package co.uk.zaltevel.android.managers;

import android.content.Context;

import co.uk.zaltevel.android.remoteConfig.RemoteConfig;

import com.google.gson.Gson;

import ev.api.request.ConnectorTypesRequest;
import ev.model.entity.ConnectorType;
import ev.model.response.ConnectorTypesResponse;
import evcharging.api.client.utils.RxErrors;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class EvConnectorManager {
    private final Context context;
    private AppPreferences prefs;
    private RemoteConfig remoteConfig;

    /**
     * A PublishSubject keeps no past values, so subscribers must subscribe before calling
     * loadConnectorTypes. A cached list is emitted synchronously within that call.
     */
    public PublishSubject<ArrayList<ConnectorType>> connectorTypes;

    public EvConnectorManager(Context context, AppPreferences appPreferences, RemoteConfig remoteConfig) {
        new ArrayList<>();
        this.connectorTypes = PublishSubject.create();
        this.context = context;
        this.remoteConfig = remoteConfig;
        this.prefs = appPreferences;
    }

    // Emits the cached connector types, or fetches them when nothing is cached
    public void loadConnectorTypes() {
        String cachedJson = this.prefs.preferences.getString("EvConnectorTypes", null);
        ArrayList<ConnectorType> cachedTypes = (ArrayList) new Gson().fromJson(cachedJson, new EvConnectorTypeToken(this).getType());
        // A missing key gives a null string, which Gson turns into null, and a stored empty array
        // also triggers a fetch. A failed fetch goes to the shared error handler and emits
        // nothing.
        if (cachedTypes == null || cachedTypes.size() <= 0) {
            new ConnectorTypesRequest(this.context).load().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onConnectorTypesLoaded, RxErrors.errorHandler());
            return;
        }
        this.connectorTypes.onNext(cachedTypes);
    }

    public String getConnectorTypeFilter() {
        return this.prefs.preferences.getString("ConnectorTypeFilter", null);
    }

    public boolean shouldShowConnectorFilter() {
        // True only when the flag is on and some filter string has been saved.
        return this.remoteConfig.getBoolean("show_ev_charging") && getConnectorTypeFilter() != null;
    }

    public boolean isEvChargingEnabled() {
        return this.remoteConfig.getBoolean("show_ev_charging");
    }

    public void onConnectorTypesLoaded(ConnectorTypesResponse response) {
        ArrayList<ConnectorType> loadedTypes = response.getConnectorTypes();
        this.prefs.editor.putString("EvConnectorTypes", new Gson().toJson(loadedTypes)).commit();
        this.connectorTypes.onNext(response.getConnectorTypes());
    }

    public void setConnectorTypeFilter(String filter) {
        this.prefs.editor.putString("ConnectorTypeFilter", filter).commit();
    }
}

/*
 * Captures the generic type ArrayList<ConnectorType> so Gson builds ConnectorType elements when
 * reading the cached JSON.
 */
package co.uk.zaltevel.android.managers;

import com.google.gson.reflect.TypeToken;

import ev.model.entity.ConnectorType;

import java.util.ArrayList;

class EvConnectorTypeToken extends TypeToken<ArrayList<ConnectorType>> {
    EvConnectorTypeToken(EvConnectorManager evConnectorManager) {
    }
}

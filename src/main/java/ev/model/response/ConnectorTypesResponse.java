package ev.model.response;

import com.google.gson.annotations.SerializedName;

import ev.model.entity.ConnectorType;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The registry sends the connector types keyed by their id.
 */
public class ConnectorTypesResponse {
    @SerializedName("ConnectorType")
    private LinkedHashMap<String, ConnectorType> connectorTypes;

    /**
     * In the order the server sent them; empty when none came.
     */
    public ArrayList<ConnectorType> getConnectorTypes() {
        return connectorTypes != null ? new ArrayList<>(connectorTypes.values()) : new ArrayList<>();
    }
}

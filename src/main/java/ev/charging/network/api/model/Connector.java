package ev.charging.network.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One socket of a charge device. ConnectorType is the registry's type name, e.g. "Type 2 Mennekes".
 */
public class Connector {
    @SerializedName("ConnectorType")
    private String connectorType;
    @SerializedName("PowerKw")
    private String powerKw;
    @SerializedName("Format")
    private String format;
    @SerializedName("Status")
    private String status;

    public String getConnectorType() {
        return connectorType;
    }

    public String getPowerKw() {
        return powerKw;
    }

    public String getFormat() {
        return format;
    }

    public String getStatus() {
        return status;
    }
}

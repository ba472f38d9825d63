/*
 * Gson fills the private fields from the registry's capitalised JSON keys, and the getters expose
 * them read-only. A key that is absent leaves its field null, including the Boolean
 * accessible24Hours, so null there means not stated. Only getConnectors replaces null, with an
 * empty list.
 */
package ev.charging.network.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One charge device of the charge-point registry.
 */
public class ChargeDevice {
    @SerializedName("ChargeDeviceId")
    private String chargeDeviceId;
    @SerializedName("Name")
    private String name;
    @SerializedName("Network")
    private String network;
    @SerializedName("Location")
    private ChargeDeviceLocation location;
    /**
     * Stays null when the JSON has no Connectors key; read it through getConnectors.
     */
    @SerializedName("Connectors")
    private ArrayList<Connector> connectors;
    @SerializedName("AccessRestrictionDetails")
    private String accessRestrictionDetails;
    /**
     * Boxed, so a missing value stays null rather than false; unboxing it straight into a boolean
     * throws when it is null.
     */
    @SerializedName("Accessible24Hours")
    private Boolean accessible24Hours;
    @SerializedName("LocationType")
    private String locationType;
    @SerializedName("PhysicalRestrictionText")
    private String physicalRestrictionText;
    @SerializedName("SubscriptionDetails")
    private String subscriptionDetails;

    public String getChargeDeviceId() {
        return chargeDeviceId;
    }

    public String getName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }

    public ChargeDeviceLocation getLocation() {
        return location;
    }

    /**
     * Never null: a device sent without connectors has an empty list.
     */
    public ArrayList<Connector> getConnectors() {
        // The empty list is not stored, so when connectors is null, items added to the returned
        // list are lost and the next call returns a new empty list.
        return connectors != null ? connectors : new ArrayList<>();
    }

    public String getAccessRestrictionDetails() {
        return accessRestrictionDetails;
    }

    public Boolean getAccessible24Hours() {
        return accessible24Hours;
    }

    public String getLocationType() {
        return locationType;
    }

    public String getPhysicalRestrictionText() {
        return physicalRestrictionText;
    }

    public String getSubscriptionDetails() {
        return subscriptionDetails;
    }
}

/*
 * Gson model of a permit. It holds identifiers, an operator name, type text and a numeric type id,
 * start and end dates as strings, session limits and counts, and lists of zones, subzones and
 * registered vehicles. It is not parcelable and only moves between JSON and code. Setters cover
 * the scalar fields and vehicles, while zones and subZones can only be read after deserialization.
 */
package app.account.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Permit {

    @SerializedName("Id")
    private String id;

    @SerializedName("OperatorName")
    private String operatorName;

    @SerializedName("Type")
    private String type;

    @SerializedName("PermitTypeID")
    private Integer permitTypeId;

    /**
     * Dates stay as the raw JSON strings, with no parsing or format check here.
     */
    @SerializedName("StartDate")
    private String startDate;

    @SerializedName("EndDate")    
    private String endDate;

    /**
     * Both counters are Integer, so either stays null when the JSON omits it. Callers comparing
     * them must handle null before unboxing.
     */
    @SerializedName("ActiveSessionsAllowed")
    private Integer activeSessionsAllowed;

    @SerializedName("ActiveSessionCount")
    private Integer activeSessionCount;

    /**
     * These fields are declared as ArrayList, so Gson builds ArrayList instances for these keys,
     * and a missing key leaves the field null.
     */
    @SerializedName("Zones")
    private ArrayList<ParkingZone> zones;

    @SerializedName("SubZones")
    private ArrayList<ParkingZone> subZones;

    @SerializedName("Vehicles")
    private ArrayList<VehicleRegistration> vehicles;

    public Integer getActiveSessionCount() {
        return activeSessionCount;
    }

    public Integer getActiveSessionsAllowed() {
        return activeSessionsAllowed;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getStartDate() {
        return startDate;
    }

    public ArrayList<ParkingZone> getSubZones() {
        return subZones;
    }

    public String getType() {
        return type;
    }

    public Integer getPermitTypeId() {
        return permitTypeId;
    }

    public ArrayList<VehicleRegistration> getVehicles() {
        return vehicles;
    }

    public ArrayList<ParkingZone> getZones() {
        return zones;
    }

    public void setActiveSessionCount(Integer activeSessionCount) {
        this.activeSessionCount = activeSessionCount;
    }

    public void setActiveSessionsAllowed(Integer activeSessionsAllowed) {
        this.activeSessionsAllowed = activeSessionsAllowed;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPermitTypeId(Integer permitTypeId) {
        this.permitTypeId = permitTypeId;
    }

    public void setVehicles(ArrayList<VehicleRegistration> vehicles) {
        this.vehicles = vehicles;
    }
}

package ev.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A connector type of the charge-point registry, e.g. 6 "Type 2 Mennekes".
 */
public class ConnectorType {
    @SerializedName("Id")
    private Integer id;
    @SerializedName("Type")
    private String type;

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}

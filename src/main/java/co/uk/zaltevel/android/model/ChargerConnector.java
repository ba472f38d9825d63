/*
 * Each constant pairs a drawable id with a string id, and display code reads them through the two
 * getters.
 */
package co.uk.zaltevel.android.model;

import co.uk.zaltevel.android.R;

/**
 * Charger connector types, each with its icon and name resources.
 */
public enum ChargerConnector {
    UK3PIN(R.drawable.ic_ev_connector_3pin,
            R.string.ev_3_pin),
    CHADEMO(R.drawable.ic_ev_connector_chademo,
            R.string.ev_cHAdeMo),
    TYPE1(R.drawable.ic_ev_connector_type1,
            R.string.ev_type_1),
    TYPE2(R.drawable.ic_ev_connector_type2,
            R.string.ev_connector_type2),
    TYPE2COMBO(R.drawable.ic_ev_connector_type2ccs,
            R.string.ev_connector_type2combo),
    /**
     * Reuses the Type 2 icon, so only its name resource tells it apart from TYPE2.
     */
    TESLA(R.drawable.ic_ev_connector_type2,
            R.string.ev_sub_tesla),
    /**
     * Both commando constants share one icon and differ only in their name string.
     */
    COMMANDO_2(R.drawable.ic_ev_connector_commando,
            R.string.ev_connector_commando_2),
    COMMANDO_3(R.drawable.ic_ev_connector_commando,
            R.string.ev_connector_commando_3);


    private int nameStringId;
    private int smallIconId;

    /**
     * Takes the icon id first and the name id second, the reverse of the field order, so new
     * constants must list the drawable first.
     */
    ChargerConnector(int smallIconId, int nameStringId) {
        this.smallIconId = smallIconId;
        this.nameStringId = nameStringId;
    }

    public int getNameStringId() {
        return nameStringId;
    }

    public int getSmallIconId() {
        return smallIconId;
    }
}

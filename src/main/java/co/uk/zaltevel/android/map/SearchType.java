/*
 * Lists the kinds of map search: by place name, zone number or coordinates.
 */
package co.uk.zaltevel.android.map;

public enum SearchType {
	PLACE_NAME,
	ZONE_NUMBER,
	LAT_LNG
}

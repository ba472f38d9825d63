/*
 * Builds a styled, multi-line summary of the connector types at a charging station, and groups raw
 * charge devices into stations. buildConnectorLabel goes through connector types in a fixed order.
 * For each type present, appendConnectorSection writes one line with an optional small icon, the
 * coloured type name, a bullet and the distinct power and format entries. toConnectorType maps a
 * connector's description to a type. groupStations repeatedly takes the first ungrouped device and
 * gathers every remaining device that the new station accepts.
 */
package co.uk.zaltevel.android.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.model.ChargerConnector;
import co.uk.zaltevel.android.pojos.EvChargingStation;

import androidx.core.content.ContextCompat;

import ev.charging.network.api.model.ChargeDevice;
import ev.charging.network.api.model.Connector;

import java.util.ArrayList;
import java.util.List;

public class EvConnectorLabelBuilder {

    public EvConnectorLabelBuilder() {
    }

    /**
     * A newline goes in only when something has already been written, so the first section has no
     * leading blank line and a type with no matching connectors adds nothing.
     */
    private void appendConnectorSection(Context context, SpannableStringBuilder allLabelText, EvChargingStation evChargingStation, ChargerConnector chargerConnector) {
        ArrayList<Connector> connectors = evChargingStation.getConnectors();
        ArrayList<Connector> filteredConnectors = new ArrayList<>();

        if (connectors != null && connectors.isEmpty() == false) {
            for (Connector connector : connectors) {
                // A description that maps to null never matches a type here, so such connectors
                // appear in no section.
                ChargerConnector connectorType = toConnectorType(connector.getConnectorType());

                if (chargerConnector.equals(connectorType)) {
                    filteredConnectors.add(connector);
                }
            }
        }

        if (filteredConnectors.size() > 0) {
            if (allLabelText.length() > 0) {
                allLabelText.append('\n');
            }

            final String text;

            SpannableStringBuilder singleEntryBuilder = new SpannableStringBuilder();

            // The icon is optional: when the drawable is missing, the line starts directly with
            // the type name.
            Drawable drawable = ContextCompat.getDrawable(context, chargerConnector.getSmallIconId());
            if (drawable != null) {
                // 16dp converted to pixels: on a display with a density of 2.0 the icon is drawn
                // 32 px square.
                int sizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

                drawable.setBounds(0, 0, sizePx, sizePx);

                int imageStart = singleEntryBuilder.length();
                // The '+' is only a placeholder character. The ImageSpan draws the icon in its
                // place, and the span needs at least one character to attach to.
                singleEntryBuilder.append('+');
                int imageEnd = singleEntryBuilder.length();
                singleEntryBuilder.setSpan(new ImageSpan(drawable), imageStart, imageEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                singleEntryBuilder.append(' ');
            }

            int textStart = singleEntryBuilder.length();
            String sName = context.getString(chargerConnector.getNameStringId());
            singleEntryBuilder.append(sName);
            int textEnd = singleEntryBuilder.length();

            // Only the type name gets the colour. The bullet and the power text are appended
            // outside singleEntryBuilder, so they keep the default styling.
            singleEntryBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.primary_content)), textStart, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

             allLabelText.append(singleEntryBuilder).append(" \u2022 ");

            if (!filteredConnectors.isEmpty()) {
                List<String> entries = new ArrayList<>();

                for (Connector item : filteredConnectors) {
                    String kW = item.getPowerKw();
                    // Drops a trailing ".0", so "7.0" shows as "7" while "3.6" stays as it is.
                    if (kW.endsWith(".0")) {
                        kW = kW.substring(0, kW.length() - 2);
                    }

                    String format = item.getFormat();
                    // A null format becomes empty so the string resource still gets two arguments.
                    // trim() then removes any surrounding whitespace from the formatted entry.
                    if (format == null) {
                        format = "";
                    }

                    final String entry = context.getString(R.string.ev_connector_power_kw_summary, kW, format).trim();
                    // Duplicates are dropped and first-seen order is kept: two connectors with the
                    // same power and format give one entry.
                    if (!entries.contains(entry)) {
                        entries.add(entry);
                    }
                }

                if (!entries.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    // Entries are joined with ", ", so entries A, B, B, C come out as "A, B, C".
                    for (String entry : entries) {
                        if (sb.length() > 0) {
                            sb.append(", ");
                        }
                        sb.append(entry);
                    }

                    text = sb.toString();
                } else {
                    text = null;
                }
            } else {
                text = null;
            }

            allLabelText.append(text);
        }
    }

    /**
     * The text is lowercased first so matching ignores case. The first five types match by prefix
     * and the last three by substring, tried in this order. Text matching none of them gives null.
     */
    public ChargerConnector toConnectorType(String connectorTypeString) {
        connectorTypeString = connectorTypeString.toLowerCase();

        if (connectorTypeString.startsWith("3-pin type g")) {
            return ChargerConnector.UK3PIN;
        } else if (connectorTypeString.startsWith("type 1 saej1772")) {
            return ChargerConnector.TYPE1;
        } else if (connectorTypeString.startsWith("type 2 mennekes")) {
            return ChargerConnector.TYPE2;
        } else if (connectorTypeString.startsWith("type 2 tesla")) {
            return ChargerConnector.TESLA;
        } else if (connectorTypeString.startsWith("type 2 combo")) {
            return ChargerConnector.TYPE2COMBO;
        } else if (connectorTypeString.contains("chademo")) {
            return ChargerConnector.CHADEMO;
        } else if (connectorTypeString.contains("commando 2")) {
            return ChargerConnector.COMMANDO_2;
        } else if (connectorTypeString.contains("commando 3")) {
            return ChargerConnector.COMMANDO_3;
        }

        return null;
    }

    /**
     * The order of these calls fixes the line order. A station with TYPE2 and CHADEMO connectors
     * gives two lines, TYPE2 first.
     */
    public Spannable buildConnectorLabel(Context context, EvChargingStation station) {
        SpannableStringBuilder sb = new SpannableStringBuilder();

        appendConnectorSection(context, sb, station, ChargerConnector.UK3PIN);
        appendConnectorSection(context, sb, station, ChargerConnector.TYPE1);
        appendConnectorSection(context, sb, station, ChargerConnector.TYPE2);
        appendConnectorSection(context, sb, station, ChargerConnector.TYPE2COMBO);
        appendConnectorSection(context, sb, station, ChargerConnector.TESLA);
        appendConnectorSection(context, sb, station, ChargerConnector.CHADEMO);
        appendConnectorSection(context, sb, station, ChargerConnector.COMMANDO_2);
        appendConnectorSection(context, sb, station, ChargerConnector.COMMANDO_3);

        return sb;
    }

    /**
     * The input is copied, so the caller's list is not changed. Each device is removed from the
     * copy either when it becomes a seed or when a station absorbs it, so no device ends up in two
     * stations. For example, with devices A, B and C where B belongs with A, the first round seeds
     * A and absorbs B, and the second round seeds C.
     */
    public ArrayList<EvChargingStation> groupStations(ArrayList<ChargeDevice> connectors) {
        ArrayList<EvChargingStation> stations = new ArrayList<>();
        ArrayList<ChargeDevice> copyAvs = new ArrayList<>(connectors);
        ArrayList<ChargeDevice> doesBelongs = new ArrayList<>();

        while(!copyAvs.isEmpty()) {
            ChargeDevice av = copyAvs.get(0);
            copyAvs.remove(av);

            EvChargingStation newStation = new EvChargingStation(av);

            // A seed without a position is dropped and nothing is grouped with it. The other
            // devices stay in the copy for later rounds.
            if (newStation.getLatLng() != null) {
                if (!copyAvs.isEmpty()) {
                    doesBelongs.clear();

                    // Matches are collected and removed only after the loop, because removing from
                    // copyAvs while iterating over it would throw ConcurrentModificationException.
                    for (ChargeDevice connectorAv : copyAvs) {

                        if (newStation.doesThisBelong(connectorAv)) {
                            newStation.add(connectorAv);

                            doesBelongs.add(connectorAv);
                        }
                    }

                    if (!doesBelongs.isEmpty()) {
                        copyAvs.removeAll(doesBelongs);
                    }
                }

                // Stations with no connectors are left out of the result.
                if (!newStation.getConnectors().isEmpty()) {
                    stations.add(newStation);
                }
            }
        }

        return stations;
    }
}

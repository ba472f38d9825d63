/*
 * Shows a bottom-sheet picker for the EV connector type filter. onCreateView inflates the sheet
 * and shows a spinner. It then subscribes to the manager's connector-type stream on the main
 * thread and asks the manager to load. Each emission is passed to populateConnectors, which adds
 * one tappable grid cell per displayable connector and highlights the stored selection. A tap goes
 * to onConnectorSelected, which toggles the filter stored in EvConnectorManager, informs the
 * listener, logs analytics and dismisses the sheet. Dismissing also ends the subscription.
 */
package co.uk.zaltevel.android.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.callbacks.StringCallback;
import co.uk.zaltevel.android.managers.AppPreferences;
import co.uk.zaltevel.android.managers.EvConnectorManager;
import co.uk.zaltevel.android.model.ChargerConnector;
import co.uk.zaltevel.android.remoteConfig.RemoteConfig;
import co.uk.zaltevel.android.utils.EvConnectorLabelBuilder;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;


import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ev.model.entity.ConnectorType;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/*
 * A bottom sheet dialog for EV charge point filters
 */
public class EvConnectorFilterDialog extends BottomSheetDialogFragment {

    public static final int DEFAULT_THEME;
    /**
     * Optional; each selection sends it the new filter id, or null when the filter is cleared.
     */
    private StringCallback listener;
    private EvConnectorManager connectorManager;
    private GridLayout connectorGrid;
    private View loadingSpinner;
    /**
     * Held so that onDismiss can stop delivery of connector lists to a closed dialog.
     */
    private Subscription subscription;
    private View allConnectorsView;

    private CompositeEventTracker analyticsTracker;
    private EvConnectorLabelBuilder userPreferences;

    static {
        DEFAULT_THEME = 0;
    }

    /**
     * Builds the grid from the emitted connector types and then hides the spinner. The "all" tile
     * is styled first; selectedType is the stored filter id, or "all".
     */
    public void populateConnectors(ArrayList<ConnectorType> connectors) {

        LayoutInflater layoutInflater = getLayoutInflater();
        String selectedType = connectorManager.getConnectorTypeFilter();
        ImageView icon = allConnectorsView.findViewById(R.id.connector_icon);

        // With no stored filter, neither the all tile nor any connector cell is restyled, so they
        // keep their layout defaults.
        if (selectedType != null) {
            if (selectedType.equals("all")) {
                icon.setBackgroundResource(R.drawable.layout_message_blue_filled);
                icon.setColorFilter(getResources().getColor(R.color.white));
            } else {
                icon.setBackgroundResource(R.drawable.layout_message_grey_border);
                icon.setColorFilter(getResources().getColor(R.color.secondary));
            }
        }

        for (ConnectorType connector : connectors) {

            final ChargerConnector connectorType = userPreferences.toConnectorType(connector.getType());
            // No point showing a none type
            if (connectorType == null) {
                continue;
            }

            // Integer.MIN_VALUE is GridLayout.UNDEFINED, which lets the grid place each cell.
            // Weight 1 on a zero width splits a row's width evenly across its columns.
            ViewGroup.MarginLayoutParams params =
                    new GridLayout.LayoutParams(
                            GridLayout.spec(Integer.MIN_VALUE, 1f),
                            GridLayout.spec(Integer.MIN_VALUE, 1f)
                    );
            params.width = 0;
            View view = layoutInflater.inflate(R.layout.item_ev_connector_icon, null);
            view.setLayoutParams(params);
            ImageView connectorIcon = view.findViewById(R.id.connector_icon);
            connectorIcon.setImageDrawable(getResources().getDrawable(connectorType.getSmallIconId(), null));

            if (selectedType != null && !selectedType.isEmpty()) {
                // The stored filter is compared with the connector id as a string, so "5" matches
                // a connector whose id is 5.
                if (selectedType.equals(connector.getId().toString())) {
                    connectorIcon.setBackgroundResource(R.drawable.layout_message_blue_filled);
                    connectorIcon.setColorFilter(getResources().getColor(R.color.white));
                } else {
                    connectorIcon.setBackgroundResource(R.drawable.layout_message_grey_border);
                    connectorIcon.setColorFilter(getResources().getColor(R.color.secondary));
                }
            }

            ((TextView) view.findViewById(R.id.description)).setText(connectorType.getNameStringId());
            // The ConnectorType is kept as the tag so that the click lambda can recover the id and
            // type without capturing loop state.
            view.setTag(connector);
            connectorGrid.addView(view);
            view.setOnClickListener(v -> {
                ConnectorType tag = (ConnectorType) v.getTag();
                ChargerConnector chargerConnector = userPreferences.toConnectorType(tag.getType());
                onConnectorSelected(tag.getId().toString(), chargerConnector);
            });
        }
        setLoading(false);
    }

    /**
     * Toggles the filter. Tapping the current selection clears it: previous "5" and tap "5" gives
     * null and tracks "None". A different id is stored and tracked as "All" or as the connector's
     * localized name. A non-"all" tap with a null connector is stored but not tracked.
     */
    public void onConnectorSelected(String type, ChargerConnector connector) {
        String previous = connectorManager.getConnectorTypeFilter();
        if (previous != null && previous.equals(type)) {
            connectorManager.setConnectorTypeFilter(null);
            if (listener != null) {
                listener.showMessage(null);
            }
            trackConnectorFilter("None");
        } else {
            connectorManager.setConnectorTypeFilter(type);
            if (listener != null) {
                listener.showMessage(type);
            }
            if ("all".equals(type)) {
                trackConnectorFilter("All");
            } else if (connector != null) {
                trackConnectorFilter(getString(connector.getNameStringId()));
            }
        }
        // Every tap closes the sheet, whether it set or cleared the filter.
        this.dismiss();
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        // Before onCreateView runs, the views are null, so calls made then are ignored.
        if (loadingSpinner != null) {
            connectorGrid.setVisibility(loading ? View.GONE : View.VISIBLE);
            loadingSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Records the chosen type both as a tracked event and as an Amplitude user property, so later
     * events carry the current filter.
     */
    public void trackConnectorFilter(String connectorType) {
        EventPropertiesBuilder properties = new EventPropertiesBuilder();
        properties.putString("Connector type", connectorType);
        this.analyticsTracker.track("map_filter_connector_type", properties.getParams());

        Identify ampProps = new Identify();
        ampProps.set("EV connector type", connectorType);
        Amplitude.getInstance().identify(ampProps);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // trackConnectorFilter uses this tracker, so it must be set before any tap is handled.
        this.analyticsTracker = CompositeEventTracker.getInstance(this.getContext());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflater.inflate(R.layout.map_ev_settings, container, false);

        // The dialog already exists when onCreateView runs for a DialogFragment, so getDialog is
        // non-null here.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        this.getDialog().setOnShowListener(ExpandSheetOnShowListener2.INSTANCE);

        allConnectorsView = view.findViewById(R.id.ev_connector_all);
        loadingSpinner = view.findViewById(R.id.loading_spinner);
        connectorGrid = view.findViewById(R.id.ev_connector_list);
        ((TextView)view.findViewById(R.id.ev_source_notice)).setText(getString(R.string.ev_source_string, getString(R.string.app_name)));
        // Maps the raw type of each ConnectorType to a ChargerConnector; a null result means that
        // connector is not shown.
        userPreferences = new EvConnectorLabelBuilder();

        AppPreferences preferences = new AppPreferences(getContext());
        RemoteConfig remoteConfig = RemoteConfig.getInstance();

        // The spinner stays visible until populateConnectors finishes the first list.
        setLoading(true);
        // An existing manager is reused, so a recreated view keeps the same filter source.
        if (connectorManager == null) {
            connectorManager = new EvConnectorManager(getContext(), preferences, remoteConfig);
        }
        // Subscribing before loadConnectorTypes means a list emitted during the load is observed.
        // observeOn moves delivery to the main thread because populateConnectors touches views.
        subscription = connectorManager.connectorTypes
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::populateConnectors);
        connectorManager.loadConnectorTypes();

        allConnectorsView.setOnClickListener(new AllFilterClickListener(this));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The subscription is created in onCreateView, so it can still be null if the dialog is
        // dismissed before the view exists.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}

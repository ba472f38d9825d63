/*
 * Inflates connected_accounts without a parent and binds the list of accounts, the text view for
 * the empty case, a progress include and a toolbar. The scan QR code button and its feature
 * container must also be present, or inflate throws a NullPointerException naming the missing id,
 * although the binding keeps no field for them. getRoot returns the LinearLayout root.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

public final class ConnectedAccountsBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Here main_content is a RecyclerView. The same id is a ScrollView or a LinearLayout in other
     * layouts, and the typed lookup only searches this root's tree.
     */
    @NonNull
    public final RecyclerView mainContent;

    @NonNull
    public final TextView noAccounts;

    /**
     * Nested binding for the included progress layout, found under progress_layout rather than
     * progress_bar.
     */
    @NonNull
    public final ProgressIncludeBinding progressLayout;

    @NonNull
    public final Toolbar toolbar;

    private ConnectedAccountsBinding(@NonNull LinearLayout rootView,
            @NonNull RecyclerView mainContent, @NonNull TextView noAccounts,
            @NonNull ProgressIncludeBinding progressLayout, @NonNull RelativeLayout scanQrCodeButton,
            @NonNull LinearLayout scanQrCodeFeature, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.mainContent = mainContent;
        this.noAccounts = noAccounts;
        this.progressLayout = progressLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConnectedAccountsBinding inflate(@NonNull LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.connected_accounts, null, false);
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.main_content;
            RecyclerView mainContent = rootView.findViewById(id);
            if (mainContent == null) {
                break missingId;
            }

            id = R.id.no_accounts;
            TextView noAccounts = rootView.findViewById(id);
            if (noAccounts == null) {
                break missingId;
            }

            id = R.id.progress_layout;
            // progress_layout is read as a plain View and handed to ProgressIncludeBinding.bind. A
            // null result is still reported under progress_layout.
            View progressLayout = rootView.findViewById(id);
            if (progressLayout == null) {
                break missingId;
            }
            ProgressIncludeBinding binding_progressLayout = ProgressIncludeBinding.bind(progressLayout);

            // The lookups for the scan QR code button and feature container are required even
            // though nothing stores them: a layout without either of them makes inflate throw.
            id = R.id.scan_qr_code_button;
            RelativeLayout scanQrCodeButton = rootView.findViewById(id);
            if (scanQrCodeButton == null) {
                break missingId;
            }

            id = R.id.scan_qr_code_feature;
            LinearLayout scanQrCodeFeature = rootView.findViewById(id);
            if (scanQrCodeFeature == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = rootView.findViewById(id);
            if (toolbar == null) {
                break missingId;
            }

            // The LinearLayout cast requires the root element to be a LinearLayout; any other type
            // throws ClassCastException.
            return new ConnectedAccountsBinding((LinearLayout) rootView, mainContent, noAccounts,
                    binding_progressLayout, scanQrCodeButton, scanQrCodeFeature, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

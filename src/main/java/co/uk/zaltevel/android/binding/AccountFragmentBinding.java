/*
 * Inflates fragment_account and binds its RecyclerView of account options and its logout button
 * into final fields, after checking that both exist. If either is missing, inflate throws a
 * NullPointerException naming its id. getRoot returns the ConstraintLayout root.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

public final class AccountFragmentBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView accountOptionsRecyclerview;

    @NonNull
    public final Button logoutButton;

    private AccountFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull RecyclerView accountOptionsRecyclerview, @NonNull Button logoutButton) {
        this.rootView = rootView;
        this.accountOptionsRecyclerview = accountOptionsRecyclerview;
        this.logoutButton = logoutButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching, so the attach step below can be skipped when
        // attachToParent is false; parent is still used for the root's layout parameters.
        View rootView = inflater.inflate(R.layout.fragment_account, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Lookups run in order and the first null one ends the block, so if both views were
        // missing only account_options_recyclerview would be reported.
        missingId: {
            id = R.id.account_options_recyclerview;
            RecyclerView accountOptionsRecyclerview = rootView.findViewById(id);
            if (accountOptionsRecyclerview == null) {
                break missingId;
            }

            id = R.id.logout_button;
            Button logoutButton = rootView.findViewById(id);
            if (logoutButton == null) {
                break missingId;
            }

            return new AccountFragmentBinding((ConstraintLayout) rootView, accountOptionsRecyclerview,
                    logoutButton);
        }
        // The message carries the resource name of the lookup that failed, such as one ending in
        // id/logout_button.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates fragment_account_marketing and gathers the two marketing preference LinearLayouts, the
 * text view for the empty case and the progress include into final fields. The progress_bar view
 * is located like the others and then passed to ProgressIncludeBinding.bind, so callers get a
 * nested binding rather than a bare View. Any missing view stops inflate with a
 * NullPointerException naming its id.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import co.uk.zaltevel.android.R;

public final class AccountMarketingFragmentBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final LinearLayout marketingPrefsContainer;

    @NonNull
    public final LinearLayout marketingPrefsContent;

    @NonNull
    public final TextView marketingPrefsNone;

    /**
     * Nested binding for the included progress layout, built in inflate from the view with id
     * progress_bar.
     */
    @NonNull
    public final ProgressIncludeBinding progressBar;

    private AccountMarketingFragmentBinding(@NonNull ConstraintLayout rootView,
            @NonNull LinearLayout marketingPrefsContainer,
            @NonNull LinearLayout marketingPrefsContent, @NonNull TextView marketingPrefsNone,
            @NonNull ProgressIncludeBinding progressBar) {
        this.rootView = rootView;
        this.marketingPrefsContainer = marketingPrefsContainer;
        this.marketingPrefsContent = marketingPrefsContent;
        this.marketingPrefsNone = marketingPrefsNone;
        this.progressBar = progressBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AccountMarketingFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is created detached. With attachToParent true it is added to parent right
        // after, before any lookup, so it is already in parent if a lookup then throws.
        View rootView = inflater.inflate(R.layout.fragment_account_marketing, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.marketing_prefs_container;
            LinearLayout marketingPrefsContainer = rootView.findViewById(id);
            if (marketingPrefsContainer == null) {
                break missingId;
            }

            id = R.id.marketing_prefs_content;
            LinearLayout marketingPrefsContent = rootView.findViewById(id);
            if (marketingPrefsContent == null) {
                break missingId;
            }

            id = R.id.marketing_prefs_none;
            TextView marketingPrefsNone = rootView.findViewById(id);
            if (marketingPrefsNone == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            // This view is looked up as a plain View because it is only passed to
            // ProgressIncludeBinding.bind below and is not kept directly.
            View progressBar = rootView.findViewById(id);
            if (progressBar == null) {
                break missingId;
            }
            ProgressIncludeBinding binding_progressBar = ProgressIncludeBinding.bind(progressBar);

            // The ConstraintLayout cast requires the layout's top element to be one; otherwise a
            // ClassCastException is thrown.
            return new AccountMarketingFragmentBinding((ConstraintLayout) rootView,
                    marketingPrefsContainer, marketingPrefsContent, marketingPrefsNone,
                    binding_progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

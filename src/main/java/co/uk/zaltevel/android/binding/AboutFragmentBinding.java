/*
 * Inflates the fragment_about layout and wraps it in a typed holder. inflate creates the view
 * tree, looks up six required child views by id, and passes them with the root to the private
 * constructor, so callers reach the views through final fields instead of repeated lookups. A
 * lookup that returns null stops the chain and becomes a NullPointerException naming the missing
 * id, so a binding that is returned holds no null view. getRoot hands back the inflated
 * NestedScrollView for the fragment to use as its view.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.zaltevel.android.R;

public final class AboutFragmentBinding {
    /**
     * Root of the inflated tree; inflate casts it to NestedScrollView, so the layout's top element
     * must be that type.
     */
    @NonNull
    private final NestedScrollView rootView;

    @NonNull
    public final FrameLayout callButton;

    @NonNull
    public final TextView callButtonContent;

    @NonNull
    public final TextView environmentName;

    @NonNull
    public final RecyclerView moreOptionsRecyclerview;

    @NonNull
    public final RecyclerView supportOptionsRecyclerview;

    @NonNull
    public final TextView versionInfo;

    private AboutFragmentBinding(@NonNull NestedScrollView rootView,
            @NonNull FrameLayout callButton, @NonNull TextView callButtonContent,
            @NonNull TextView environmentName, @NonNull RecyclerView moreOptionsRecyclerview,
            @NonNull RecyclerView supportOptionsRecyclerview, @NonNull TextView versionInfo) {
        this.rootView = rootView;
        this.callButton = callButton;
        this.callButtonContent = callButtonContent;
        this.environmentName = environmentName;
        this.moreOptionsRecyclerview = moreOptionsRecyclerview;
        this.supportOptionsRecyclerview = supportOptionsRecyclerview;
        this.versionInfo = versionInfo;
    }

    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Passing attachToParent as true needs a non-null parent, because the root is added with
     * parent.addView. The inflater itself is always called with attach false, so parent only
     * supplies layout parameters for the root.
     */
    @NonNull
    public static AboutFragmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.fragment_about, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        // Each failed lookup breaks out of this labeled block past the return and lands on the
        // throw below, with id still holding the view that was missing.
        missingId: {
            id = R.id.call_button;
            FrameLayout callButton = rootView.findViewById(id);
            if (callButton == null) {
                break missingId;
            }

            id = R.id.call_button_content;
            TextView callButtonContent = rootView.findViewById(id);
            if (callButtonContent == null) {
                break missingId;
            }

            id = R.id.environment_name;
            TextView environmentName = rootView.findViewById(id);
            if (environmentName == null) {
                break missingId;
            }

            id = R.id.more_options_recyclerview;
            RecyclerView moreOptionsRecyclerview = rootView.findViewById(id);
            if (moreOptionsRecyclerview == null) {
                break missingId;
            }

            id = R.id.support_options_recyclerview;
            RecyclerView supportOptionsRecyclerview = rootView.findViewById(id);
            if (supportOptionsRecyclerview == null) {
                break missingId;
            }

            id = R.id.version_info;
            TextView versionInfo = rootView.findViewById(id);
            if (versionInfo == null) {
                break missingId;
            }

            // A root of any other type than NestedScrollView makes this cast throw
            // ClassCastException.
            return new AboutFragmentBinding((NestedScrollView) rootView, callButton, callButtonContent,
                    environmentName, moreOptionsRecyclerview, supportOptionsRecyclerview, versionInfo);
        }
        // getResourceName turns the int id back into its package:type/name form; for example, a
        // missing version_info gives a message ending in id/version_info.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Inflates fragment_choose_location_main without a parent and binds its ViewPager2 and TabLayout
 * into final fields. If either is missing, inflate throws a NullPointerException naming its id.
 */
package co.uk.zaltevel.android.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import co.uk.zaltevel.android.R;

import com.google.android.material.tabs.TabLayout;

public final class ChooseLocationMainBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * The pager is found under choose_location_main, an id that belongs to this child and not to
     * the LinearLayout returned by getRoot.
     */
    @NonNull
    public final ViewPager2 chooseLocationMain;

    @NonNull
    public final TabLayout tabLayout;

    private ChooseLocationMainBinding(@NonNull LinearLayout rootView,
            @NonNull ViewPager2 chooseLocationMain, @NonNull TabLayout tabLayout) {
        this.rootView = rootView;
        this.chooseLocationMain = chooseLocationMain;
        this.tabLayout = tabLayout;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChooseLocationMainBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the root gets no parent layout parameters and is not attached; the
        // caller adds it.
        View rootView = inflater.inflate(R.layout.fragment_choose_location_main, null, false);
        // id holds the view being looked up, so a missing one can be named in the exception.
        int id;
        missingId: {
            id = R.id.choose_location_main;
            ViewPager2 chooseLocationMain = rootView.findViewById(id);
            if (chooseLocationMain == null) {
                break missingId;
            }

            id = R.id.tab_layout;
            TabLayout tabLayout = rootView.findViewById(id);
            if (tabLayout == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout; otherwise a
            // ClassCastException is thrown.
            return new ChooseLocationMainBinding((LinearLayout) rootView, chooseLocationMain, tabLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

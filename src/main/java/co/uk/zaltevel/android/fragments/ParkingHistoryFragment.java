/*
 * Hosts a tabbed pager of session lists and reports to analytics which tab the user is viewing.
 * The pager comes from the inflated view, while the tab layout is handed in from outside through
 * setTabLayout. setupViewPager wires the adapter, the tabs and a page listener once the tab layout
 * is set and the fragment is added. The adapter receives tabSelectedSubject, which callers can
 * also obtain, so the pages and outside code share that stream. Each page shown, including the one
 * current at setup, is tracked as a sessions_open_tab event carrying the page title.
 */
package co.uk.zaltevel.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.adapters.SessionsPagerAdapter;
import co.uk.zaltevel.android.utils.analytics.CompositeEventTracker;
import co.uk.zaltevel.android.utils.analytics.EventPropertiesBuilder;

import com.google.android.material.tabs.TabLayout;

import rx.subjects.PublishSubject;

public class ParkingHistoryFragment extends Fragment {
    /**
     * Created together with the fragment, so callers can subscribe through
     * getSessionsCountObservable before any adapter exists.
     */
    private PublishSubject<Integer> tabSelectedSubject = PublishSubject.create();
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private void trackOpenTab(int i) {
        // Nothing is tracked when the adapter returns no title for the position.
        CharSequence sessionType = this.viewPager.getAdapter().getPageTitle(i);
        if (sessionType != null) {
            CompositeEventTracker tracker = CompositeEventTracker.getInstance(getActivity());
            EventPropertiesBuilder eventPropertiesBuilder = new EventPropertiesBuilder();
            eventPropertiesBuilder.putString("Session type in view", ((String) sessionType).toString());
            tracker.track("sessions_open_tab", eventPropertiesBuilder.getParams());
        }
    }

    /**
     * Called from both setTabLayout and onActivityCreated because either may happen first. Each
     * call that passes both guards builds a new adapter and adds another page-change listener.
     */
    private void setupViewPager() {
        if (this.tabLayout != null) {
            if (isAdded()) {
                SessionsPagerAdapter pagerAdapter = new SessionsPagerAdapter(getActivity(), getChildFragmentManager(), this.tabSelectedSubject);
                ViewPager viewPager = this.viewPager;
                // Starts with one offscreen page; onPageSelected raises the limit to 3 once the
                // user leaves the first page.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setAdapter(pagerAdapter);
                this.tabLayout.setupWithViewPager(viewPager);
                this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float f, int i2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }

                    // Every page change is tracked; moving to any page other than the first also
                    // raises the pager's offscreen page limit to 3.
                    @Override
                    public void onPageSelected(int position) {
                        if (position != 0) {
                            ParkingHistoryFragment.this.viewPager.setOffscreenPageLimit(3);
                        }
                        ParkingHistoryFragment.this.trackOpenTab(position);
                    }
                });
                // The listener reports only later page changes, so the page that is current at
                // setup is tracked here, once.
                int i = this.viewPager.getCurrentItem();
                trackOpenTab(i);
            }
        }
    }

    /**
     * Returns the same subject that is passed to every adapter built in setupViewPager.
     */
    public PublishSubject<Integer> getSessionsCountObservable() {
        return this.tabSelectedSubject;
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        setupViewPager();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupViewPager();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_parking_history, viewGroup, false);
        this.viewPager = (ViewPager) view.findViewById(R.id.history_pager);
        return view;
    }
}

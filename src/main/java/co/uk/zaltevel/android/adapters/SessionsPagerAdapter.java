/*
 * Backs a three-tab pager of active, scheduled and history session fragments, creating each
 * fragment lazily in getItem and caching it in a field. When a fragment is created, it is wired to
 * the others through its subjects: a scheduled refresh reloads active sessions, a scheduled cancel
 * or an active refresh reloads history, and the active tab's count is forwarded to
 * tabSelectedSubject. Each target is null-checked when the event arrives, so a fragment not yet
 * created simply misses it.
 */
package co.uk.zaltevel.android.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import co.uk.zaltevel.android.R;
import co.uk.zaltevel.android.fragments.ActiveSessionsFragment;
import co.uk.zaltevel.android.fragments.ExpiredSessionFragment;
import co.uk.zaltevel.android.fragments.ScheduledSessionsFragment;

import rx.subjects.PublishSubject;

public class SessionsPagerAdapter extends FragmentStatePagerAdapter {
    private ActiveSessionsFragment activeSessionsFragment;
    private ScheduledSessionsFragment scheduledSessionsFragment;
    private ExpiredSessionFragment expiredSessionFragment;

    /**
     * getCount returns this array's length, 3, and getPageTitle indexes it directly, so positions
     * outside 0 to 2 throw ArrayIndexOutOfBoundsException.
     */
    private String[] tabTitles = new String[3];
    private PublishSubject<Integer> tabSelectedSubject;

    public SessionsPagerAdapter(Context context, FragmentManager fm, PublishSubject<Integer> tabSelectedSubject) {
        super(fm);
        this.tabSelectedSubject = tabSelectedSubject;
        this.tabTitles[0] = context.getString(R.string.sessions_active);
        this.tabTitles[1] = context.getString(R.string.sessions_scheduled);
        this.tabTitles[2] = context.getString(R.string.history);
    }

    @Override
    public int getCount() {
        return this.tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabTitles[position];
    }

    /**
     * Position 1 is scheduled, 2 is history, and any other value, including 0, falls through to
     * the active fragment. Later calls return the cached instance, so each fragment's
     * subscriptions are made only once.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            if (this.scheduledSessionsFragment == null) {
                ScheduledSessionsFragment scheduledSessionsFragment = new ScheduledSessionsFragment();
                // Reads the activeSessionsFragment field when the event fires, not when
                // subscribing, so an active fragment created later still gets reloaded.
                scheduledSessionsFragment.getRefreshSubject().subscribe(o -> {
                    ActiveSessionsFragment activeSessionsFragment = this.activeSessionsFragment;
                    if (activeSessionsFragment != null) {
                        activeSessionsFragment.loadSessions(false);
                    }
                });
                scheduledSessionsFragment.getCancelSubject().subscribe(o -> {
                    ExpiredSessionFragment expiredSessionFragment = this.expiredSessionFragment;
                    if (expiredSessionFragment != null) {
                        expiredSessionFragment.reloadSessions();
                    }
                });
                // Cached only after both subscriptions are in place.
                this.scheduledSessionsFragment = scheduledSessionsFragment;
            }
            return this.scheduledSessionsFragment;
        } else if (position == 2) {
            if (this.expiredSessionFragment == null) {
                this.expiredSessionFragment = new ExpiredSessionFragment();
            }
            return this.expiredSessionFragment;
        } else if (this.activeSessionsFragment == null) {
            ActiveSessionsFragment activeSessionsFragment = new ActiveSessionsFragment();
            activeSessionsFragment.getCountSubject().subscribe(tab -> {
                // Forwards the active tab's session count to the shared tabSelectedSubject; a null
                // subject drops it.
                PublishSubject<Integer> tabSelectedSubject = this.tabSelectedSubject;
                if (tabSelectedSubject != null) {
                    tabSelectedSubject.onNext(tab);
                }
            });
            activeSessionsFragment.getRefreshSubject().subscribe(o -> {
                ExpiredSessionFragment expiredSessionFragment = this.expiredSessionFragment;
                if (expiredSessionFragment != null) {
                    expiredSessionFragment.reloadSessions();
                }
            });
            this.activeSessionsFragment = activeSessionsFragment;
            return this.activeSessionsFragment;
        } else {
            return this.activeSessionsFragment;
        }
    }
}

/*
 * Acts on a sessions reply as an Rx Action1. When the reply succeeded and carries a list, the
 * list's size goes to MainActivity's updateSessionsCount; for example, three sessions give
 * updateSessionsCount(3).
 */
package co.uk.zaltevel.android;

import android.content.Context;

import api.model.response.SessionsResponse;

import rx.functions.Action1;

/**
 * Puts the number of active sessions in a successful reply on MainActivity's sessions badge.
 */
public final class ActiveSessionsCountAction implements Action1<SessionsResponse> {
    public final MainActivity activity;
    public final Context context;

    public ActiveSessionsCountAction(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void call(SessionsResponse response) {
        // Boolean.TRUE.equals lets a null success flag count as failure. In that case, or with no
        // list, the count is left unchanged.
        if (Boolean.TRUE.equals(response.isSuccess()) && response.getSessions() != null) {
            this.activity.updateSessionsCount(response.getSessions().size());
        }
    }
}

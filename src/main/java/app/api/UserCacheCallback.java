package app.api;

import api.model.response.AskUserCheckResponse;
import rx.functions.Action1;

/**
 * The manager argument is ignored; results go to UserCache's static fields.
 */
class UserCacheCallback implements Action1 {
    UserCacheCallback(UserCache manager) {

    }

    @Override
    public void call(Object o) {
        AskUserCheckResponse response = (AskUserCheckResponse) o;
        // A response asking for a check is not cached, so the next create calls the server again.
        if (!response.getAskUserCheckDetails()) {
            // Only cache the response when no user check is asked for
            UserCache.cachedAt = System.currentTimeMillis();
            UserCache.cachedUser = response;
        }
    }
}

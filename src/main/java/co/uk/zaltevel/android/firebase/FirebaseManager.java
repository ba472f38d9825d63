/*
 * Lazy singleton that creates one FirebaseHolder alongside its instance and forwards init and
 * getDatabase to it. getInstance must run before either call, since the static holder is only
 * created there.
 */
package co.uk.zaltevel.android.firebase;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

public class FirebaseManager {
    private static FirebaseHolder holder;
    private static FirebaseManager instance;

    public static FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
            holder = new FirebaseHolder();
        }
        return instance;
    }

    public FirebaseDatabase getDatabase() {
        return holder.getDatabase();
    }

    public void init(Context context) {
        holder.init(context);
    }
}

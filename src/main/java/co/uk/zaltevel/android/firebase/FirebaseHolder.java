/*
 * Starts Firebase with the given Context and keeps the default FirebaseDatabase instance;
 * getDatabase returns null until init has run.
 */
package co.uk.zaltevel.android.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseHolder {
    private FirebaseDatabase database;

    public FirebaseDatabase getDatabase() {
        return this.database;
    }

    public void init(Context context) {
        FirebaseApp.initializeApp(context);
        this.database = FirebaseDatabase.getInstance();
    }
}

/*
 * Task success listener that ignores its result object. The constructor is private, so one
 * stateless INSTANCE serves all uses.
 */
package co.uk.zaltevel.android;

import com.google.android.gms.tasks.OnSuccessListener;

public final class NoOpSuccessListener implements OnSuccessListener {

    public static final NoOpSuccessListener INSTANCE = new NoOpSuccessListener();

    private NoOpSuccessListener() { }

    @Override
    public final void onSuccess(Object obj) {
    }
}

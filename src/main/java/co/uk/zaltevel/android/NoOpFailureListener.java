/*
 * Task failure listener that ignores the exception it is given. The constructor is private, so one
 * stateless INSTANCE serves all uses.
 */
package co.uk.zaltevel.android;

import com.google.android.gms.tasks.OnFailureListener;

public final class NoOpFailureListener implements OnFailureListener {

    public static final NoOpFailureListener INSTANCE = new NoOpFailureListener();

    private NoOpFailureListener() { }

    @Override
    public final void onFailure(Exception ex) {
    }
}

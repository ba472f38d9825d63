/*
 * Rx error callback that swallows every Throwable; the owner view it holds is stored but never
 * read here.
 */
package co.uk.zaltevel.android.findmycar;

import rx.functions.Action1;

public final  class FindMyCarOwnerErrorHandler implements Action1<Throwable> {
    public final FindMyCarView owner;

    @Override
    public final void call(Throwable o) {
        // Errors are ignored
    }

    public FindMyCarOwnerErrorHandler(FindMyCarView owner) {
        this.owner = owner;
    }
}

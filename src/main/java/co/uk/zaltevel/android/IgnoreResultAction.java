package co.uk.zaltevel.android;

import rx.functions.Action1;

/**
 * Empty implementation that ignores auth events.
 */


public final class IgnoreResultAction implements Action1 {

	/**
	 * The constructor is private, so this is the only instance.
	 */
	public static final IgnoreResultAction instance = new IgnoreResultAction();

	@Override
	public final void call(Object o) {
		// Empty implementation.
	}

	private IgnoreResultAction() {
	}
}

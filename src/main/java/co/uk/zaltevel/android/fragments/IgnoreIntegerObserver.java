package co.uk.zaltevel.android.fragments;

public final class IgnoreIntegerObserver implements r.o.b {

    public static final IgnoreIntegerObserver INSTANCE = new IgnoreIntegerObserver();

    private IgnoreIntegerObserver() {
    }

    @Override
    public final void call(Object obj) {
        // The emitted value is ignored
        Integer value = (Integer) obj;
    }
}

package co.uk.zaltevel.android.viewModels;

/**
 * Stateless error callback kept as one shared instance. The throwable is not read.
 */
public final class ErrorLogAction2 implements r.o.b<Throwable> {
    public static final ErrorLogAction2 INSTANCE;

    static {
        INSTANCE = new ErrorLogAction2();
    }

    @Override
    public final void call(final Throwable t) {
        i.a.a.d.a.b();
    }

    private ErrorLogAction2() {
    }
}

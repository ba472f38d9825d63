package co.uk.zaltevel.android.viewModels;

/**
 * Shared stateless error callback. Its throwable argument is never used.
 */
public final class ThrowableReportAction implements r.o.b<Throwable> {
    public static final ThrowableReportAction INSTANCE;

    static {
        INSTANCE = new ThrowableReportAction();
    }

    @Override
    public final void call(final Throwable t) {
        i.a.a.d.a.b();
    }

    private ThrowableReportAction() {
    }
}

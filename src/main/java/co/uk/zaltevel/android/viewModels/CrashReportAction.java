package co.uk.zaltevel.android.viewModels;

/**
 * Stateless error callback shared as one instance. The throwable is ignored.
 */
public final class CrashReportAction implements r.o.b<Throwable> {
    public static final CrashReportAction INSTANCE;

    static {
        INSTANCE = new CrashReportAction();
    }

    @Override
    public final void call(final Throwable t) {
        i.a.a.d.a.b();
    }

    private CrashReportAction() {
    }
}

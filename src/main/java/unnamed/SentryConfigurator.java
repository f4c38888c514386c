package unnamed;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

import app.weltalor.WeltaLorApplication;

/**
 * Sentry's options for the application: the DSN from the manifest and the beforeSend filter
 * (TaggedDispatcher), which drops events while automatic error reporting is off.
 */
public final class SentryConfigurator implements Sentry.OptionsConfiguration<SentryAndroidOptions> {
    public final WeltaLorApplication application;
    public final String dsn;

    public SentryConfigurator(WeltaLorApplication application, String dsn) {
        this.application = application;
        this.dsn = dsn;
    }

    @Override
    public void configure(SentryAndroidOptions options) {
        options.setDsn(dsn);
        options.setDebug(WeltaLorApplication.debuggable);
        options.setBeforeSend(new TaggedDispatcher(0, application));
    }
}

/*
 * Stores itself in a static field before the parent installs the crash handler; getInstance
 * returns null until onCreate runs.
 */
package hu.obritor.teralite.control.application;

public final class TeraLiteApplication_ extends CrashReportingApplication {


    private static CrashReportingApplication instance;

    public static CrashReportingApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        initialize();
        super.onCreate();
    }

    private void initialize() {
    }
}

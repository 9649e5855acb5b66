/*
 * Holds one process-wide Config behind a single instance; the static field is null until setConfig
 * runs.
 */
package cn.seltatra.audiosharp.app;

public final class AppState {

    public static final AppState instance = new AppState();
    private static Config config;

    private AppState() {
    }

    public final Config getConfig() {
        return AppState.config;
    }

    public final void setConfig(Config config) {
        AppState.config = config;
    }

}

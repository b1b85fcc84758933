package api;

/**
 * Settings a client is created with.
 */
public final class ApiSettings {

    public static final class Defaults {
        public static final ApiSettings DEFAULT = new ApiSettings();
    }
}

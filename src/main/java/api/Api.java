package api;

/**
 * Names an API together with the builder of its client and the key that client is stored under.
 */
public final class Api {

    public final String name;
    public final ClientBuilder clientBuilder;
    public final ClientKey clientKey;

    public Api(String name, ClientBuilder clientBuilder, ClientKey clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public static final class ClientKey {
    }

    public abstract static class ClientBuilder {
    }

    public interface ApiOptions {
    }
}

package wearable;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiSettings;
import wearable.internal.CapabilityApiImpl;
import wearable.internal.ChannelApiImpl;
import wearable.internal.ChannelClientImpl;
import wearable.internal.DataApiImpl;
import wearable.internal.DataClientImpl;
import wearable.internal.MessageApiImpl;
import wearable.internal.NodeApiImpl;
import wearable.internal.NodeClientImpl;
import util.Objects2;

/**
 * Entry point for the Wearable API.
 */
public abstract class Wearable {

    /**
     * Shared singletons created once when the class loads, so every caller gets the same
     * instances.
     */
    public static final DataApi DATA_API           = new DataApiImpl();
    public static final ChannelApi MESSAGE_API      = new MessageApiImpl();
    public static final ChannelsApi CHANNEL_API      = new ChannelApiImpl();
    public static final NodeApi NODE_API         = new NodeApiImpl();
    public static final CapabilityApi CAPABILITY_API = new CapabilityApiImpl();

    public static final Api.ClientKey   clientKey   = new Api.ClientKey();
    public static final Api.ClientBuilder clientBuilder = new WearableClientBuilder();

    /**
     * Static fields initialize in textual order, so clientBuilder and clientKey must stay above
     * this line. Moved below it, this constructor would receive null for both.
     */
    public static final Api API = new Api("Wearable.API",
            clientBuilder,
            clientKey);

    /**
     * Returns a {@link DataClient} bound to the given activity with the default settings.
     *
     * @param activity the activity the client is created for
     * @return a {@link DataClient} object
     */
    public static DataClient getDataClient(final Activity activity) {
        // Each call builds a new client and nothing is cached; the same holds for getNodeClient
        // and getChannelClient.
        return new DataClientImpl(activity, ApiSettings.Defaults.DEFAULT);
    }

    /**
     * Returns a {@link NodeClient} bound to the given context with the default settings.
     *
     * @param context the context the client is created for
     * @return a {@link NodeClient} object
     */
    public static NodeClient getNodeClient(final Context context) {
        return new NodeClientImpl(context, ApiSettings.Defaults.DEFAULT);
    }

    /**
     * Returns a {@link ChannelClient} bound to the given context with the default settings.
     *
     * @param context the context the client is created for
     * @return a {@link ChannelClient} object
     */
    public static ChannelClient getChannelClient(final Context context) {
        return new ChannelClientImpl(context, ApiSettings.Defaults.DEFAULT);
    }

    /**
     * Options for {@link #API}, holding the {@link Looper} taken from a {@link Builder}.
     */
    public static final class NoOptions implements Api.ApiOptions {

        public final Looper looper;

        /**
         * Built from a fresh Builder, so its looper is null.
         */
        public static final NoOptions NO_OPTIONS = new NoOptions(new Builder());

        public NoOptions(Builder builder) {
            this.looper = Builder.getLooper(builder);
        }

        @Override
        public boolean equals(Object obj) {
            // The looper is ignored, so any two NoOptions are equal. This matches the class-based
            // hashCode below.
            return obj instanceof NoOptions;
        }

        @Override
        public int hashCode() {
            return Objects2.hash(NoOptions.class);
        }

        public static class Builder {
            public Looper looper;

            public static Looper getLooper(Builder builder) {
                // Throws NullPointerException when builder is null.
                return builder.looper;
            }
        }
    }

}

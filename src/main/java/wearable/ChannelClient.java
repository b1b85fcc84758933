/*
 * Abstract class with no members, extended by ChannelClientImpl.
 */
package wearable;

public abstract class ChannelClient {
}

/*
 * Declares no methods, and ChannelApiImpl implements it.
 */
package wearable;

public interface ChannelsApi {
}

/*
 * Implements ChannelsApi without adding any members or behaviour of its own.
 */
package wearable.internal;

import wearable.ChannelsApi;

public final class ChannelApiImpl implements ChannelsApi {
}

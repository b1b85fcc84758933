/*
 * Implements ChannelApi without adding any members or behaviour of its own.
 */
package wearable.internal;

import wearable.ChannelApi;

public final class MessageApiImpl implements ChannelApi {
}

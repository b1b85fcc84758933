/*
 * Declares no methods, and MessageApiImpl implements it.
 */
package wearable;

public interface ChannelApi {
}

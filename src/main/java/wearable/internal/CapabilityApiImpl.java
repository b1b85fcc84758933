/*
 * Implements CapabilityApi without adding any members or behaviour of its own.
 */
package wearable.internal;

import wearable.CapabilityApi;

public final class CapabilityApiImpl implements CapabilityApi {
}

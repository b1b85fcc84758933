/*
 * Declares no methods, and CapabilityApiImpl implements it.
 */
package wearable;

public interface CapabilityApi {
}

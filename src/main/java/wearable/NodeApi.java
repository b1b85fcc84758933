/*
 * Declares no methods, and NodeApiImpl implements it.
 */
package wearable;

public interface NodeApi {
}

/*
 * Declares no methods, and DataApiImpl implements it.
 */
package wearable;

public interface DataApi {
}

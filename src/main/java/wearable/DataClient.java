/*
 * Abstract class with no members, extended by DataClientImpl.
 */
package wearable;

public abstract class DataClient {
}

/*
 * Abstract class with no members, extended by NodeClientImpl.
 */
package wearable;

public abstract class NodeClient {
}

package common;

/**
 * The result of an operation.
 */
public interface Result {
}

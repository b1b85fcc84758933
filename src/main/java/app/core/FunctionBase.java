package app.core;

/**
 * Common marker of the functional interfaces in app.functional.
 */
public interface FunctionBase {
}

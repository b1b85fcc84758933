package common;

/**
 * Receives the result of an operation.
 */
public interface ResultCallback {

    void onResult(Result result);
}

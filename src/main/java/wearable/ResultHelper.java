/*
 * Passes a result straight to the callback's onResult on the calling thread.
 */
package wearable;

import common.Result;
import impl.ResultCallbackImpl;

public final class ResultHelper {

    public static void deliver(ResultCallbackImpl callback, Result result) {
        callback.onResult(result);
    }
}

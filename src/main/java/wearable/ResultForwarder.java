package wearable;

import common.Result;
import common.ResultCallback;
import impl.ResultCallbackImpl;

/**
 * Callback that hands each result, together with the wrapped callback, to
 * {@link ResultHelper#deliver}.
 */
public final class ResultForwarder
        implements ResultCallback {

    public final ResultCallbackImpl callback;

    @Override
    public final void onResult(Result result) {
        // Every result goes to the callback given at construction; this class keeps no other
        // state.
        ResultHelper.deliver(this.callback, result);
    }

    // resultHelper is not kept; delivery goes through the static helper.
    public ResultForwarder (ResultHelper resultHelper, ResultCallbackImpl callback) {
       this.callback = callback;
    }
}

package impl;

import common.ResultCallback;

/**
 * Base of the callbacks that results are forwarded to.
 */
public abstract class ResultCallbackImpl implements ResultCallback {
}

/*
 * Single-method callback that reports whether an operation succeeded.
 */
package com.dorvitra.busapp.common.callback;

public interface IBoolCallback {
    void onEvent(boolean isSuccess);
}

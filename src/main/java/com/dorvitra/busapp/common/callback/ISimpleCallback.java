/*
 * Callback that delivers a TaskCallback result together with a message string.
 */
package com.dorvitra.busapp.common.callback;

public interface ISimpleCallback {
    void onEvent(TaskCallback result, String message);
}

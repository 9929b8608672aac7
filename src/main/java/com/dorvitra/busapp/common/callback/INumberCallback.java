/*
 * Single-method callback that delivers one integer value.
 */
package com.dorvitra.busapp.common.callback;

public interface INumberCallback {
    void onEvent(int number);
}

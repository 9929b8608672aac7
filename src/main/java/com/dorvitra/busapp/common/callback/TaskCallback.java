/*
 * Result values for task callbacks; SUCCESS is the only one.
 */
package com.dorvitra.busapp.common.callback;

public enum TaskCallback {
    SUCCESS
}

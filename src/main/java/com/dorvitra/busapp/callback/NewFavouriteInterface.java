/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.dorvitra.busapp.callback;

public interface NewFavouriteInterface {
}

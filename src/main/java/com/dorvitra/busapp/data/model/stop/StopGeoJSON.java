/*
 * Keeps the "stops" JSON element as an untyped Gson tree instead of mapping it to classes.
 */
package com.dorvitra.busapp.data.model.stop;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class StopGeoJSON {
    @SerializedName("stops")
    public JsonElement geoJsonString;
}

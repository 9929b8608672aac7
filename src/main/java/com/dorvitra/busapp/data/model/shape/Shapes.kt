/*
 * Gson wrapper for a JSON object whose shapes array holds Shape points.
 */
package com.dorvitra.busapp.data.model.shape

import com.google.gson.annotations.SerializedName

class Shapes {
    @SerializedName("shapes")
    var shapesList: List<Shape> = ArrayList()
}

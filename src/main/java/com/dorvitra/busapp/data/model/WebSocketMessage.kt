/*
 * Gson-mapped web socket message: a free-form JSON payload, an optional name, and type and params
 * strings that default to empty.
 */
package com.dorvitra.busapp.data.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WebSocketMessage : Serializable {
    @SerializedName("message")
    var message: JsonElement? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("type")
    var type: String = ""

    @SerializedName("params")
    var params: String = ""
}

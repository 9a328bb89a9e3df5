/*
 * Adds acknowledgement flags to NEWS messages and supplies a Gson deserializer that chooses the
 * class from the JSON "type".
 */
package com.vallelix.module.data.model.domain

import com.google.gson.Gson
import com.google.gson.JsonDeserializer

/** A news item, which may ask its readers to acknowledge that they have read it. */
class NewsModel(val isAckRequired: Boolean = false, val isAcknowledged: Boolean = false) : MessageModel(type = Type.NEWS) {
    /**
     * A fresh Gson without this deserializer does the parse, so it cannot recurse; a message with
     * no "type" gives a MessageModel.
     */
    companion object {
        /** Reads a message of the server as a NewsModel when it is news. */
        val DESERIALIZER = JsonDeserializer<MessageModel> { json, _, _ ->
            Gson().fromJson(json, if (json.asJsonObject["type"]?.asString == Type.NEWS.name) NewsModel::class.java else MessageModel::class.java)
        }
    }
}

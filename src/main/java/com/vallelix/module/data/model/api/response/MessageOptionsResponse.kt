package com.vallelix.module.data.model.api.response

import com.vallelix.module.data.model.domain.OptionType

/** The options the signed-in user has on a message, and who wrote it. */
data class MessageOptionsResponse(val authorEid: String? = null, val options: List<OptionType> = emptyList())

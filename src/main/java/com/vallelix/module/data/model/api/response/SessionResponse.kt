package com.vallelix.module.data.model.api.response

import com.vallelix.module.data.model.domain.UserModel

/** The signed-in user and the network the user works in. */
data class SessionResponse(
    val user: UserModel = UserModel(),
    val networkEid: String = "",
)

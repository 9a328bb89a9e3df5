package com.vallelix.module.data.model.domain

/** A user of the platform; [accountId] names the account behind the user's networks. */
data class UserModel(
    val eid: String = "",
    val accountId: String = "",
    val name: String = "",
    val avatarUrl: String? = null,
    val isAnonymized: Boolean = false,
)

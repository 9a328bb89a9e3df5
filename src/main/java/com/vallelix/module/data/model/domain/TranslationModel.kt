package com.vallelix.module.data.model.domain

/** A message in the signed-in user's language, from the server's translation service. */
data class TranslationModel(val title: String? = null, val body: String = "", val language: String = "")

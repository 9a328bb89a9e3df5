package com.vallelix.model.domain

/** A row of the more menu for an app of the network; [appEntry] is where the app opens. */
data class LegacyMainMenuAppEntry(val name: String, val icon: String?, val uiId: String, val appEntry: String)

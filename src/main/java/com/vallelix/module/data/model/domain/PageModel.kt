package com.vallelix.module.data.model.domain

/** A custom page of the network: an HTML body, with the title and icon of its menu entry. */
data class PageModel(val eid: String = "", val title: String = "", val icon: String = "", val body: String = "")

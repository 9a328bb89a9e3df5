/*
 * Retrofit declaration of the call that fetches a network's custom menu as a list of entries. Each
 * entry field has a default: an empty title and link, and no icon.
 */
package com.vallelix.api.webservice

import retrofit2.http.GET
import retrofit2.http.Path

interface MenuService {
    /** The network's custom menu: a title, an icon and a link each. */
    @GET("api/networks/{networkEid}/menu")
    suspend fun getMenu(@Path("networkEid") networkEid: String): List<MenuEntryResponse>

    data class MenuEntryResponse(val title: String = "", val icon: String? = null, val url: String = "")
}

/*
 * Turns the network's app list into menu rows keyed by eid, each with the key "app_" plus the eid.
 * When an eid repeats, the later app's row wins but keeps the first one's place.
 */
package com.vallelix.api

import com.vallelix.model.domain.LegacyMainMenuAppEntry
import com.vallelix.module.data.model.api.response.NetworkResponse

object ApiJsonResponseParsers {
    /** The more menu's rows of the network's apps, by app eid, in the network's order. */
    @JvmStatic
    fun makeMainMenuAppEntries(apps: List<NetworkResponse.AppModel>): Map<String, LegacyMainMenuAppEntry> =
        apps.associate { it.eid to LegacyMainMenuAppEntry(it.name, it.icon, "app_${it.eid}", it.url) }
}

/*
 * Keeps custom menus per network eid in a StateFlow map; save replaces a network's whole menu.
 */
package com.vallelix.storage.repository.menu

import com.vallelix.ui.navigation.NavigateTo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import javax.inject.Inject
import javax.inject.Singleton

/** An entry of a network's custom menu, with where it goes. */
data class MenuEntry(val title: String, val icon: String?, val navigateTo: NavigateTo)

/** Keeps each network's custom menu; a network whose menu is not stored yet has none. */
@Singleton
class MenuRepositoryCo @Inject constructor() {
    private val menus = MutableStateFlow(emptyMap<String, List<MenuEntry>>())

    @Synchronized
    fun save(networkEid: String, menu: List<MenuEntry>) {
        menus.value = menus.value + (networkEid to menu)
    }

    /**
     * Emits at once, an empty list when none is stored; a save for another network repeats this
     * network's list.
     */
    fun observe(networkEid: String): Flow<List<MenuEntry>> = menus.map { it[networkEid].orEmpty() }
}

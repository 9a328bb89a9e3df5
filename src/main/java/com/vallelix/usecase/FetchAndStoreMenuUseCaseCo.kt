/*
 * Fetches a network's menu in the caller's scope. It waits its turn at the shared RequestDelayer
 * and reads the combined feature toggles once. It then either maps each server entry to a
 * MenuEntry with its parsed navigation target or uses an empty list. The result always replaces
 * the stored menu, so switching the feature off clears it.
 */
package com.vallelix.usecase

import com.vallelix.api.webservice.MenuService
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.menu.MenuEntry
import com.vallelix.storage.repository.menu.MenuRepositoryCo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import javax.inject.Inject
import javax.inject.Singleton

/** Fetches the custom menu of a network that has it on, with where each entry goes, and stores it. */
class FetchAndStoreMenuUseCaseCo(
    private val menuService: MenuService,
    private val menuRepository: MenuRepositoryCo,
    private val featureToggleRepository: FeatureToggleRepositoryCo,
    private val parseUrlForNavigationUseCase: ParseUrlForNavigationUseCase,
    private val requestDelayer: RequestDelayer,
) {
    /** The fetch runs in [scope], and ends with it. */
    fun execute(networkEid: String, scope: CoroutineScope) {
        scope.launch {
            requestDelayer.await()
            // first() takes the current toggles and stops observing, so later toggle changes do
            // not refetch.
            val menu = if (featureToggleRepository.observeCombinedToggles().first().isCustomMenuEnabled) {
                menuService.getMenu(networkEid).map { MenuEntry(it.title, it.icon, parseUrlForNavigationUseCase.execute(it.url)) }
            } else {
                emptyList()
            }
            menuRepository.save(networkEid, menu)
        }
    }

    /** Spaces the fetches, so that a burst of refreshes asks the server at most once a second. */
    @Singleton
    class RequestDelayer @Inject constructor() {
        private var last = 0L

        suspend fun await() {
            // Under the lock, each caller reserves the next slot. If last is 10000 and now is
            // 10300, wait is 700 and last becomes 11000, so a caller at 10400 then waits 1600.
            val wait = synchronized(this) {
                val now = System.currentTimeMillis()
                (last + SPACING_MILLIS - now).coerceAtLeast(0).also { last = now + it }
            }
            delay(wait)
        }

        companion object {
            const val SPACING_MILLIS = 1000L
        }
    }
}

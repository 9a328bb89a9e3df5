/*
 * Checks that both feature-toggle repositories, the Rx one and the coroutine one, emit nothing
 * until network toggles are saved. After that they emit the network flags merged with the local
 * overrides, and emit again whenever either side changes. Both wrap the same development-mode
 * local repository, and trampoline schedulers make every Rx emission happen on the test thread
 * before the next line runs.
 */
package com.vallelix.storage.repository.featuretoggle

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.vallelix.Environment
import com.vallelix.module.data.model.api.response.FeaturesResponse
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureToggleRepositoryTest {
    private val local = LocalFeatureToggleRepository(
        ApplicationProvider.getApplicationContext<Context>(), Gson(), Environment(true, "http://localhost/"), Schedulers.trampoline()
    )

    // Neighbouring flags differ, so a flag read from the wrong field shows.
    private val features = FeaturesResponse(
        eventRemindersEnabled = true, featureAnnouncementsEnabled = false, scheduledNewsEnabled = true,
        advancedUserDeletion = false, trackingUsersEnabled = true, activityControlEnabled = false,
        acknowledgeableNews = true, searchV2 = false, searchFeedback = true, customMenu = false,
        taskManagement = true, taskManagementFeedback = false, multiplePins = true, pinningPolls = false,
    )

    /**
     * Builds the merged model: every flag but two copies the network response above, while
     * postable and customPageLinks stand for the local model's postableOptionsEndpoint and
     * customPageLinkNavigation.
     */
    private fun expected(postable: Boolean, customPageLinks: Boolean) = FeatureToggleModel(
        areEventRemindersEnabled = true, areFeatureAnnouncementsEnabled = false, isScheduledNewsEnabled = true,
        isAdvancedUserDeletionEnabled = false, isTrackingUsersEnabled = true, isActivityControlEnabled = false,
        isAcknowledgeableNewsEnabled = true, isSearchV2Enabled = false, isSearchFeedbackEnabled = true,
        postableOptionsEndpointV2 = postable, isCustomMenuEnabled = false, isTaskManagementEnabled = true,
        isTaskManagementFeedbackEnabled = false, isMultiplePinsEnabled = true, isPinningPollsEnabled = false,
        isCustomPageLinkNavigationEnabled = customPageLinks,
    )

    @Test
    fun `rx toggles wait for the network, then merge both sides and follow each`() {
        val repository = FeatureToggleRepository(local, Schedulers.trampoline())
        val observer = repository.observeCombinedToggles().test()
        // Before any network toggles are saved nothing is emitted and availability reports false.
        observer.assertNoValues()
        assertEquals(false, repository.areNetworkTogglesAvailable())

        repository.saveNetworkToggles(features)
        // This is the repository's apply, not the scope function: its lambda receives the current
        // local model, the returned copy is stored, and the combined stream emits again.
        local.apply { copy(postableOptionsEndpoint = true, customPageLinkNavigation = true) }
        repository.saveNetworkToggles(features.copy(pinningPolls = true))

        // There is one value per change, in order: the first save with local defaults, then the
        // local change, then the second save with pinningPolls turned on.
        observer.assertValues(
            expected(postable = false, customPageLinks = false),
            expected(postable = true, customPageLinks = true),
            expected(postable = true, customPageLinks = true).copy(isPinningPollsEnabled = true),
        )
    }

    @Test
    fun `coroutine toggles wait for the network, then merge both sides and follow each`() = runBlocking {
        val repository = FeatureToggleRepositoryCo(LocalFeatureToggleRepositoryCo(local))
        // A stream that emits nothing within 200 ms gives null, which shows the wait for network
        // toggles.
        assertNull(withTimeoutOrNull(200) { repository.observeCombinedToggles().first() })

        repository.saveNetworkToggles(features)
        assertEquals(expected(postable = false, customPageLinks = false), repository.observeCombinedToggles().first())

        local.apply { copy(postableOptionsEndpoint = true, customPageLinkNavigation = true) }
        repository.saveNetworkToggles(features.copy(pinningPolls = true))
        // After both changes the stream's first value already carries both the local overrides and
        // the new network flag.
        assertEquals(
            expected(postable = true, customPageLinks = true).copy(isPinningPollsEnabled = true),
            repository.observeCombinedToggles().take(1).toList().single()
        )
    }
}

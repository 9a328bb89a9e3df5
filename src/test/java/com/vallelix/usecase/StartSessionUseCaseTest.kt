/*
 * Robolectric tests that wire a StartSessionUseCase through ApiModule against a stub server seeded
 * with a session, two users and a network with colours and features. After execute, the first test
 * checks the stored network eid and account id, the active user, the colours in the NetworkColors
 * singleton, and the feature toggles as seen through both the Rx repository and the coroutine one.
 * The second test points the use case at a server with no seed and expects an HTTP 404 and nothing
 * stored.
 */
package com.vallelix.usecase

import android.content.Context
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.gojuno.koptional.Some
import com.google.gson.Gson
import com.vallelix.Environment
import com.vallelix.dagger.ApiModule
import com.vallelix.module.data.model.domain.UserModel
import com.vallelix.service.MembershipsService
import com.vallelix.storage.DBHandler
import com.vallelix.storage.repository.UserRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepository
import com.vallelix.storage.repository.featuretoggle.FeatureToggleRepositoryCo
import com.vallelix.storage.repository.featuretoggle.LocalFeatureToggleRepository
import com.vallelix.storage.repository.featuretoggle.LocalFeatureToggleRepositoryCo
import com.vallelix.storage.repository.network.NetworkRepositoryCo
import com.vallelix.util.NetworkColors
import com.vallelix.util.SharedStorageUtils
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class StartSessionUseCaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The session names u1 in n1, so the stored account id must be u1's a1; customMenu is left out
     * of the features on purpose to check it defaults to false.
     */
    private val seed = """{
      "session": {"userEid": "u1", "networkEid": "n1"},
      "users": [{"eid": "u1", "accountId": "a1", "name": "Ann Berg"}, {"eid": "u2", "accountId": "a2", "name": "Bo"}],
      "networks": [{"eid": "n1", "name": "Acme", "colors": {"primaryText": "#101010", "link": "#0000AA",
        "toolbarBackground": "#00AA00", "button": "#AA0000"},
        "features": {"taskManagement": true, "multiplePins": true, "searchV2": true}}]
    }"""
    private val server = StubServer(seed)
    /**
     * start returns the base URL, used both for the local toggle repository's environment and for
     * the use case's Retrofit client.
     */
    private val url = server.start()

    private val storage = SharedStorageUtils(context)
    private val users = UserRepository()
    /**
     * Trampoline schedulers run work on the calling thread, so blockingFirst sees what execute
     * stored.
     */
    private val local = LocalFeatureToggleRepository(context, Gson(), Environment(false, url), Schedulers.trampoline())
    private val toggles = FeatureToggleRepository(local, Schedulers.trampoline())
    /**
     * Both toggle repositories read the same local repository, which is why the Rx and coroutine
     * results must be equal.
     */
    private val togglesCo = FeatureToggleRepositoryCo(LocalFeatureToggleRepositoryCo(local))

    /**
     * The server URL is a parameter so the failure test can build the same use case against an
     * empty server.
     */
    private fun useCase(server: String): StartSessionUseCase {
        val api = ApiModule()
        val retrofit = api.retrofit(Environment(false, server), api.okHttpClient(), Gson())
        val networkService = api.networkService(retrofit)
        return StartSessionUseCase(api.sessionService(retrofit), networkService, NetworkRepositoryCo(networkService, DBHandler(context), MembershipsService()),
            users, storage, toggles, togglesCo)
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun `the session start stores the ids, the user, the network colours and the features`() = runBlocking {
        useCase(url).execute()

        assertEquals("n1", storage.networkEid)
        assertEquals("a1", storage.accountId)
        assertEquals(Some(UserModel("u1", "a1", "Ann Berg")), users.observeActiveUserCo().first())
        // The link colour comes from "link" and the toolbar colour from "toolbarBackground" in the
        // network's colours.
        assertEquals(Color.parseColor("#0000AA"), NetworkColors.getInstance().networkLinkColor)
        assertEquals(Color.parseColor("#00AA00"), NetworkColors.getInstance().toolbarBgColor)
        val model = toggles.observeCombinedToggles().blockingFirst()
        assertTrue(model.isTaskManagementEnabled && model.isMultiplePinsEnabled && model.isSearchV2Enabled)
        assertEquals(false, model.isCustomMenuEnabled)
        assertEquals(model, togglesCo.observeCombinedToggles().first())
    }

    @Test
    fun `a session the server does not know stores nothing`() = runBlocking {
        // A server with no seed has no session to return, and the test expects a 404 for it.
        val empty = StubServer()
        try {
            useCase(empty.start()).execute()
            // An AssertionError is not an HttpException, so it escapes the catch and fails the
            // test if execute returns.
            throw AssertionError("no session expected")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        } finally {
            empty.shutdown()
        }
        // After the failed start there must be no network eid stored and no network toggles
        // available.
        assertNull(storage.networkEid)
        assertEquals(false, toggles.areNetworkTogglesAvailable())
    }
}

/*
 * Checks the local toggle repository against the same preferences file it stores into. A
 * development build reads and writes its overrides there and derives the API version from the
 * stored list, while any other build ignores them and reports the default version. The last test
 * pins down how the version comparator orders versions.
 */
package com.vallelix.storage.repository.featuretoggle

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.vallelix.Environment
import com.vallelix.util.apiVersionsComparator
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalFeatureToggleRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("toggles_prefs", Context.MODE_PRIVATE)

    private fun repository(development: Boolean) =
        LocalFeatureToggleRepository(context, Gson(), Environment(development, "http://localhost/"), Schedulers.trampoline())

    @Test
    fun `a development build reads its stored overrides, stores what apply returns and derives the api version`() {
        // commit writes synchronously, so the value is stored before the repository is built.
        prefs.edit().putString("toggles", """{"customPageLinkNavigation":true,"apiVersions":["1.9.0","1.11.12","bad"]}""").commit()
        val repository = repository(development = true)
        assertEquals(LocalFeatureToggleModel(customPageLinkNavigation = true, apiVersions = listOf("1.9.0", "1.11.12", "bad")),
            repository.get().blockingGet())
        // The highest version wins when compared part by part as numbers: 11 beats 9 in the second
        // part, and bad is not picked.
        assertEquals("1.11.12", repository.getApiVersion().blockingGet())

        repository.apply { copy(postableOptionsEndpoint = true, apiVersions = listOf("1.12")) }

        val saved = LocalFeatureToggleModel(postableOptionsEndpoint = true, customPageLinkNavigation = true, apiVersions = listOf("1.12"))
        assertEquals(saved, repository.get().blockingGet())
        assertEquals("1.12", repository.getApiVersion().blockingGet())
        // A new repository reads the same value back, so apply persisted it.
        assertEquals(saved, repository(development = true).get().blockingGet())

        repository.apply { copy(apiVersions = listOf("x.1")) }
        // When no stored version is usable, the default 1.11.11 is reported.
        assertEquals("1.11.11", repository.getApiVersion().blockingGet())
    }

    @Test
    fun `another build ignores stored overrides and always uses the default api version`() {
        prefs.edit().putString("toggles", """{"customPageLinkNavigation":true,"apiVersions":["2.0"]}""").commit()
        val repository = repository(development = false)
        // Outside development the stored overrides are not read, so only defaults come back.
        assertEquals(LocalFeatureToggleModel(), repository.get().blockingGet())

        repository.apply { copy(apiVersions = listOf("2.0")) }
        assertEquals("1.11.11", repository.getApiVersion().blockingGet())
    }

    @Test
    fun `api versions compare part by part as numbers`() {
        val comparator = apiVersionsComparator()
        assertEquals(true, comparator.compare("1.9.9", "1.11.0") < 0)
        // The first part decides: 2 beats 1 whatever follows.
        assertEquals(true, comparator.compare("2", "1.99.99") > 0)
        // 1.11 and 1.11.0 compare as equal.
        assertEquals(0, comparator.compare("1.11", "1.11.0"))
    }
}

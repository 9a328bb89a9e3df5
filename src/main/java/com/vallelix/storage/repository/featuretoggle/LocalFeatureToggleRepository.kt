/*
 * Keeps the locally set toggle model in a BehaviorSubject, persists it as Gson JSON in private
 * SharedPreferences, and derives an API version string from it. At construction an asynchronous
 * job on the IO scheduler seeds the subject: development builds read the stored JSON and fall back
 * to a default model, while other builds start from the default model. observe and get read the
 * subject, so they emit nothing until that seed arrives. save writes the preferences and then the
 * subject, and clears the cached version so that getApiVersion recomputes it.
 */
package com.vallelix.storage.repository.featuretoggle

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.vallelix.Environment
import com.vallelix.dagger.IoScheduler
import com.vallelix.util.apiVersionsComparator
import com.vallelix.util.extractApiVersions

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.BehaviorSubject

class LocalFeatureToggleRepository(
    private val context: Context,
    private val gson: Gson,
    private val environment: Environment,
    @IoScheduler private val scheduler: Scheduler
) {
    /**
     * Memoized result of getApiVersion, where null means it must be computed again; it is volatile
     * so a reset by save is seen by other threads.
     */
    @Volatile
    private var cachedApiVersion: String? = null

    private val cache: BehaviorSubject<LocalFeatureToggleModel> = BehaviorSubject.create()

    /**
     * The preferences are opened lazily, on whichever thread first touches them, usually the IO
     * scheduler during init.
     */
    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    init {
        Completable.fromCallable {
            // Stored overrides are read only in development builds; a missing key yields the
            // default model.
            val model = if (environment.isDevelopmentBuild) {
                prefs.getString(PREFS_KEY, null)?.let {
                    gson.fromJson(it, LocalFeatureToggleModel::class.java)
                } ?: LocalFeatureToggleModel()
            } else {
                LocalFeatureToggleModel()
            }

            cache.onNext(model)
        }
            .subscribeOn(scheduler)
            .subscribe()
    }

    /**
     * Equal consecutive models are filtered out, so saving an unchanged model does not re-trigger
     * the combined toggle streams.
     */
    fun observe(): Observable<LocalFeatureToggleModel> {
        return cache
            .observeOn(scheduler)
            .distinctUntilChanged()
    }

    /**
     * Takes the current model, or waits for the init seed if it has not arrived yet.
     */
    fun get(): Single<LocalFeatureToggleModel> {
        return cache
            .observeOn(scheduler)
            .firstOrError()
    }

    /**
     * Blocks the calling thread until a model is available, then stores whatever the lambda
     * returns when run with the current model as its receiver.
     */
    fun apply(action: LocalFeatureToggleModel.() -> LocalFeatureToggleModel) {
        val current = get()
            .blockingGet()

        save(current.action())
    }

    /**
     * Uses the same lock as getApiVersion, so clearing cachedApiVersion and publishing the new
     * model form one step relative to the version calculation.
     */
    @Synchronized
    fun save(model: LocalFeatureToggleModel) {
        cachedApiVersion = null
        val json = gson.toJson(model)

        prefs.edit()
            .putString(PREFS_KEY, json)
            .apply()

        cache.onNext(model)
    }

    /**
     * Non-development builds always resolve to the fixed default string. Development builds use
     * the highest version in the model, or that same default when it has none. The answer is
     * reused until the next save.
     */
    fun getApiVersion(): Single<String> = get().map {
        synchronized(this) {
            cachedApiVersion ?: run {
                if (environment.isDevelopmentBuild) {
                    // Read under the lock, so a save between get() and here is not undone
                    cache.value!!.calculateApiVersion() ?: "1.11.11"
                } else {
                    "1.11.11"
                }.also {
                    cachedApiVersion = it
                }
            }
        }
    }

    // Largest of the model's API versions, or null if there are none
    private fun LocalFeatureToggleModel.calculateApiVersion(): String? {
        return extractApiVersions()
            .maxWithOrNull(apiVersionsComparator())
    }

    companion object {
        private const val PREFS_NAME = "toggles_prefs"
        private const val PREFS_KEY = "toggles"
    }
}

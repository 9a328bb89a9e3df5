package com.vallelix.dagger

import javax.inject.Qualifier

/** The scheduler for blocking work: disk, network, database. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IoScheduler

/** The Android main thread. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class UiScheduler

/** One thread of its own, on which view models reduce their states in order. */
@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class SingleThreadScheduler

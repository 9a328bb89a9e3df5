/*
 * Builds the Dagger app component when the process starts and injects this application into it.
 * Its DispatchingAndroidInjector then serves Android components that ask for injection, and stays
 * unset until onCreate runs.
 */
package com.vallelix

import android.app.Application
import com.vallelix.dagger.DaggerAppComponent
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector
import javax.inject.Inject

class VallelixApplication : Application(), HasAndroidInjector {
    @Inject
    lateinit var androidInjector: DispatchingAndroidInjector<Any>

    override fun onCreate() {
        super.onCreate()
        DaggerAppComponent.factory().create(this).inject(this)
    }

    override fun androidInjector(): AndroidInjector<Any> = androidInjector
}

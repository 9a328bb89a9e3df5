/*
 * Declares the application's root Dagger graph and the modules that fill it.
 */
package com.vallelix.dagger

import android.app.Application
import com.vallelix.VallelixApplication
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjectionModule
import javax.inject.Singleton

@Singleton
@Component(modules = [AndroidInjectionModule::class, AppModule::class, ApiModule::class, AndroidInjectorsModule::class, ViewModelModule::class])
interface AppComponent {
    fun inject(app: VallelixApplication)

    @Component.Factory
    interface Factory {
        // The bound Application is what AppModule.context returns as Context.
        fun create(@BindsInstance app: Application): AppComponent
    }
}

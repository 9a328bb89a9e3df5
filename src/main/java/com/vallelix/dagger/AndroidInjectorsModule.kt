package com.vallelix.dagger

import com.vallelix.feature.timeline.TimelineFragment
import com.vallelix.ui.activities.MainActivity
import dagger.Module
import dagger.android.ContributesAndroidInjector
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview

/** The activities and fragments that Dagger injects. */
@Module
abstract class AndroidInjectorsModule {
    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    @FlowPreview
    @ExperimentalCoroutinesApi
    @ContributesAndroidInjector
    abstract fun timelineFragment(): TimelineFragment
}

/*
 * Lists the activities and fragments that dagger-android can inject. Each
 * @ContributesAndroidInjector method makes Dagger build an injector for the returned class. A
 * screen calls AndroidInjection or AndroidSupportInjection.inject(this) on itself, as
 * MoreMenuFragment does in onAttach, and that call finds its injector here. A class left out of
 * this list has no injector, so its inject call fails at run time. Every class that a screen
 * injects through these calls must be present in AppComponent's graph.
 */
package com.vallelix.dagger

import com.vallelix.feature.moremenu.MoreMenuFragment
import com.vallelix.feature.news.detail.NewsDetailActivity
import com.vallelix.feature.options.message.MessageOptionsFragment
import com.vallelix.feature.poll.PollDetailActivity
import com.vallelix.feature.search.SearchActivity
import com.vallelix.feature.search.SearchResultsFragment
import com.vallelix.feature.timeline.TimelineFragment
import com.vallelix.ui.activities.MainActivity
import com.vallelix.ui.activities.custompage.CustomPageFragment
import com.vallelix.ui.activities.UpdateDetailActivity
import com.vallelix.ui.fragments.CommentsListFragment
import com.vallelix.ui.fragments.ComposeCommentFragment
import com.vallelix.ui.fragments.FeaturedFragment
import com.vallelix.ui.fragments.tasks.TaskDetailFragment
import com.vallelix.ui.fragments.tasks.TaskListFragment
import dagger.Module
import dagger.android.ContributesAndroidInjector
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview

/** The activities and fragments that Dagger injects. */
@Module
abstract class AndroidInjectorsModule {
    /**
     * Activities and fragments are listed together, because dagger-android uses one mechanism for
     * both.
     */
    @ContributesAndroidInjector
    abstract fun mainActivity(): MainActivity

    @ContributesAndroidInjector
    abstract fun pollDetailActivity(): PollDetailActivity

    @ContributesAndroidInjector
    abstract fun updateDetailActivity(): UpdateDetailActivity

    @ContributesAndroidInjector
    abstract fun newsDetailActivity(): NewsDetailActivity

    @ContributesAndroidInjector
    abstract fun commentsListFragment(): CommentsListFragment

    @ContributesAndroidInjector
    abstract fun composeCommentFragment(): ComposeCommentFragment

    @ContributesAndroidInjector
    abstract fun messageOptionsFragment(): MessageOptionsFragment

    @ContributesAndroidInjector
    abstract fun taskListFragment(): TaskListFragment

    @ContributesAndroidInjector
    abstract fun searchActivity(): SearchActivity

    @ContributesAndroidInjector
    abstract fun customPageFragment(): CustomPageFragment

    @ContributesAndroidInjector
    abstract fun searchResultsFragment(): SearchResultsFragment

    /**
     * These classes carry the experimental coroutine opt-in markers themselves, so any method that
     * names them must repeat the markers.
     */
    @FlowPreview
    @ExperimentalCoroutinesApi
    @ContributesAndroidInjector
    abstract fun taskDetailFragment(): TaskDetailFragment

    @FlowPreview
    @ExperimentalCoroutinesApi
    @ContributesAndroidInjector
    abstract fun moreMenuFragment(): MoreMenuFragment

    @FlowPreview
    @ExperimentalCoroutinesApi
    @ContributesAndroidInjector
    abstract fun featuredFragment(): FeaturedFragment

    @FlowPreview
    @ExperimentalCoroutinesApi
    @ContributesAndroidInjector
    abstract fun timelineFragment(): TimelineFragment
}

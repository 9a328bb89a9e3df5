/*
 * Navigation targets that view states emit, and how they become intents. toIntent covers the
 * targets that are plain intents. It returns null for closing, editing, failures, files and image
 * viewers, which the screen must handle itself. A page goes to MainActivity with SINGLE_TOP, so a
 * MainActivity already on top gets the page id as a new intent instead of being started again.
 * networkEid is used only for a user.
 */
package com.vallelix.ui.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.vallelix.feature.user.list.UserListActivity
import com.vallelix.feature.user.profile.UserActivity
import com.vallelix.ui.activities.MainActivity
import com.vallelix.viewmodel.delegates.messageactions.ReasonNavigateFailed

/** Where a screen goes next. The screen handles those that need it; toIntent builds the rest. */
sealed class NavigateTo

/**
 * Carries no data, so a single object serves every use.
 */
object CloseScreen : NavigateTo()

data class NavigateToEdit(val messageEid: String) : NavigateTo()

data class NavigateToUserFailed(val reasonNavigateFailed: ReasonNavigateFailed) : NavigateTo()

data class NavigateToUser(val userEid: String) : NavigateTo()

data class NavigateToRecipients(val messageEid: String) : NavigateTo()

/** A custom page of the network. */
data class NavigateToPage(val pageEid: String) : NavigateTo()

/** A file of the network, which downloads. */
data class NavigateToFile(val networkEid: String, val fileEid: String) : NavigateTo()

/** The images of a page, shown full screen from the one at [position]. */
data class NavigateToImagesScreen(val position: Int, val imageUrls: List<String>, val imageNames: List<String>) : NavigateTo()

/** A link that no screen of the app shows: a browser opens it. */
data class NavigateToUrl(val url: String) : NavigateTo()

/** The intent of another screen, or null when the target is not a screen of its own. A page is MainActivity's. */
fun NavigateTo.toIntent(context: Context, networkEid: String): Intent? = when (this) {
    is NavigateToUser -> UserActivity.getStartIntent(context, networkEid, userEid)
    is NavigateToRecipients -> UserListActivity.getRecipientsIntent(context, messageEid)
    is NavigateToUrl -> Intent(Intent.ACTION_VIEW, Uri.parse(url))
    is NavigateToPage -> Intent(context, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(MainActivity.PAGE_EID, pageEid)
    else -> null
}

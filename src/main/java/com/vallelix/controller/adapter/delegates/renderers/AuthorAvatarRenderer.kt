/*
 * Sets the avatar's description to the author's name and greys out the header when the author is
 * anonymized. It then loads the avatar through Glide, cropped to a circle. The user subclass adds
 * nothing.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.TextView
import com.vallelix.api.GlideApp
import com.vallelix.ui.models.AuthorState
import com.vallelix.ui.models.HasAuthor
import com.vallelix.ui.view.imageView.AvatarImageView
import nl.vallelix.quatra.R

/** Loads the author's picture; the header is greyed out while the author is anonymized. */
open class AuthorAvatarRenderer<T : HasAuthor>(
    private val itemView: View,
    private val avatarImageView: AvatarImageView,
    private val headerTextView: TextView,
) {
    fun render(item: T) {
        val anonymized = item.authorState == AuthorState.ANONYMIZED
        avatarImageView.contentDescription = item.authorName
        headerTextView.isEnabled = !anonymized
        GlideApp.with(itemView)
            .load(if (anonymized) null else item.authorAvatarUrl)
            .placeholder(R.drawable.icons_user_avatar_placeholder)
            .circleCrop()
            .into(avatarImageView)
    }
}

/** The avatar of a person, who may have been anonymized. */
class UserAuthorAvatarRenderer<T : HasAuthor>(
    itemView: View,
    messageAvatarImageView: AvatarImageView,
    messageHeaderTextView: TextView,
) : AuthorAvatarRenderer<T>(itemView, messageAvatarImageView, messageHeaderTextView)

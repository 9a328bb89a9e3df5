/*
 * Gives an Activity typed shortcuts to the views of the update detail layout, each named exactly
 * as its id. Every read runs findViewById again on the activity, so nothing is cached. The
 * declared type is the cast applied to the result.
 */
package kotlinx.android.synthetic.main.activity_update_detail

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vallelix.ui.view.imageView.AvatarImageView
import nl.vallelix.vallelix.R

// The views of activity_update_detail, as kotlin-android-extensions would give them.
val Activity.updateDetailSwipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.updateDetailSwipeRefreshLayout)
val Activity.updateContainerLayout: ViewGroup get() = findViewById(R.id.updateContainerLayout)
val Activity.messageHeaderTextView: TextView get() = findViewById(R.id.messageHeaderTextView)
/**
 * Typed as plain View, so only View members are reachable through it.
 */
val Activity.likeImageButton: View get() = findViewById(R.id.likeImageButton)
val Activity.countersLikesTextView: TextView get() = findViewById(R.id.countersLikesTextView)
val Activity.commentImageButton: View get() = findViewById(R.id.commentImageButton)
val Activity.messageAvatarImageView: AvatarImageView get() = findViewById(R.id.messageAvatarImageView)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

/*
 * Gives any View typed lookups for the header, title, avatar, options button and like and comment
 * controls of the poll item layout. Each read searches the receiver and its descendants again.
 */
package kotlinx.android.synthetic.main.item_message_poll.view

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.vallelix.ui.view.imageView.AvatarImageView
import nl.vallelix.vallelix.R

// The views of item_message_poll, as kotlin-android-extensions would give them.
val View.likeImageButton: ImageButton get() = findViewById(R.id.likeImageButton)
val View.countersLikesTextView: TextView get() = findViewById(R.id.countersLikesTextView)
/**
 * likeImageButton and commentImageButton are ImageButton here but plain View on the update detail
 * activity; the receiver type and import decide which applies.
 */
val View.commentImageButton: ImageButton get() = findViewById(R.id.commentImageButton)
val View.messageAvatarImageView: AvatarImageView get() = findViewById(R.id.messageAvatarImageView)
val View.headerOptionsCompatImageButton: AppCompatImageButton get() = findViewById(R.id.headerOptionsCompatImageButton)
val View.messageHeaderTextView: TextView get() = findViewById(R.id.messageHeaderTextView)
val View.messageTitleTextView: TextView get() = findViewById(R.id.messageTitleTextView)

/*
 * Typed lookups for the views of the pinned news item layout, searched from whichever View they
 * are called on, with the search repeated on every read.
 */
package kotlinx.android.synthetic.main.item_pinned_news.view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import com.google.android.material.button.MaterialButton
import nl.vallelix.vallelix.R

// The views of item_pinned_news, as kotlin-android-extensions would give them.
val View.readFullButton: MaterialButton get() = findViewById(R.id.readFullButton)
val View.pinMoreIcon: ImageView get() = findViewById(R.id.pinMoreIcon)
val View.pinnedNewsItemContainer: LinearLayout get() = findViewById(R.id.pinnedNewsItemContainer)
/**
 * The poll item's package declares the same View extension, so a file that wildcard-imports both
 * packages must qualify this name to use it.
 */
val View.headerOptionsCompatImageButton: AppCompatImageButton get() = findViewById(R.id.headerOptionsCompatImageButton)
val View.message_news_title_text_view: TextView get() = findViewById(R.id.message_news_title_text_view)
val View.author_header: TextView get() = findViewById(R.id.author_header)

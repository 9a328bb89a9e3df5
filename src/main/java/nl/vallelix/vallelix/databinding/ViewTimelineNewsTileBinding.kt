/*
 * Binds the news tile layout. inflate builds the tile and finds its acknowledgement label layout,
 * and the included acknowledgement view gets its own binding through ViewNewsAckBinding.bind.
 */
package nl.vallelix.vallelix.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.vallelix.vallelix.R

/** View binding of view_timeline_news_tile, as the build's view binding would write it. */
class ViewTimelineNewsTileBinding private constructor(
    val root: LinearLayout,
    val ackNewsLabelLayout: LinearLayout,
    val newsAckInclude: ViewNewsAckBinding,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ViewTimelineNewsTileBinding {
            // Inflating against the parent without attaching gives the root layout parameters from
            // that parent; attaching then happens by hand.
            val root = inflater.inflate(R.layout.view_timeline_news_tile, parent, false) as LinearLayout
            // With a null parent, attachToParent has no effect and the tile stays detached.
            if (attachToParent) parent?.addView(root)
            return ViewTimelineNewsTileBinding(
                root,
                root.findViewById(R.id.ackNewsLabelLayout),
                ViewNewsAckBinding.bind(root.findViewById(R.id.newsAckInclude)),
            )
        }
    }
}

/** View binding of view_news_ack. */
class ViewNewsAckBinding private constructor(val root: LinearLayout, val ackNewsTextView: TextView) {
    companion object {
        /**
         * The view passed in must be a LinearLayout, or the cast throws.
         */
        fun bind(view: View) = ViewNewsAckBinding(view as LinearLayout, view.findViewById(R.id.ackNewsTextView))
    }
}

/*
 * Shows or hides an item's translation block, then fills its title, its "translated from" label
 * and its HTML body. A null translation hides the layout and clears all three texts.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.Translatable
import nl.vallelix.quatra.R

/** The translation block under the original body; hidden when there is no translation. */
class TranslationRenderer(
    private val translationHtmlTextView: TextView,
    private val translationTitleTextView: TextView,
    private val translationLineView: View,
    private val bodyTextView: TextView,
    private val translationLayout: View,
    private val translationLabelTextView: TextView,
) {
    fun render(item: Translatable) {
        val translation = item.translation
        translationLayout.setVisible(translation != null)
        translationLineView.setVisible(translation != null)
        translationTitleTextView.text = translation?.title
        // An empty title is hidden just as a null one is.
        translationTitleTextView.setVisible(!translation?.title.isNullOrEmpty())
        translationLabelTextView.text =
            translation?.let { bodyTextView.resources.getString(R.string.TRANSLATED_FROM, it.language) }
        translationHtmlTextView.text =
            translation?.let { HtmlCompat.fromHtml(it.body, HtmlCompat.FROM_HTML_MODE_COMPACT).trim() }
    }
}

/*
 * Parses the body's HTML into spans and swaps every link for a clickable span that routes by the
 * link's target. It then trims and sets the text, and applies the line limit and read-more from
 * the body's flags.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.HasBody
import com.vallelix.ui.models.Message

/**
 * Writes the HTML body. A link to "user:EID" is a mention and goes to the user listener where one
 * is given, any other link to the url listener; a tap on the body or on read-more goes to the
 * message listener.
 * A truncated body shows its first lines only.
 */
class BodyRenderer(
    private val bodyTextView: TextView,
    private val readMoreTextView: TextView?,
    private val userClickListener: ((String) -> Unit)? = null,
    private val messageClickListener: (Message) -> Unit = {},
    private val urlClickListener: (String) -> Unit = {},
) {
    private var item: HasBody? = null

    init {
        // Without LinkMovementMethod the spans would not react to taps.
        bodyTextView.movementMethod = LinkMovementMethod.getInstance()
        // Only an item that is a Message opens anything; any other body ignores the tap.
        val openMessage = View.OnClickListener { (item as? Message)?.let(messageClickListener) }
        bodyTextView.setOnClickListener(openMessage)
        readMoreTextView?.setOnClickListener(openMessage)
    }

    fun render(item: HasBody) {
        this.item = item
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(item.body.html, HtmlCompat.FROM_HTML_MODE_COMPACT))
        // Each URLSpan is replaced by a ClickableSpan over the same range with the same flags, so
        // links look unchanged but go to these listeners.
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            val url = span.url
            val link = object : ClickableSpan() {
                override fun onClick(widget: View) =
                    userClickListener?.takeIf { url.startsWith(MENTION) }?.invoke(url.removePrefix(MENTION)) ?: urlClickListener(url)
            }
            text.setSpan(link, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span))
            text.removeSpan(span)
        }
        // trim drops whitespace at both ends, such as the newlines fromHtml leaves after a
        // paragraph.
        bodyTextView.text = text.trim()
        // A truncated body stops at five lines; any other body is unbounded.
        bodyTextView.maxLines = if (item.body.isTruncated) TRUNCATED_LINES else Int.MAX_VALUE
        readMoreTextView?.setVisible(item.body.isReadMoreVisible)
    }

    companion object {
        const val MENTION = "user:"
        const val TRUNCATED_LINES = 5
    }
}

// Stand-in for the Aztec editor's text view (org.wordpress.aztec), which the registry does not
// serve: the members this app calls, written from its callers. It shows HTML; each image and video
// shows as a tappable line, and taps on links, images and videos go to the listeners set.
package org.wordpress.aztec

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat

/** The attributes of an HTML element. */
class AztecAttributes(private val values: Map<String, String>) {
    fun getValue(name: String): String? = values[name]
}

/**
 * Unlike Aztec's AztecText, an editable AppCompatEditText, this one is a plain text view.
 */
class AztecText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    interface OnImageTappedListener {
        fun onImageTapped(attrs: AztecAttributes, naturalWidth: Int, naturalHeight: Int)
    }

    interface OnLinkTappedListener {
        fun onLinkTapped(widget: View, url: String)
    }

    interface OnVideoTappedListener {
        fun onVideoTapped(attrs: AztecAttributes)
    }

    private var linkTapEnabled = false
    private var imageListener: OnImageTappedListener? = null
    private var linkListener: OnLinkTappedListener? = null
    private var videoListener: OnVideoTappedListener? = null

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun setHtml(html: String) {
        // Media become link text here; Aztec draws them as image and video spans.
        val media = Regex("<(img|video)[^>]*?src=\"([^\"]*)\"[^>]*>(</video>)?")
            .replace(html) { "<a href=\"${it.groupValues[1]}:${it.groupValues[2]}\">[${it.groupValues[1]}: ${it.groupValues[2].substringAfterLast('/')}]</a>" }
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(media, HtmlCompat.FROM_HTML_MODE_COMPACT))
        text.getSpans(0, text.length, URLSpan::class.java).forEach { span ->
            val tap = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val src = span.url.substringAfter(':')
                    when {
                        // Only src is passed, with size 0 by 0; Aztec passes every attribute and
                        // the natural size.
                        span.url.startsWith("img:") -> imageListener?.onImageTapped(AztecAttributes(mapOf("src" to src)), 0, 0)
                        span.url.startsWith("video:") -> videoListener?.onVideoTapped(AztecAttributes(mapOf("src" to src)))
                        linkTapEnabled -> linkListener?.onLinkTapped(widget, span.url)
                    }
                }
            }
            text.setSpan(tap, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span))
            text.removeSpan(span)
        }
        setText(text)
    }

    fun setLinkTapEnabled(enabled: Boolean) {
        linkTapEnabled = enabled
    }

    fun setOnImageTappedListener(listener: OnImageTappedListener) {
        imageListener = listener
    }

    fun setOnLinkTappedListener(listener: OnLinkTappedListener) {
        linkListener = listener
    }

    fun setOnVideoTappedListener(listener: OnVideoTappedListener) {
        videoListener = listener
    }

    fun removeLinkTappedListener() {
        linkListener = null
    }
}

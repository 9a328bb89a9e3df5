/*
 * Builds the intents that open full-screen images. The image URLs, the names and the starting
 * index are passed as extras.
 */
package com.vallelix.feature.file.detail

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** Images shown full screen: one image, or a row of images opened at one of them. */
class FullscreenImageActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_POSITION = "position"
        const val EXTRA_URLS = "urls"
        const val EXTRA_NAMES = "names"

        /**
         * A single image becomes one-item lists starting at position 0.
         */
        fun getStartIntent(context: Context, url: String, name: String): Intent = getStartIntent(context, 0, listOf(url), listOf(name))

        /** [urls] and [names] are parallel lists; [position] is the image shown first. */
        fun getStartIntent(context: Context, position: Int, urls: List<String>, names: List<String>): Intent =
            Intent(context, FullscreenImageActivity::class.java)
                .putExtra(EXTRA_POSITION, position)
                .putStringArrayListExtra(EXTRA_URLS, ArrayList(urls))
                .putStringArrayListExtra(EXTRA_NAMES, ArrayList(names))
    }
}

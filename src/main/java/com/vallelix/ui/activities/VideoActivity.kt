/*
 * Plays a video; getStartIntent stores the stream address, the file address and the name as
 * extras, and getStartIntentForVideo builds the file-only form with no stream.
 */
package com.vallelix.ui.activities

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** A video player: the stream when there is one ([hls]), else the file. */
class VideoActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_HLS = "hls"
        const val EXTRA_URL = "url"
        const val EXTRA_NAME = "name"

        fun getStartIntent(context: Context, hls: String?, url: String, name: String): Intent =
            Intent(context, VideoActivity::class.java)
                .putExtra(EXTRA_HLS, hls)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_NAME, name)

        /**
         * A null hls is stored as a null extra, so reading it back gives null.
         */
        fun getStartIntentForVideo(context: Context, url: String, fileName: String): Intent = getStartIntent(context, null, url, fileName)
    }
}

package com.vallelix.extensions

import org.wordpress.aztec.AztecAttributes

/** The source of an image or video element. */
val AztecAttributes.srcUrl: String get() = getValue("src").orEmpty()

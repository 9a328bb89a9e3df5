/*
 * Toggles the options button from the item's hasOptions flag on every render.
 */
package com.vallelix.controller.adapter.delegates.renderers

import android.view.View
import com.vallelix.extensions.setVisible
import com.vallelix.ui.models.HasOptions

/** Shows the options button only for messages that have options. */
class OptionsRenderer(private val optionsButton: View) {
    fun render(item: HasOptions) = optionsButton.setVisible(item.hasOptions)
}

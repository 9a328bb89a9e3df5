/*
 * Inflates the custom page layout with no parent and pairs its ScrollView root with the AztecText
 * view with id page. The private constructor makes inflate the only way in.
 */
package nl.vallelix.vallelix.databinding

import android.view.LayoutInflater
import android.widget.ScrollView
import nl.vallelix.vallelix.R
import org.wordpress.aztec.AztecText

/** View binding of fragment_custom_page. */
class FragmentCustomPageBinding private constructor(val root: ScrollView, val page: AztecText) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentCustomPageBinding {
            val root = inflater.inflate(R.layout.fragment_custom_page, null, false) as ScrollView
            return FragmentCustomPageBinding(root, root.findViewById(R.id.page))
        }
    }
}

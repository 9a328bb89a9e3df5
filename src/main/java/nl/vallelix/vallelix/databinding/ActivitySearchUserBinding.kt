/*
 * Inflates the search-user layout and pairs its root with the toolbar inside it; the private
 * constructor makes inflate the only way to build one.
 */
package nl.vallelix.vallelix.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import nl.vallelix.vallelix.R

/** View binding of activity_search_user. */
class ActivitySearchUserBinding private constructor(val root: LinearLayout, val toolbar: Toolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySearchUserBinding {
            // No parent is given, and the cast requires the layout's root to be a LinearLayout.
            val root = inflater.inflate(R.layout.activity_search_user, null, false) as LinearLayout
            return ActivitySearchUserBinding(root, root.findViewById(R.id.toolbar))
        }
    }
}

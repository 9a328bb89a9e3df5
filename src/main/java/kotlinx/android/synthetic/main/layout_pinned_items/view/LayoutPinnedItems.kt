/*
 * Typed lookups for the pinned items ViewPager2 and TabLayout, searched from the receiving View on
 * every read; nothing here links the two.
 */
package kotlinx.android.synthetic.main.layout_pinned_items.view

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import nl.vallelix.vallelix.R

// The views of layout_pinned_items, as kotlin-android-extensions would give them.
val View.pinnedItemsViewPager: ViewPager2 get() = findViewById(R.id.pinnedItemsViewPager)
val View.indicatorTabLayout: TabLayout get() = findViewById(R.id.indicatorTabLayout)

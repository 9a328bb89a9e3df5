/*
 * Sets a menu item's icon and title, with the count folded into the title: title "Inbox" with
 * count 3 becomes "Inbox (3)", while 0 or less leaves it bare.
 */
package com.vallelix.ui.view.actionItemBadge

import android.app.Activity
import android.view.MenuItem
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/** A menu item with an icon and a count beside its title; a count of 0 shows none. */
object ActionItemBadge {
    @JvmStatic
    fun update(activity: Activity, item: MenuItem, @DrawableRes icon: Int, title: String, count: Int) {
        item.icon = ContextCompat.getDrawable(activity, icon)
        item.title = if (count > 0) "$title ($count)" else title
    }
}

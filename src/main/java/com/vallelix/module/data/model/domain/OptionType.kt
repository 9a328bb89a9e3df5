/*
 * Lists every action that a message's options can offer, each carrying the string resource of its
 * label in title. Most come in opposite pairs (NOTIFICATIONS_OFF/ON, NOT_COMMENTABLE/COMMENTABLE,
 * UNLOCK/LOCK, PIN/UNPIN, TRANSLATE/REMOVE_TRANSLATION), and each new constant needs its own
 * string resource.
 */
package com.vallelix.module.data.model.domain

import androidx.annotation.StringRes
import nl.vallelix.vallelix.R

/** What the signed-in user may do to a message; the server names the options the user has on each. */
enum class OptionType(@StringRes val title: Int) {
    DELETE(R.string.OPTION_DELETE),
    UN_VOTE(R.string.OPTION_UN_VOTE),
    NOTIFICATIONS_OFF(R.string.OPTION_NOTIFICATIONS_OFF),
    NOTIFICATIONS_ON(R.string.OPTION_NOTIFICATIONS_ON),
    NOT_COMMENTABLE(R.string.OPTION_NOT_COMMENTABLE),
    COMMENTABLE(R.string.OPTION_COMMENTABLE),
    UNLOCK(R.string.OPTION_UNLOCK),
    LOCK(R.string.OPTION_LOCK),
    END_POLL(R.string.OPTION_END_POLL),
    EDIT(R.string.OPTION_EDIT),
    EDIT_HISTORY(R.string.OPTION_EDIT_HISTORY),
    REPORT_MESSAGE(R.string.OPTION_REPORT_MESSAGE),
    REPORT_USER(R.string.OPTION_REPORT_USER),
    PIN(R.string.OPTION_PIN),
    UNPIN(R.string.OPTION_UNPIN),
    TRANSLATE(R.string.OPTION_TRANSLATE),
    REMOVE_TRANSLATION(R.string.OPTION_REMOVE_TRANSLATION),
}

/*
 * Holds the server's description of one network as it is parsed: its identity, theme colours,
 * permissions at network level and for the signed-in user, subscription plan, events switch, apps
 * and unread count. Every field has a default, so a missing field yields an empty string or list,
 * BASIC, false, zero or the stock colours.
 */
package com.vallelix.module.data.model.api.response

/** A network as the server describes it: its theme colours, what its members may do, its plan. */
data class NetworkResponse(
    val eid: String = "",
    val name: String = "",
    val colors: Colors = Colors(),
    val permissions: List<String> = emptyList(),
    val endUserMetaData: EndUserMetaData = EndUserMetaData(),
    val subscriptionType: Subscription.Type = Subscription.Type.BASIC,
    val isEventsEnabled: Boolean = false,
    val apps: List<AppModel> = emptyList(),
    /** How many messages of the network the signed-in user has not read. */
    val badgeCount: Int = 0,
) {
    /** An app of the network, which opens at its [url]. */
    data class AppModel(val eid: String = "", val name: String = "", val icon: String? = null, val url: String = "")

    /** Colours as "#RRGGBB". */
    data class Colors(
        val primaryText: String = "#212121",
        val link: String = "#1565C0",
        val toolbarBackground: String = "#1565C0",
        val button: String = "#1565C0",
    )

    /** What the signed-in user may do in this network. */
    data class EndUserMetaData(val permissions: List<String> = emptyList())

    /**
     * Wraps the plan type so that it is named Subscription.Type.
     */
    object Subscription {
        enum class Type { BASIC, ENTERPRISE }
    }
}

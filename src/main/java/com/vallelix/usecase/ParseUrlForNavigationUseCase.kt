/*
 * Classifies a link by plain string checks and asks the server only for user links, to learn
 * whether the user is anonymized or gone. Mentions are checked first and use the stored network.
 * Other links are reduced to a path and split on slashes, and only a path of exactly four parts
 * starting with networks stays in the app.
 */
package com.vallelix.usecase

import com.vallelix.Environment
import com.vallelix.api.webservice.NetworkService
import com.vallelix.controller.adapter.delegates.renderers.BodyRenderer
import com.vallelix.ui.navigation.NavigateTo
import com.vallelix.ui.navigation.NavigateToFile
import com.vallelix.ui.navigation.NavigateToPage
import com.vallelix.ui.navigation.NavigateToUrl
import com.vallelix.ui.navigation.NavigateToUser
import com.vallelix.ui.navigation.NavigateToUserFailed
import com.vallelix.util.SharedStorageUtils
import com.vallelix.viewmodel.delegates.messageactions.ReasonNavigateFailed
import retrofit2.HttpException
import java.net.HttpURLConnection
import javax.inject.Inject

/**
 * Turns a link into where the app goes. A link into the network is "{server}networks/{networkEid}/..."
 * or "/networks/{networkEid}/...": ".../users/{userEid}" is the user's profile, unless the user is
 * anonymized or gone; ".../files/{fileEid}" the file; ".../pages/{pageEid}" the custom page. A
 * mention, "user:{userEid}", is a user of the signed-in network. Any other link opens in a browser.
 */
class ParseUrlForNavigationUseCase @Inject constructor(
    private val environment: Environment,
    private val networkService: NetworkService,
    private val sharedStorageUtils: SharedStorageUtils,
) {
    suspend fun execute(url: String): NavigateTo {
        if (url.startsWith(BodyRenderer.MENTION)) return user(sharedStorageUtils.networkEid, url.removePrefix(BodyRenderer.MENTION))
        // A server URL loses the API base and a root-relative link its leading slash, so
        // "/networks/n1/files/f9" splits into networks, n1, files and f9 and gives
        // NavigateToFile("n1", "f9").
        val path = (url.takeIf { it.startsWith(environment.apiBaseUrl) }?.removePrefix(environment.apiBaseUrl) ?: url.takeIf { it.startsWith("/") }?.drop(1))
            ?.split('/')
        // A null path means the link matched neither form. A trailing slash adds an empty fifth
        // part to the split, so such a link also opens in the browser.
        if (path?.size != 4 || path[0] != "networks") return NavigateToUrl(url)
        return when (path[2]) {
            "users" -> user(path[1], path[3])
            "files" -> NavigateToFile(path[1], path[3])
            "pages" -> NavigateToPage(path[3])
            else -> NavigateToUrl(url)
        }
    }

    private suspend fun user(networkEid: String, userEid: String): NavigateTo = try {
        if (networkService.getUser(networkEid, userEid).isAnonymized) {
            NavigateToUserFailed(ReasonNavigateFailed.UserAnonymized)
        } else {
            NavigateToUser(userEid)
        }
    } catch (e: HttpException) {
        // Only a 404 becomes UserNotFound; other HTTP errors and any other failure propagate to
        // the caller.
        if (e.code() != HttpURLConnection.HTTP_NOT_FOUND) throw e
        NavigateToUserFailed(ReasonNavigateFailed.UserNotFound)
    }
}

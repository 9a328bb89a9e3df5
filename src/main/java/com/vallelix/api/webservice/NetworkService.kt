/*
 * Declares, for Retrofit, the read calls on one network, plus reporting a user. They reach the
 * network itself, its users, files, pages, groups, memberships, featured links and features. Each
 * call suspends, fills percent-encoded eids into a path relative to the base URL, and adds query
 * parameters as given.
 */
package com.vallelix.api.webservice

import com.vallelix.module.data.model.api.response.FeaturesResponse
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.domain.FileModel
import com.vallelix.module.data.model.domain.GroupModel
import com.vallelix.module.data.model.domain.PageModel
import com.vallelix.module.data.model.domain.UserModel
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NetworkService {
    /**
     * Answers with a NetworkResponse, whose app list ApiJsonResponseParsers turns into menu rows.
     */
    @GET("api/networks/{networkEid}")
    suspend fun getNetwork(@Path("networkEid") networkEid: String): NetworkResponse

    /**
     * Fetching and reporting a user share the same path.
     */
    @GET("api/networks/{networkEid}/users/{userEid}")
    suspend fun getUser(@Path("networkEid") networkEid: String, @Path("userEid") userEid: String): UserModel

    /**
     * The report is a POST without a body, and it answers with the user.
     */
    @POST("api/networks/{networkEid}/users/{userEid}/report")
    suspend fun reportUser(@Path("networkEid") networkEid: String, @Path("userEid") userEid: String): UserModel

    /**
     * Fetches a single file by eid; searchFiles lists files folder by folder instead.
     */
    @GET("api/networks/{networkEid}/files/{fileEid}")
    suspend fun getFile(@Path("networkEid") networkEid: String, @Path("fileEid") fileEid: String): FileModel

    /** The groups of the network that the signed-in user belongs to. */
    @GET("api/networks/{networkEid}/memberships")
    suspend fun getMemberships(@Path("networkEid") networkEid: String): List<GroupModel>

    /**
     * The query text is sent as it is, so an empty string still adds the query parameter.
     */
    @GET("api/networks/{networkEid}/users")
    suspend fun searchUsers(@Path("networkEid") networkEid: String, @Query("query") query: String): List<UserModel>

    /** The groups of a [kind] ("group", "business_unit", "department"), only the signed-in user's when [mine]. */
    @GET("api/networks/{networkEid}/groups")
    suspend fun searchGroups(
        @Path("networkEid") networkEid: String,
        @Query("query") query: String,
        @Query("kind") kind: String,
        @Query("mine") mine: Boolean
    ): List<GroupModel>

    /**
     * Searches files inside one folder, named by its eid in the path rather than in a query.
     */
    @GET("api/networks/{networkEid}/folders/{folderEid}/files")
    suspend fun searchFiles(
        @Path("networkEid") networkEid: String,
        @Path("folderEid") folderEid: String,
        @Query("query") query: String
    ): List<FileModel>

    @GET("api/networks/{networkEid}/pages/{pageEid}")
    suspend fun getPage(@Path("networkEid") networkEid: String, @Path("pageEid") pageEid: String): PageModel

    /** The links that the network features, or one of its groups when [group] is given. */
    @GET("api/networks/{networkEid}/featured")
    suspend fun getFeatured(@Path("networkEid") networkEid: String, @Query("group") group: String?): List<FeaturedLinkResponse>

    /** A web address ([type] "url"), or a file of the network ([type] "file"), modified at [dateModified]. */
    data class FeaturedLinkResponse(
        val linkId: String = "",
        val title: String = "",
        val type: String = "",
        val url: String = "",
        val fileEid: String = "",
        val mimeType: String = "",
        val dateModified: Long = 0,
    )

    /**
     * The network's features come in their own response, separate from getNetwork's answer.
     */
    @GET("api/networks/{networkEid}/features")
    suspend fun getFeatures(@Path("networkEid") networkEid: String): FeaturesResponse
}

/*
 * Declares, for Retrofit, the calls on one network's messages. They cover reading a message or the
 * whole list, marking it read or acknowledged, its options and translation, its comments with
 * their likes, and likes, votes and replies on the message itself. Every call is a suspend
 * function, so it must run inside a coroutine. Every path has no leading slash, so it resolves
 * against the base URL's own path. The eids are filled into the paths percent-encoded, and most
 * changing calls answer with a MessageModel.
 */
package com.vallelix.api.webservice

import com.vallelix.module.data.model.api.response.MessageOptionsResponse
import com.vallelix.module.data.model.domain.CommentModel
import com.vallelix.module.data.model.domain.MessageModel
import com.vallelix.module.data.model.domain.OptionType
import com.vallelix.module.data.model.domain.TranslationModel
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MessageService {
    @GET("api/networks/{networkEid}/messages/{messageEid}")
    suspend fun getMessage(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    /**
     * Read and acknowledge differ only in the last path segment. Both are a POST without a body,
     * and both answer with the message.
     */
    @POST("api/networks/{networkEid}/messages/{messageEid}/read")
    suspend fun markRead(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    @POST("api/networks/{networkEid}/messages/{messageEid}/acknowledge")
    suspend fun acknowledge(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    @GET("api/networks/{networkEid}/messages/{messageEid}/options")
    suspend fun getOptions(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageOptionsResponse

    /**
     * Applies one of the options that getOptions names, with its [parameters] ("until": the end of a
     * pin, in milliseconds); the answer is the message as it is then.
     */
    @POST("api/networks/{networkEid}/messages/{messageEid}/options/{option}")
    suspend fun applyOption(
        @Path("networkEid") networkEid: String,
        @Path("messageEid") messageEid: String,
        @Path("option") option: OptionType,
        @Body parameters: Map<String, String>
    ): MessageModel

    @GET("api/networks/{networkEid}/messages/{messageEid}/translation")
    suspend fun getTranslation(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): TranslationModel

    @GET("api/networks/{networkEid}/messages/{messageEid}/comments")
    suspend fun getComments(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): List<CommentModel>

    /**
     * The map is sent as the request body through the configured converter, so its keys are the
     * caller's to choose; the answer is a CommentModel.
     */
    @POST("api/networks/{networkEid}/messages/{messageEid}/comments")
    suspend fun postComment(
        @Path("networkEid") networkEid: String,
        @Path("messageEid") messageEid: String,
        @Body comment: Map<String, String>
    ): CommentModel

    /**
     * Liking and unliking a comment share one path: POST adds the like, DELETE removes it, and
     * both answer with the comment.
     */
    @POST("api/networks/{networkEid}/messages/{messageEid}/comments/{commentEid}/like")
    suspend fun likeComment(
        @Path("networkEid") networkEid: String,
        @Path("messageEid") messageEid: String,
        @Path("commentEid") commentEid: String
    ): CommentModel

    @DELETE("api/networks/{networkEid}/messages/{messageEid}/comments/{commentEid}/like")
    suspend fun unlikeComment(
        @Path("networkEid") networkEid: String,
        @Path("messageEid") messageEid: String,
        @Path("commentEid") commentEid: String
    ): CommentModel

    /**
     * The whole list comes in one call, with no paging parameters.
     */
    @GET("api/networks/{networkEid}/messages")
    suspend fun getMessages(@Path("networkEid") networkEid: String): List<MessageModel>

    /**
     * Liking and unliking a message share one path, told apart only by POST or DELETE.
     */
    @POST("api/networks/{networkEid}/messages/{messageEid}/like")
    suspend fun like(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    @DELETE("api/networks/{networkEid}/messages/{messageEid}/like")
    suspend fun unlike(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    /**
     * The vote travels in the body map. retractVote uses DELETE on the same path with no body.
     */
    @POST("api/networks/{networkEid}/messages/{messageEid}/votes")
    suspend fun vote(
        @Path("networkEid") networkEid: String,
        @Path("messageEid") messageEid: String,
        @Body vote: Map<String, String>
    ): MessageModel

    @DELETE("api/networks/{networkEid}/messages/{messageEid}/votes")
    suspend fun retractVote(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    /**
     * Posts its body map to the rsvp path and answers with the message.
     */
    @POST("api/networks/{networkEid}/messages/{messageEid}/rsvp")
    suspend fun respond(
        @Path("networkEid") networkEid: String,
        @Path("messageEid") messageEid: String,
        @Body response: Map<String, String>
    ): MessageModel
}

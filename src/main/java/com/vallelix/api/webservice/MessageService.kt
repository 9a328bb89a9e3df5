package com.vallelix.api.webservice

import com.vallelix.module.data.model.domain.MessageModel
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface MessageService {
    @GET("api/networks/{networkEid}/messages")
    suspend fun getMessages(@Path("networkEid") networkEid: String): List<MessageModel>

    @POST("api/networks/{networkEid}/messages/{messageEid}/like")
    suspend fun like(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    @DELETE("api/networks/{networkEid}/messages/{messageEid}/like")
    suspend fun unlike(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    @POST("api/networks/{networkEid}/messages/{messageEid}/votes")
    suspend fun vote(
        @Path("networkEid") networkEid: String,
        @Path("messageEid") messageEid: String,
        @Body vote: Map<String, String>
    ): MessageModel

    @DELETE("api/networks/{networkEid}/messages/{messageEid}/votes")
    suspend fun retractVote(@Path("networkEid") networkEid: String, @Path("messageEid") messageEid: String): MessageModel

    @POST("api/networks/{networkEid}/messages/{messageEid}/rsvp")
    suspend fun respond(
        @Path("networkEid") networkEid: String,
        @Path("messageEid") messageEid: String,
        @Body response: Map<String, String>
    ): MessageModel
}

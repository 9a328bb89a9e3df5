package com.vallelix.api.webservice

import com.vallelix.module.data.model.api.response.FeaturesResponse
import com.vallelix.module.data.model.api.response.NetworkResponse
import com.vallelix.module.data.model.domain.FileModel
import com.vallelix.module.data.model.domain.UserModel
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface NetworkService {
    @GET("api/networks/{networkEid}")
    suspend fun getNetwork(@Path("networkEid") networkEid: String): NetworkResponse

    @GET("api/networks/{networkEid}/users/{userEid}")
    suspend fun getUser(@Path("networkEid") networkEid: String, @Path("userEid") userEid: String): UserModel

    @POST("api/networks/{networkEid}/users/{userEid}/report")
    suspend fun reportUser(@Path("networkEid") networkEid: String, @Path("userEid") userEid: String): UserModel

    @GET("api/networks/{networkEid}/files/{fileEid}")
    suspend fun getFile(@Path("networkEid") networkEid: String, @Path("fileEid") fileEid: String): FileModel

    @GET("api/networks/{networkEid}/features")
    suspend fun getFeatures(@Path("networkEid") networkEid: String): FeaturesResponse
}

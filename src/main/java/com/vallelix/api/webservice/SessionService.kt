/*
 * Retrofit call for the current session, the only path outside any network.
 */
package com.vallelix.api.webservice

import com.vallelix.module.data.model.api.response.SessionResponse
import retrofit2.http.GET

interface SessionService {
    @GET("api/session")
    suspend fun getSession(): SessionResponse
}

/*
 * Declares, for Retrofit, the calls on one network's tasks: the list, a single task, setting a
 * task's status and deleting a task.
 */
package com.vallelix.api.webservice

import com.vallelix.module.data.model.domain.TaskModel
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

interface TaskService {
    @GET("api/networks/{networkEid}/tasks")
    suspend fun getTasks(@Path("networkEid") networkEid: String): List<TaskModel>

    @GET("api/networks/{networkEid}/tasks/{taskEid}")
    suspend fun getTask(@Path("networkEid") networkEid: String, @Path("taskEid") taskEid: String): TaskModel

    /**
     * The status goes in the body as a map of flags, and the answer is the task.
     */
    @POST("api/networks/{networkEid}/tasks/{taskEid}/status")
    suspend fun setStatus(
        @Path("networkEid") networkEid: String,
        @Path("taskEid") taskEid: String,
        @Body status: Map<String, Boolean>
    ): TaskModel

    /**
     * Delete answers with a TaskModel rather than an empty body.
     */
    @DELETE("api/networks/{networkEid}/tasks/{taskEid}")
    suspend fun delete(@Path("networkEid") networkEid: String, @Path("taskEid") taskEid: String): TaskModel
}

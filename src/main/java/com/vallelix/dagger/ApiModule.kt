/*
 * Builds the REST stack. There is one OkHttpClient and one Retrofit, which uses the singleton Gson
 * from AppModule and the base URL from Environment. Each service interface is created from that
 * shared Retrofit.
 */
package com.vallelix.dagger

import com.google.gson.Gson
import com.vallelix.Environment
import com.vallelix.api.webservice.MenuService
import com.vallelix.api.webservice.MessageService
import com.vallelix.api.webservice.NetworkService
import com.vallelix.api.webservice.SessionService
import com.vallelix.api.webservice.TaskService
import dagger.Module
import dagger.Provides
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import javax.inject.Singleton

/** The REST client: Retrofit over OkHttp and Gson, at the address the environment names. */
@Module
class ApiModule {
    /**
     * As a singleton, the client's connection pool and threads are shared by every service.
     */
    @Provides
    @Singleton
    fun okHttpClient(): OkHttpClient = OkHttpClient()

    @Provides
    @Singleton
    fun retrofit(environment: Environment, client: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(environment.apiBaseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .build()

    /**
     * The service providers have no scope, so each injection gets a new proxy, while all proxies
     * run on the same Retrofit and client.
     */
    @Provides
    fun sessionService(retrofit: Retrofit): SessionService = retrofit.create(SessionService::class.java)

    @Provides
    fun networkService(retrofit: Retrofit): NetworkService = retrofit.create(NetworkService::class.java)

    @Provides
    fun menuService(retrofit: Retrofit): MenuService = retrofit.create(MenuService::class.java)

    @Provides
    fun taskService(retrofit: Retrofit): TaskService = retrofit.create(TaskService::class.java)

    @Provides
    fun messageService(retrofit: Retrofit): MessageService = retrofit.create(MessageService::class.java)
}

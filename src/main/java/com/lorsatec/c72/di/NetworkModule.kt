/*
 * Builds the single Retrofit client and the RFIDApiService proxy made from it. Request bodies and
 * replies are converted to and from JSON by Gson.
 */
package com.lorsatec.c72.di

import com.lorsatec.c72.data.api.RFIDApiService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** The API's base URL; the JVM system property c72.api.url points it elsewhere. */
    private const val BASE_URL = "https://api.example/"

    /**
     * Retrofit rejects a base URL that does not end in a slash, so a value set in c72.api.url
     * needs a trailing slash too.
     */
    @Provides
    @Singleton
    fun provideRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("c72.api.url") ?: BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    @Provides
    @Singleton
    fun provideRFIDApiService(retrofit: Retrofit): RFIDApiService = retrofit.create(RFIDApiService::class.java)
}

/*
 * Declares the two Retrofit POST calls. Login sends the device fields with no Authorization header
 * and returns the token inside LoginResponse. The scan call needs that token, any extra headers
 * from the map, and the string list body. Both return Response, so callers must check the HTTP
 * status themselves.
 */
package com.lorsatec.c72.data.api

import com.lorsatec.c72.data.model.LoginRequest
import com.lorsatec.c72.data.model.LoginResponse
import com.lorsatec.c72.data.model.SendTagResponse
import com.lorsatec.c72.data.model.StringListRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface RFIDApiService {
    /**
     * Uplink login - không cần Authorization header
     */
    @POST("auth/device/uplink")
    suspend fun login(
        @Body request: LoginRequest = LoginRequest()
    ): Response<LoginResponse>

    /**
     * Gửi scan - cần Authorization header
     */
    @POST("v2/scan/process")
    suspend fun sendStringList(
        @Header("Authorization") token: String,
        @HeaderMap locationHeaders: Map<String, String>,
        @Body request: StringListRequest
    ): Response<SendTagResponse>
}

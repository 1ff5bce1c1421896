/*
 * Connects local RFID tag storage with the remote API through a single shared instance. Tag
 * queries and edits go straight to the DAO. Login and upload call the API service and return a
 * Result instead of throwing. A login with otp 0 stores the token through TokenManager, and
 * getToken reads it back only while it is under a day old. sendStringList uploads a batch and then
 * writes each tag's SENT or NOT_SENT status through the DAO.
 */
package com.lorsatec.c72.data.repository

import android.util.Log
import com.lorsatec.c72.data.api.RFIDApiService
import com.lorsatec.c72.data.dao.RFIDTagDao
import com.lorsatec.c72.data.model.Data
import com.lorsatec.c72.data.model.LoginRequest
import com.lorsatec.c72.data.model.RFIDTag
import com.lorsatec.c72.data.model.SendStatus
import com.lorsatec.c72.data.model.StringListRequest
import com.lorsatec.c72.data.model.TagItem
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RFIDRepository @Inject constructor(
    private val apiService: RFIDApiService,
    private val rfidTagDao: RFIDTagDao,
    private val tokenManager: TokenManager
) {

    fun getAllTags(): Flow<List<RFIDTag>> = rfidTagDao.getAllTags()

    suspend fun insertTag(tag: RFIDTag) = rfidTagDao.insertTag(tag)

    suspend fun insertTags(tags: List<RFIDTag>) = rfidTagDao.insertTags(tags)

    suspend fun updateTagStatus(tagId: String, status: SendStatus) = rfidTagDao.updateTagStatus(tagId, status)

    suspend fun getTagsByStatus(status: SendStatus) = rfidTagDao.getTagsByStatus(status)

    suspend fun deleteAllTags() = rfidTagDao.deleteAllTags()

    suspend fun deleteTag(tagId: String) = rfidTagDao.deleteTag(tagId)

    suspend fun login(request: LoginRequest): Result<Data> {
        return try {
            val response = apiService.login(request)
            Log.i("LOGIN", response.errorBody().toString())
            if (response.isSuccessful) {

                // A successful HTTP response with no body or no data object is still reported as a
                // failure.
                response.body()?.data?.let {
                    // The token is stored only when otp is 0. For any other otp the data still
                    // comes back as success, but TokenManager is left unchanged, so getToken keeps
                    // returning its earlier result.
                    if(it.otp == 0) {
                        val token = response.body()?.data?.token ?: ""
                        tokenManager.saveToken(token)
                    }

                    Result.success(it)
                } ?: Result.failure(Exception("Empty response body"))
            } else {
                Result.failure(Exception("Login failed"))
            }
        } catch (e: Exception) {
            Log.i("LOGIN", e.message ?: "Unknown error occurred")
            Result.failure(e)
        }
    }

    /**
     * Success needs both a saved timestamp under 24 hours old and a non-null stored token. If
     * either is missing, the same failure message is returned.
     */
    fun getToken(): Result<String> {
        return try {
            if (tokenManager.isTokenValid()) {
                tokenManager.getToken()
                    ?.let { Result.success(it) }
                    ?: Result.failure(Exception("Token is not valid"))
            } else {
                Result.failure(Exception("Token is not valid"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun sendStringList(token:String, header:Map<String,String>,tags: List<RFIDTag>): Result<Unit> {
        return try {
            // Each tag becomes one item, with tagId sent as the barcode. The whole list goes out
            // in a single request, so the batch succeeds or fails as a unit.
            val tagItems = tags.map { tag ->
                TagItem(
                    barcode = tag.tagId,
                    timestamp = tag.timestamp,
                    latitude = tag.latitude,
                    longitude = tag.longitude,
                )
            }
            val request = StringListRequest(data = tagItems)
            val response = apiService.sendStringList(token, header, request)

            // Every tag in the list gets the same status. With an empty list the request is still
            // sent and no status is written.
            if (response.isSuccessful) {
                Log.i("SCAN","scan success")
                // Update status to SENT for successfully sent tags
                tags.forEach { tag ->
                    updateTagStatus(tag.tagId, SendStatus.SENT)
                }
                Result.success(Unit)
            } else {
                Log.i("SCAN","scan success but sth went wrong")
                // Update status to NOT_SENT for failed tags
                tags.forEach { tag ->
                    updateTagStatus(tag.tagId, SendStatus.NOT_SENT)
                }
                Result.failure(Exception("Failed to send tags"))
            }
        } catch (e: Exception) {
            // This is reached by any exception in the try block, including one thrown by a status
            // update after a successful response, and every tag is then set to NOT_SENT.
            Log.e("SCAN", "Exception occurred", e)
            // Update status to NOT_SENT for exception cases
            tags.forEach { tag ->
                updateTagStatus(tag.tagId, SendStatus.NOT_SENT)
            }
            Result.failure(e)
        }
    }
}

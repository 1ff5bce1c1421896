/*
 * Provides Room access to the rfid_tags table. It offers an observable list of all rows oldest
 * first, a one-shot lookup by send status in timestamp order, inserts and a status update by
 * tagId. getAllTags is a Flow that re-emits after every change to the table, so observers see
 * inserts, status changes and deletes without querying again.
 */
package com.lorsatec.c72.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lorsatec.c72.data.model.RFIDTag
import com.lorsatec.c72.data.model.SendStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface RFIDTagDao {
    @Query("SELECT * FROM rfid_tags ORDER BY timestamp ASC")
    fun getAllTags(): Flow<List<RFIDTag>>

    @Query("SELECT * FROM rfid_tags WHERE status = :status ORDER BY timestamp ASC")
    suspend fun getTagsByStatus(status: SendStatus): List<RFIDTag>

    /**
     * A row whose primary key already exists is overwritten rather than raising a conflict, and
     * insertTags does the same for each element.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTag(tag: RFIDTag)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTags(tags: List<RFIDTag>)

    /**
     * If no row has this tagId the update changes nothing and raises no error.
     */
    @Query("UPDATE rfid_tags SET status = :status WHERE tagId = :tagId")
    suspend fun updateTagStatus(tagId: String, status: SendStatus)

    @Query("DELETE FROM rfid_tags WHERE tagId = :tagId")
    suspend fun deleteTag(tagId: String)

    @Query("DELETE FROM rfid_tags")
    suspend fun deleteAllTags()
}

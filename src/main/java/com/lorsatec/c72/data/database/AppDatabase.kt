/*
 * Holds the Room database of RFID tags as one shared instance per process, built lazily with
 * double-checked locking. The schema is version 1 with destructive fallback, so a version change
 * that has no migration drops all stored tags instead of failing.
 */
package com.lorsatec.c72.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lorsatec.c72.data.dao.RFIDTagDao
import com.lorsatec.c72.data.model.RFIDTag

@Database(entities = [RFIDTag::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    abstract fun rfidTagDao(): RFIDTagDao

    companion object {
        /**
         * Volatile makes the write under the lock visible to the unlocked first read in other
         * threads.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // Another thread may have built it while this one waited for the lock.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "rfid_database"
                )
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
}

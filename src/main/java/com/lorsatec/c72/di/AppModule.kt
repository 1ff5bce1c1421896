/*
 * Provides the app-wide objects: the Room database, its DAO, the scanner preferences and the
 * update manager, all built from the application context.
 */
package com.lorsatec.c72.di

import android.content.Context
import com.lorsatec.c72.data.dao.RFIDTagDao
import com.lorsatec.c72.data.database.AppDatabase
import com.lorsatec.c72.service.AppUpdateManager
import com.lorsatec.c72.utils.ScannerPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /** The plain Context that TokenManager, LocationManager and StringListViewModel ask for. */
    @Provides
    fun provideContext(@ApplicationContext context: Context): Context = context

    @Provides
    @Singleton
    fun provideDatabase(context: Context): AppDatabase = AppDatabase.getDatabase(context)

    /**
     * Unscoped, yet every call returns the same DAO: the database is a singleton, and rfidTagDao()
     * caches the instance it builds.
     */
    @Provides
    fun provideRFIDTagDao(database: AppDatabase): RFIDTagDao = database.rfidTagDao()

    @Provides
    @Singleton
    fun provideScannerPreferences(context: Context): ScannerPreferences = ScannerPreferences(context)

    /**
     * One instance serves the whole app, but UpdateCheckWorker builds its own AppUpdateManager
     * instead of using this one.
     */
    @Provides
    @Singleton
    fun provideAppUpdateManager(context: Context): AppUpdateManager = AppUpdateManager(context)
}

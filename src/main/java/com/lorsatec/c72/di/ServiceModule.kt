/*
 * Tells Hilt how to build an RFIDService from the context and the scanner preferences.
 */
package com.lorsatec.c72.di

import android.content.Context
import com.lorsatec.c72.service.RFIDService
import com.lorsatec.c72.utils.ScannerPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Installed in the singleton component, but the provider has no scope, so each injection still
 * builds a new RFIDService.
 */
@Module
@InstallIn(SingletonComponent::class)
object ServiceModule {

    /**
     * A service for each StringListViewModel: it opens the reader when created, and the view
     * model's onCleared releases it, so an activity opened again gets a reader of its own.
     */
    @Provides
    fun provideRFIDService(context: Context, scannerPreferences: ScannerPreferences): RFIDService =
        RFIDService(context, scannerPreferences)
}

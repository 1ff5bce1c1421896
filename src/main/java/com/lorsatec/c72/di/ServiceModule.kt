package com.lorsatec.c72.di

import android.content.Context
import com.lorsatec.c72.service.RFIDService
import com.lorsatec.c72.utils.ScannerPreferences
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object ServiceModule {

    /** One reader for the whole app. */
    @Provides
    @Singleton
    fun provideRFIDService(context: Context, scannerPreferences: ScannerPreferences): RFIDService =
        RFIDService(context, scannerPreferences)
}

/*
 * Registers a Hilt provider in the singleton component, so TokenManager can be injected app-wide.
 */
package store.baniyas.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import store.baniyas.core.datastore.TokenManager

/**
 * Provides the app-scoped TokenManager.
 */
@Module
@InstallIn(SingletonComponent::class)
object DataStoreModule {

    /**
     * Singleton scope means every consumer shares one TokenManager built from the application
     * context.
     */
    @Provides
    @Singleton
    fun provideTokenManager(
        @ApplicationContext context: Context
    ): TokenManager = TokenManager(context)
}

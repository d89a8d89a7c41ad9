/*
 * Binds the Application passed to the constructor, and objects built from it, as singletons, so
 * Context and Resources resolve to that same application.
 */
package com.zennenix.sdk.core.di

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(
  private val application: Application
) {

  @Provides
  @Singleton
  fun provideApplication() = application

  @Provides
  @Singleton
  fun provideContext(): Context = application

  @Provides
  @Singleton
  fun provideResources(): Resources = application.resources

  /**
   * Lenient parsing lets this Gson accept JSON that strict mode rejects.
   */
  @Provides
  @Singleton
  fun provideGson(): Gson = GsonBuilder().setLenient().create()

    @Provides
    @Singleton
    fun providePreferencesStore(): Database = Database(
        application,
        "zennenix_shared_params",
        "U29maWE=",
        false
    )

}

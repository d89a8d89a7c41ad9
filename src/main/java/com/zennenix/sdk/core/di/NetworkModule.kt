package com.zennenix.sdk.core.di

import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetworkModule {

  @Provides
  @Singleton
  fun provideOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
    .connectTimeout(30, TimeUnit.SECONDS)
    .readTimeout(30, TimeUnit.SECONDS)
    .build()

  /**
   * The base URL is read from the system property "zennenix.baseUrl" when Retrofit is built; a
   * missing trailing slash is added, since Retrofit rejects a base URL without one.
   */
  @Provides
  @Singleton
  fun provideRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty("zennenix.baseUrl", "http://localhost:8080/").let { if (it.endsWith("/")) it else "$it/" })
    .client(okHttpClient)
    .addConverterFactory(GsonConverterFactory.create(gson))
    .build()

  @Provides
  @Singleton
  fun provideApiEndpoints(retrofit: Retrofit): ZennenixApi = retrofit.create(ZennenixApi::class.java)

}

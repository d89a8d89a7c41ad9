/*
 * Supplies an OkHttpClient from NetworkModule.provideOkHttpClient(), throwing NullPointerException
 * with a fixed message on null. No client is kept, so whether callers share one client depends on
 * the module or on whatever wraps this factory.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  public OkHttpClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public final OkHttpClient get() {
    return provideOkHttpClient();
  }

  public final OkHttpClient provideOkHttpClient() {
    return providesOkHttpClient(module);
  }

  public static OkHttpClientFactory create(NetworkModule module) {
    return new OkHttpClientFactory(module);
  }

  public static OkHttpClient providesOkHttpClient(NetworkModule module) {
    return Preconditions.checkNotNull(module.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

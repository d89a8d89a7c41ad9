package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Builds ZennenixApi from a Retrofit instance. Retrofit is pulled from its provider on every get(),
 * so any sharing of Retrofit instances is decided by that provider.
 */
public final class ApiEndpointsFactory implements Factory<ZennenixApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiEndpointsFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public final ZennenixApi get() {
    return provideApiEndpoints();
  }

  /**
   * The Retrofit provider runs before the module. Its errors come out before provideApiEndpoints
   * is called.
   */
  public final ZennenixApi provideApiEndpoints() {
    return providesApiEndpoints(module, retrofitProvider.get());
  }

  public static ApiEndpointsFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiEndpointsFactory(module, retrofitProvider);
  }

  /**
   * Static form for an existing Retrofit. A null result throws NullPointerException.
   */
  public static ZennenixApi providesApiEndpoints(NetworkModule module, Retrofit retrofit) {
    return Preconditions.checkNotNull(module.provideApiEndpoints(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}

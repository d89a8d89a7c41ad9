package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a ZennenixClient from the module and a ZennenixApi. The api is pulled from its provider on
 * every get(), so each call can see a different api.
 */
public final class ApiServiceFactory implements Factory<ZennenixClient> {
  private final RepositoryModule module;

  private final Provider<ZennenixApi> apiProvider;

  public ApiServiceFactory(RepositoryModule module, Provider<ZennenixApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public final ZennenixClient get() {
    return provideApiService();
  }

  /**
   * apiProvider.get() runs first. A failure there stops the call before the module is reached.
   */
  public final ZennenixClient provideApiService() {
    return providesApiService(module, apiProvider.get());
  }

  public static ApiServiceFactory create(RepositoryModule module, Provider<ZennenixApi> apiProvider) {
    return new ApiServiceFactory(module, apiProvider);
  }

  /**
   * Static form taking an already resolved api. A null result throws NullPointerException.
   */
  public static ZennenixClient providesApiService(
      RepositoryModule module, ZennenixApi api) {
    return Preconditions.checkNotNull(module.provideZennenixClient(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}

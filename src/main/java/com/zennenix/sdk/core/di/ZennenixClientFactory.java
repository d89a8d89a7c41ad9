package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds a ZennenixClient from the module and a ZennenixApi. The api is pulled from its provider on
 * every get(), so each call can see a different api.
 */
public final class ZennenixClientFactory implements Factory<ZennenixClient> {
  private final RepositoryModule module;

  private final Provider<ZennenixApi> apiProvider;

  public ZennenixClientFactory(RepositoryModule module, Provider<ZennenixApi> apiProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
  }

  @Override
  public final ZennenixClient get() {
    return provideZennenixClient();
  }

  /**
   * apiProvider.get() runs first. A failure there stops the call before the module is reached.
   */
  public final ZennenixClient provideZennenixClient() {
    return providesZennenixClient(module, apiProvider.get());
  }

  public static ZennenixClientFactory create(RepositoryModule module, Provider<ZennenixApi> apiProvider) {
    return new ZennenixClientFactory(module, apiProvider);
  }

  /**
   * Static form taking an already resolved api. A null result throws NullPointerException.
   */
  public static ZennenixClient providesZennenixClient(
      RepositoryModule module, ZennenixApi api) {
    return Preconditions.checkNotNull(module.provideZennenixClient(api), "Cannot return null from a non-@Nullable @Provides method");
  }
}

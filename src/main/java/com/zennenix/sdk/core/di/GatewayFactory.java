package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * PermissionManager is produced by providePermissionManager(). Nothing is cached across get() calls.
 */
public final class GatewayFactory implements Factory<PermissionManager> {
  private final RepositoryModule module;

  public GatewayFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final PermissionManager get() {
    return provideGateway();
  }

  public final PermissionManager provideGateway() {
    return providesGateway(module);
  }

  public static GatewayFactory create(RepositoryModule module) {
    return new GatewayFactory(module);
  }

  /**
   * A null from the module throws NullPointerException.
   */
  public static PermissionManager providesGateway(RepositoryModule module) {
    return Preconditions.checkNotNull(module.providePermissionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

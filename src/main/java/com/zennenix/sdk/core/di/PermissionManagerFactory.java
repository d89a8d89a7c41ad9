/*
 * Supplies PermissionManager from RepositoryModule. get() delegates to the instance method, which
 * delegates to the static helper holding the module call.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * PermissionManager is produced by providePermissionManager(). Nothing is cached across get() calls.
 */
public final class PermissionManagerFactory implements Factory<PermissionManager> {
  private final RepositoryModule module;

  public PermissionManagerFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final PermissionManager get() {
    return providePermissionManager();
  }

  public final PermissionManager providePermissionManager() {
    return providesPermissionManager(module);
  }

  public static PermissionManagerFactory create(RepositoryModule module) {
    return new PermissionManagerFactory(module);
  }

  /**
   * Null from the module throws NullPointerException with the fixed message, so callers can rely
   * on a non-null manager.
   */
  public static PermissionManager providesPermissionManager(RepositoryModule module) {
    return Preconditions.checkNotNull(module.providePermissionManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

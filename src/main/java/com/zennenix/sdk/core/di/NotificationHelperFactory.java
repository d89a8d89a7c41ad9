/*
 * Supplies NotificationHelper from RepositoryModule. get(), the instance method and the static
 * helper form one chain ending in a single module call.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * NotificationHelper comes from provideNotificationHelper(). Each get() calls the module
 * again.
 */
public final class NotificationHelperFactory implements Factory<NotificationHelper> {
  private final RepositoryModule module;

  public NotificationHelperFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final NotificationHelper get() {
    return provideNotificationHelper();
  }

  public final NotificationHelper provideNotificationHelper() {
    return providesNotificationHelper(module);
  }

  public static NotificationHelperFactory create(RepositoryModule module) {
    return new NotificationHelperFactory(module);
  }

  /**
   * A null from the module is rejected with a NullPointerException carrying the fixed message, so
   * every caller receives a non-null helper.
   */
  public static NotificationHelper providesNotificationHelper(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideNotificationHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * NotificationHelper comes from provideNotificationHelper(). Each get() calls the module
 * again.
 */
public final class SessionFactory implements Factory<NotificationHelper> {
  private final RepositoryModule module;

  public SessionFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final NotificationHelper get() {
    return provideSession();
  }

  public final NotificationHelper provideSession() {
    return providesSession(module);
  }

  public static SessionFactory create(RepositoryModule module) {
    return new SessionFactory(module);
  }

  /**
   * A null module result throws NullPointerException here.
   */
  public static NotificationHelper providesSession(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideNotificationHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

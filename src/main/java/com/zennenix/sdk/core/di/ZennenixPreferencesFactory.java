/*
 * Supplies ZennenixPreferences from RepositoryModule through get(), then
 * provideZennenixPreferences(), then the static helper that calls the module.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * ZennenixPreferences is produced by provideZennenixPreferences(). Every get() goes back to the module.
 */
public final class ZennenixPreferencesFactory implements Factory<ZennenixPreferences> {
  private final RepositoryModule module;

  public ZennenixPreferencesFactory(RepositoryModule module) {
    this.module = module;
  }

  @Override
  public final ZennenixPreferences get() {
    return provideZennenixPreferences();
  }

  public final ZennenixPreferences provideZennenixPreferences() {
    return providesZennenixPreferences(module);
  }

  /**
   * Same as the constructor; each call makes its own factory around the module.
   */
  public static ZennenixPreferencesFactory create(RepositoryModule module) {
    return new ZennenixPreferencesFactory(module);
  }

  /**
   * Null from the module becomes a NullPointerException with the fixed message, so get() never
   * returns null.
   */
  public static ZennenixPreferences providesZennenixPreferences(RepositoryModule module) {
    return Preconditions.checkNotNull(module.provideZennenixPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

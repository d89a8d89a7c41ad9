/*
 * Supplies Resources from AppModule.provideResources(), calling the module on every get() and
 * throwing NullPointerException with a fixed message if it returns null.
 */
package com.zennenix.sdk.core.di;

import android.content.res.Resources;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ResourcesFactory implements Factory<Resources> {
  private final AppModule module;

  public ResourcesFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public final Resources get() {
    return provideResources();
  }

  public final Resources provideResources() {
    return providesResources(module);
  }

  public static ResourcesFactory create(AppModule module) {
    return new ResourcesFactory(module);
  }

  public static Resources providesResources(AppModule module) {
    return Preconditions.checkNotNull(module.provideResources(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

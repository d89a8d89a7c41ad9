/*
 * Supplies the Context from AppModule.provideContext(), calling the module on every get() and
 * throwing NullPointerException with a fixed message if it returns null.
 */
package com.zennenix.sdk.core.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public final Context get() {
    return provideContext();
  }

  public final Context provideContext() {
    return providesContext(module);
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }

  public static Context providesContext(AppModule module) {
    return Preconditions.checkNotNull(module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

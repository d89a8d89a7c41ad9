/*
 * Supplies Gson from AppModule.provideGson(), asking the module on every get() and throwing
 * NullPointerException with a fixed message if the result is null.
 */
package com.zennenix.sdk.core.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
  private final AppModule module;

  public GsonFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public final Gson get() {
    return provideGson();
  }

  public final Gson provideGson() {
    return providesGson(module);
  }

  public static GsonFactory create(AppModule module) {
    return new GsonFactory(module);
  }

  public static Gson providesGson(AppModule module) {
    return Preconditions.checkNotNull(module.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

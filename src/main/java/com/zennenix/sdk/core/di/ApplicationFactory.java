/*
 * Supplies the Application from AppModule.provideApplication() and turns a null result into a
 * NullPointerException with a fixed message. get(), provideApplication() and the static
 * providesApplication all end in that one module call, and nothing is cached.
 */
package com.zennenix.sdk.core.di;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<Application> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public final Application get() {
    return provideApplication();
  }

  public final Application provideApplication() {
    return providesApplication(module);
  }

  public static ApplicationFactory create(AppModule module) {
    return new ApplicationFactory(module);
  }

  public static Application providesApplication(AppModule module) {
    return Preconditions.checkNotNull(module.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

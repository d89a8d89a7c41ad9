/*
 * Supplies the Database binding from AppModule.providePreferencesStore(), so whatever that method
 * returns is what a Database request receives. Each get() calls the module again, and a null
 * result throws NullPointerException.
 */
package com.zennenix.sdk.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DatabaseFactory implements Factory<Database> {
  private final AppModule module;

  public DatabaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public final Database get() {
    return provideDatabase();
  }

  public final Database provideDatabase() {
    return providesDatabase(module);
  }

  public static DatabaseFactory create(AppModule module) {
    return new DatabaseFactory(module);
  }

  public static Database providesDatabase(AppModule module) {
    return Preconditions.checkNotNull(module.providePreferencesStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

package com.zennenix.sdk.core.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds Retrofit from the module with Gson and OkHttp. Both are pulled from their providers on
 * every get(), so any sharing is decided by those providers and by the scoping around this one.
 */
public final class RetrofitProvider implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpProvider;

  public RetrofitProvider(NetworkModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpProvider = okHttpProvider;
  }

  @Override
  public final Retrofit get() {
    return provideRetrofit();
  }

  /**
   * Gson is resolved before OkHttp; errors from either come out before provideRetrofit is called.
   */
  public final Retrofit provideRetrofit() {
    return providesRetrofit(module, gsonProvider.get(), okHttpProvider.get());
  }

  public static RetrofitProvider create(NetworkModule module, Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpProvider) {
    return new RetrofitProvider(module, gsonProvider, okHttpProvider);
  }

  /**
   * Static form for existing instances. A null result throws NullPointerException.
   */
  public static Retrofit providesRetrofit(NetworkModule module, Gson gson, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(module.provideRetrofit(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}

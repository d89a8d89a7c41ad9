/*
 * Performs field injection for TemplateFragment with four providers: ZennenixClient,
 * NotificationActionHandler, DeviceInfo and ZennenixPreferences. It makes the same three
 * assignments as TemplateActivityInjector and adds zennenixDataManager.
 */
package com.zennenix.sdk.core.di;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TemplateFragmentInjector
  implements MembersInjector<TemplateFragment>
{
  private Provider<ZennenixClient> zennenixClientProvider;
  private Provider<NotificationActionHandler> actionHandlerProvider;
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<ZennenixPreferences> configProvider;
  
  public TemplateFragmentInjector(Provider<ZennenixClient> zennenixClientProvider, Provider<NotificationActionHandler> actionHandlerProvider, Provider<DeviceInfo> gsonHolderProvider, Provider<ZennenixPreferences> configProvider)
  {
    this.zennenixClientProvider = zennenixClientProvider;
    this.actionHandlerProvider = actionHandlerProvider;
    this.gsonHolderProvider = gsonHolderProvider;
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(TemplateFragment fragment)
  {
    injectFragmentMembers(fragment);
  }
  
  /**
   * Every provider is read once per call, so injecting the same fragment twice repeats all four
   * lookups and overwrites the fields.
   */
  public final void injectFragmentMembers(TemplateFragment fragment)
  {
    setZennenixApiManager(fragment, this.zennenixClientProvider.get());
    setZennenixTemplateUtils(fragment, this.actionHandlerProvider.get());
    setZennenixUtils(fragment, this.gsonHolderProvider.get());
    setZennenixDataManager(fragment, this.configProvider.get());
  }
  
  public static void setZennenixApiManager(TemplateFragment fragment, ZennenixClient client)
  {
    fragment.zennenixApiManager = client;
  }
  
  /**
   * The handler is stored under zennenixTemplateUtils, the same field name TemplateActivity uses.
   */
  public static void setZennenixTemplateUtils(TemplateFragment fragment, NotificationActionHandler actionHandler)
  {
    fragment.zennenixTemplateUtils = actionHandler;
  }
  
  public static void setZennenixUtils(TemplateFragment fragment, DeviceInfo deviceInfo)
  {
    fragment.zennenixUtils = deviceInfo;
  }
  
  public static void setZennenixDataManager(TemplateFragment fragment, ZennenixPreferences preferences)
  {
    fragment.zennenixDataManager = preferences;
  }
}

/*
 * Fills a TemplateActivity with a ZennenixClient, a NotificationActionHandler and a DeviceInfo.
 * Each is obtained from a provider at injection time and written through a static setter.
 */
package com.zennenix.sdk.core.di;

import com.zennenix.sdk.core.ui.template.TemplateActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TemplateActivityInjector
  implements MembersInjector<TemplateActivity>
{
  private Provider<ZennenixClient> zennenixClientProvider;
  private Provider<NotificationActionHandler> actionHandlerProvider;
  private Provider<DeviceInfo> gsonHolderProvider;
  
  public TemplateActivityInjector(Provider<ZennenixClient> zennenixClientProvider, Provider<NotificationActionHandler> actionHandlerProvider, Provider<DeviceInfo> gsonHolderProvider)
  {
    this.zennenixClientProvider = zennenixClientProvider;
    this.actionHandlerProvider = actionHandlerProvider;
    this.gsonHolderProvider = gsonHolderProvider;
  }
  
  @Override
  public final void injectMembers(TemplateActivity activity)
  {
    injectTemplateMembers(activity);
  }
  
  /**
   * The three get() calls run in the order shown. If the handler's get() throws, only
   * zennenixApiManager has been set.
   */
  public final void injectTemplateMembers(TemplateActivity activity)
  {
    setZennenixApiManager(activity, this.zennenixClientProvider.get());
    setZennenixTemplateUtils(activity, this.actionHandlerProvider.get());
    setZennenixUtils(activity, this.gsonHolderProvider.get());
  }
  
  /**
   * The activity class is in the ui.template package, so these fields must be public for
   * assignment from here.
   */
  public static void setZennenixApiManager(TemplateActivity activity, ZennenixClient client)
  {
    activity.zennenixApiManager = client;
  }
  
  /**
   * The NotificationActionHandler is stored in the field named zennenixTemplateUtils.
   */
  public static void setZennenixTemplateUtils(TemplateActivity activity, NotificationActionHandler actionHandler)
  {
    activity.zennenixTemplateUtils = actionHandler;
  }
  
  public static void setZennenixUtils(TemplateActivity activity, DeviceInfo deviceInfo)
  {
    activity.zennenixUtils = deviceInfo;
  }
}

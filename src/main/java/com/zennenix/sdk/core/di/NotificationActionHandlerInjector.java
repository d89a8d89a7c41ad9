/*
 * Populates a NotificationActionHandler with five collaborators: DeviceInfo, ZennenixClient,
 * PermissionManager, ZennenixPreferences and NotificationHelper. injectActionHandlerMembers
 * resolves the providers in constructor order and passes each result to a matching static setter,
 * so the handler has all five only after the last assignment.
 */
package com.zennenix.sdk.core.di;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationActionHandlerInjector
  implements MembersInjector<NotificationActionHandler>
{
  /**
   * Supplies the DeviceInfo that is stored in the handler's zennenixUtils field.
   */
  private Provider<DeviceInfo> gsonHolderProvider;
  private Provider<ZennenixClient> zennenixClientProvider;
  private Provider<PermissionManager> permissionManagerProvider;
  private Provider<ZennenixPreferences> configProvider;
  private Provider<NotificationHelper> notificationHelperProvider;
  
  public NotificationActionHandlerInjector(Provider<DeviceInfo> gsonHolderProvider, Provider<ZennenixClient> zennenixClientProvider, Provider<PermissionManager> permissionManagerProvider, Provider<ZennenixPreferences> configProvider, Provider<NotificationHelper> notificationHelperProvider)
  {
    this.gsonHolderProvider = gsonHolderProvider;
    this.zennenixClientProvider = zennenixClientProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.configProvider = configProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }
  
  @Override
  public final void injectMembers(NotificationActionHandler actionHandler)
  {
    injectActionHandlerMembers(actionHandler);
  }
  
  /**
   * None of these is deferred with a Lazy, so every get() here runs during injection. If one
   * throws, the handler holds new values only in the fields set before it.
   */
  public final void injectActionHandlerMembers(NotificationActionHandler actionHandler)
  {
    setUtils(actionHandler, this.gsonHolderProvider.get());
    setApiManager(actionHandler, this.zennenixClientProvider.get());
    setPermissionManager(actionHandler, this.permissionManagerProvider.get());
    setDataManager(actionHandler, this.configProvider.get());
    setNotificationManager(actionHandler, this.notificationHelperProvider.get());
  }
  
  public static void setUtils(NotificationActionHandler actionHandler, DeviceInfo deviceInfo)
  {
    actionHandler.zennenixUtils = deviceInfo;
  }
  
  /**
   * The client is stored in the field named zennenixApiManager.
   */
  public static void setApiManager(NotificationActionHandler actionHandler, ZennenixClient client)
  {
    actionHandler.zennenixApiManager = client;
  }
  
  public static void setPermissionManager(NotificationActionHandler actionHandler, PermissionManager permissionManager)
  {
    actionHandler.zennenixPermissionManager = permissionManager;
  }
  
  public static void setDataManager(NotificationActionHandler actionHandler, ZennenixPreferences preferences)
  {
    actionHandler.zennenixDataManager = preferences;
  }
  
  /**
   * The NotificationHelper goes into the field named zennenixNotificationManager.
   */
  public static void setNotificationManager(NotificationActionHandler actionHandler, NotificationHelper notificationHelper)
  {
    actionHandler.zennenixNotificationManager = notificationHelper;
  }
}

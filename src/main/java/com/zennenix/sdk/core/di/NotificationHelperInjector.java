/*
 * Sets one field of a NotificationHelper: injectNotificationHelperMembers calls get() on the
 * stored provider and assigns the result through setDataManager.
 */
package com.zennenix.sdk.core.di;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for NotificationHelper. Its only dependency is ZennenixPreferences.
 */
public final class NotificationHelperInjector
  implements MembersInjector<NotificationHelper>
{
  private Provider<ZennenixPreferences> configProvider;
  
  public NotificationHelperInjector(Provider<ZennenixPreferences> configProvider)
  {
    this.configProvider = configProvider;
  }
  
  @Override
  public final void injectMembers(NotificationHelper notificationHelper)
  {
    injectNotificationHelperMembers(notificationHelper);
  }
  
  public final void injectNotificationHelperMembers(NotificationHelper notificationHelper)
  {
    setDataManager(notificationHelper, this.configProvider.get());
  }
  
  /**
   * Assigns without any check, so a null passed in is stored as is and replaces any earlier value.
   */
  public static void setDataManager(NotificationHelper notificationHelper, ZennenixPreferences preferences)
  {
    notificationHelper.zennenixDataManager = preferences;
  }
}

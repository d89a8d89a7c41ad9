package com.zennenix.sdk.core.di;

import com.zennenix.sdk.core.ui.ZennenixMainActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Members injector for ZennenixMainActivity. The only field it sets is the DeviceInfo instance.
 */
public final class ZennenixMainActivityInjector
  implements MembersInjector<ZennenixMainActivity>
{
  private Provider<DeviceInfo> gsonHolderProvider;
  
  public ZennenixMainActivityInjector(Provider<DeviceInfo> gsonHolderProvider)
  {
    this.gsonHolderProvider = gsonHolderProvider;
  }
  
  @Override
  public final void injectMembers(ZennenixMainActivity activity)
  {
    injectActivityMembers(activity);
  }
  
  /**
   * This must run before the activity uses zennenixUtils. Until then the field is left at whatever
   * value it had.
   */
  public final void injectActivityMembers(ZennenixMainActivity activity)
  {
    setZennenixUtils(activity, this.gsonHolderProvider.get());
  }
  
  public static void setZennenixUtils(ZennenixMainActivity activity, DeviceInfo deviceInfo)
  {
    activity.zennenixUtils = deviceInfo;
  }
}
